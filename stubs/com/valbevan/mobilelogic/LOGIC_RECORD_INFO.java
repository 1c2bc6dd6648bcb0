// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): one stored recording of a channel.
package com.valbevan.mobilelogic;

public class LOGIC_RECORD_INFO {
	public LOGIC_TIME start = new LOGIC_TIME();
	public LOGIC_TIME end = new LOGIC_TIME();
	public int type;
}
