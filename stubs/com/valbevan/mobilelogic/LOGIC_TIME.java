// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): a recorder time stamp.
package com.valbevan.mobilelogic;

public class LOGIC_TIME {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;

	public String format() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
