/*
 * Declares the device-management API with empty bodies that return null or -1. The single instance
 * is created as a VssDeviceManager, so callers of getInstance run that subclass's overrides. The
 * constructor is protected, so only subclasses in this package can create further instances.
 */
package com.valbevan.vssmobile.device;

import android.content.Context;
import android.os.Handler;

import com.valbevan.vssmobile.model.DeviceConfig;

import java.util.List;

/**
 * 设备管理类 1。封装VSS协议定义的设备操作 2。封装本地设备管理
 */
public class DeviceManager {

	/**
	 * Eagerly built when the class loads. Its declared type is the base class, but the object is
	 * always the VssDeviceManager subclass.
	 */
	private static final DeviceManager instance = new VssDeviceManager();

	public static DeviceManager getInstance() {
		return instance;
	}

	protected DeviceManager() {
	}

	public void init(Context context) {

	}

	// 多线程 结果通过 callback 异步通知，0 表示登录成功，否则是错误码
	public void login2(String session, String user,String  password, Handler callback) {

	}

	public void setSession(String session) {

	}

	public void logout() {

	}

	// handler.what 0 表示成功，否则是错误码
	public void refreshDevices(Handler callback) {

	}

	public List<DeviceConfig> getDevices2() {
		return null;
	}

	// 多线程
	public void addDevice2(DeviceConfig device, Handler callback) {

	}

	//多线程
	public void modifyDevice2(DeviceConfig device, Handler callback) {

	}

	//多线程
	public void deleteDevice2(String deviceId, Handler callback) {

	}

	//线程安全
	public int getDid(String deviceId) {
		// The base class reports -1 for every id, and returns null from the device lookups below.
		return -1;
	}
	
	public DeviceConfig getDeviceById(String deviceId) {
	    return null;
	}

	public DeviceConfig getDeviceByDid(int did) {
	    return null;
	}
	
	public DeviceConfig getDeviceByUuid(String uuid) {
	    return null;
	}

	public void downloadAvatar(Handler callback) {
	}
}
