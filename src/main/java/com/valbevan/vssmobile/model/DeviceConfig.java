/*
 * Describes one device: identity, network address, login, firmware and counts. The constructor
 * sets every string to empty, so getters on a fresh object never return null. Two instances are
 * equal when their deviceId strings match, and hashCode uses the same field, so they behave
 * consistently as keys in hash-based collections. copyFrom copies most fields but not
 * channelCount, online or checkbox. The device type is held both as an int and as its decimal
 * text, and setDeviceType keeps the two in step.
 */
package com.valbevan.vssmobile.model;

import com.valbevan.vssmobile.utils.HandlerUtils;

import java.io.Serializable;

public class DeviceConfig implements Serializable {

	private static final long serialVersionUID = 2838790099397564806L;

	// Basic Info
	String deviceId = null;
	int deviceType = 0;
	String deviceTypeText = null;
	String serialNumber = null;
	String mac = null;
	String uuid = null;
	String model = null;
	String domain = null;

	String userName = null;
	String password = null;
	String ip = null; // 即IP
	String port = null; // 即端口
	String firmware = null;
	boolean secure = false;
	String remark = null;
	String location = null;

	int channelCount = 0;

	int alarmCount = 0;

	String status = "";
	int level = 0;
	/**
	 * Read and written as the device index. The constructor sets it to -1, overriding the field
	 * initializer's 0.
	 */
	int did = 0;

	/**
	 * Has no setter; it changes only through copyFrom.
	 */
	private int groupId = -1;

	private boolean online;
	private int checkbox;

	public DeviceConfig() {
		// A fresh config has id "0", so two unsaved configs compare equal.
		deviceId = "0";
		deviceType = 0;
		deviceTypeText = "";
		serialNumber = "";
		mac = "";
		uuid = "";
		model = "";
		domain = "";

		userName = "";
		password = "";
		ip = "";
		port = "";
		firmware = "";
		secure = false;
		remark = "";
		location = "";
		channelCount = 0;

		alarmCount = 0;

		status = "";
		level = 0;
		did = -1;
		groupId = -1;
	}

	/**
	 * Device must not be null. Strings are shared, which is harmless since they are immutable.
	 */
	public void copyFrom(DeviceConfig Device) {
		deviceId = Device.deviceId;
		deviceType = Device.deviceType;
		deviceTypeText = Device.deviceTypeText;
		serialNumber = Device.serialNumber;
		mac = Device.mac;
		uuid = Device.uuid;
		model = Device.model;
		domain = Device.domain;
		userName = Device.userName;
		password = Device.password;
		ip = Device.ip;
		port = Device.port;
		firmware = Device.firmware;
		secure = Device.secure;
		remark = Device.remark;
		location = Device.location;

		alarmCount = Device.alarmCount;

		status = Device.status;
		level = Device.level;
		did = Device.did;
		groupId = Device.getGroupId();
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setCheckbox(int checkbox) {
		this.checkbox = checkbox;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	
	public int getDeviceIndex() {
		return did;
	}

	
	public void setDeviceIndex(int deviceIndex) {
		this.did = deviceIndex;
	}

	/**
	 * The text is not stored directly. HandlerUtils.parseInt turns it into an int, with 0 as its
	 * second argument, and setDeviceType rebuilds deviceTypeText from that int. The stored text is
	 * therefore always the int's decimal form.
	 */
	public void setDeviceTypeText( String deviceTypeText )
	{
		setDeviceType( HandlerUtils.parseInt( deviceTypeText , 0 ) );
	}
	
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
		// Keeps the text in step with the int; for example, 12 becomes "12".
		this.deviceTypeText = deviceType + "";
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(int alarmCount) {
		this.alarmCount = alarmCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	// 判断设备是否相同
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof DeviceConfig) {
			DeviceConfig device = (DeviceConfig) object;
			// Only deviceId is compared, so configs with the same id but a different address or
			// login are equal.
			result = deviceId.equals(device.deviceId);
		} else {
			// The argument is not a DeviceConfig, so Object identity comparison returns false
			// here, null included.
			result = super.equals(object);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so equal devices hash alike; a null id hashes to
		// 0.
		return deviceId == null ? 0 : deviceId.hashCode();
	}

	public int getGroupId() {
		return groupId;
	}

}
