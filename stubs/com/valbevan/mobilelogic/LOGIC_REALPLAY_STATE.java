// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): a live stream's state; error -2 network, -3 password, -4 locked, -5 no video.
package com.valbevan.mobilelogic;

public class LOGIC_REALPLAY_STATE {
	public boolean ok;
	public boolean start;
	public int error;
}
