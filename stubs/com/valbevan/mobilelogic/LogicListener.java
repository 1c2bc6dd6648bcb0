// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): P2P server and recorder state callbacks.
package com.valbevan.mobilelogic;

public interface LogicListener {
	void onServerStateChange(LOGIC_SERVER_STATE state);

	void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state);
}
