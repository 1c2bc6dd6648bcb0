// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): cloud login callback.
package com.valbevan.mobilelogic;

public interface VssManagerListener {
	void onVssLogin(int error);
}
