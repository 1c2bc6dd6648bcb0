// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): cloud device list callbacks.
package com.valbevan.mobilelogic;

public interface VssDeviceListener {
	void onGetDevices(String json, int err);

	void onAddDevice(int err);

	void onModifyDevice(int err);

	void onDeleteDevice(int err);

	void onUploadFavorites(int err);

	void onDownloadFavorites(String cmd, int err);
}
