// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): the cloud login service's login parameters.
package com.valbevan.mobilelogic;

public class VSS_LOGIN_PARAM {
	public String server = "";
	public int port;
	public String user = "";
	public String pwd = "";
}
