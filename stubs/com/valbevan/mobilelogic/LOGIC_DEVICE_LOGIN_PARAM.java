// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): how to reach a recorder: protocol 1 = by uuid (held in ip), 0 = by host and port.
package com.valbevan.mobilelogic;

public class LOGIC_DEVICE_LOGIN_PARAM {
	public int protocol;
	public String ip = "";
	public int port;
	public String user = "";
	public String pwd = "";
}
