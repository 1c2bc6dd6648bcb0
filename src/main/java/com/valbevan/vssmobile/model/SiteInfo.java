/*
 * Plain mutable record of a site: identity strings such as serial number, version, address and
 * model, plus firmware, remark, country, a channel count and a position given as longitude and
 * latitude. Nothing is initialised, so the strings stay null and the numbers 0 until set. Every
 * value is stored exactly as given, with no checks.
 */
package com.valbevan.vssmobile.model;

public class SiteInfo {
	private String name;
	private String serialNumber;
	private String version;
	private String ip;
	private String mac;
	private String model;
	private String firmware;
	private String remark;
	private String country;
	private int channelCount;
	/**
	 * Stored with no range check. 0.0 is also the value before any setter runs, so an unset
	 * position cannot be told apart from one at 0,0.
	 */
	private double longitude;
	private double latitude;
	private int id;
	private String address;

	/**
	 * id can be set here but is not read by any method of this class.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getCountry() {
		return country;
	}
	
	public void setCountry (String country) {
		this.country = country;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getChannelCount() {
		return channelCount;
	}
	
	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
