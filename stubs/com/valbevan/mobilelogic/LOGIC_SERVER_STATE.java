// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): the P2P server's state.
package com.valbevan.mobilelogic;

public class LOGIC_SERVER_STATE {
	public boolean online;
	public int error = 1;
	public String server = "";
}
