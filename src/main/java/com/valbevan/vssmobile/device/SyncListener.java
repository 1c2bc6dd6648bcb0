package com.valbevan.vssmobile.device;

import com.valbevan.vssmobile.model.DeviceConfig;

import java.util.List;

/**
 * Told which devices a cloud sync added and which it removed.
 */
public interface SyncListener {
	void onSyncCloudChanged(List<DeviceConfig> added, List<DeviceConfig> deleted);
}
