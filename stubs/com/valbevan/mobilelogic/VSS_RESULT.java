// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): a cloud login service's answer: err 0 is OK, str its JSON text.
package com.valbevan.mobilelogic;

public class VSS_RESULT {
	public int err = -1;
	public String str = "";
}
