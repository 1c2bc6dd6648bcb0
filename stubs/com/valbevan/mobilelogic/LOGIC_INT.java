// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): an int out-parameter.
package com.valbevan.mobilelogic;

public class LOGIC_INT {
	public int value;
}
