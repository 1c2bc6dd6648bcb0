// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): record query and playback callbacks.
package com.valbevan.mobilelogic;

import java.util.ArrayList;

public interface LogicPlayBackListener {
	void onQueryRecord(int did, int ch, int stream, ArrayList<LOGIC_RECORD_INFO> list, int tag);

	void onPlayBackAudio(int did, int ch, int stream, LOGIC_TIME time, LOGIC_AFRAME_INFO info, byte[] data);

	void onPlayBackDecoderYUV(int did, int ch, int stream, LOGIC_TIME time, LOGIC_VFRAME_INFO info, byte[] y, byte[] u, byte[] v);

	void onPlayBackVideo(int did, int ch, int stream, LOGIC_TIME time, LOGIC_VFRAME_INFO info, byte[] data);
}
