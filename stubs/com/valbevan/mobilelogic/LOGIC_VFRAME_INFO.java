// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): a video frame's description; frameType 0 is a key frame, encodeType 0 H.264 / 1 H.265.
package com.valbevan.mobilelogic;

public class LOGIC_VFRAME_INFO {
	public int width;
	public int height;
	public int frameType;
	public int encodeType;
	public int fps;
	public int index;
	public int pts;
	public int time;
}
