// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): a decoded frame as Y, U and V planes (I420).
package com.valbevan.mobilelogic;

public class LOGIC_AVDECODE {
	public byte[] y;
	public byte[] u;
	public byte[] v;
}
