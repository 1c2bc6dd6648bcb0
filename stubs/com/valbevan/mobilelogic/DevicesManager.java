// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): the registry of
// recorders the app works with. Each device id gets a did (from 1 on) that every Logic call takes.
package com.valbevan.mobilelogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesManager {
	private static final DevicesManager instance = new DevicesManager();
	private final Map<String, Integer> dids = new HashMap<String, Integer>();
	private final Map<Integer, LOGIC_DEVICE_LOGIN_PARAM> params = new HashMap<Integer, LOGIC_DEVICE_LOGIN_PARAM>();
	private int next = 1;

	public static DevicesManager instance() {
		return instance;
	}

	public synchronized int addDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM p) {
		Integer did = dids.get(deviceId);
		if (did == null) dids.put(deviceId, did = next++);
		LOGIC_DEVICE_LOGIN_PARAM c = new LOGIC_DEVICE_LOGIN_PARAM();
		c.protocol = p.protocol;
		c.ip = p.ip;
		c.port = p.port;
		c.user = p.user;
		c.pwd = p.pwd;
		params.put(did, c);
		return 0;
	}

	public int modifyDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM p) {
		return addDevice(deviceId, p);
	}

	public synchronized int delDevice(String deviceId) {
		Integer did = dids.remove(deviceId);
		if (did != null) params.remove(did);
		return did == null ? -1 : 0;
	}

	public synchronized void clearDevices() {
		dids.clear();
		params.clear();
	}

	public synchronized int getDid(String deviceId) {
		Integer did = dids.get(deviceId);
		return did == null ? -1 : did;
	}

	synchronized LOGIC_DEVICE_LOGIN_PARAM param(int did) {
		return params.get(did);
	}

	synchronized List<Integer> dids() {
		return new ArrayList<Integer>(params.keySet());
	}
}
