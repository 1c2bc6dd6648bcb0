// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): a recorder's connection state. error: 0 ok, 1 timeout (offline), -2 unreachable, -3 wrong password.
package com.valbevan.mobilelogic;

public class LOGIC_DEVICE_STATE {
	public boolean online;
	public int error = -2;
	public int channels;
	public boolean multiPreview;
	public int proxy;
	public int transArithmetic;
}
