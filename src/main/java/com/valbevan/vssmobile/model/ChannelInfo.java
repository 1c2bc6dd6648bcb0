/*
 * Serializable holder of one channel's settings on a device: its number, its stream, record and
 * alarm types, and an enabled flag. copyFrom copies every field from another instance but shares
 * the same DeviceConfig reference rather than copying it.
 */
package com.valbevan.vssmobile.model;

import java.io.Serializable;

public class ChannelInfo implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 4749864185214449263L;
	DeviceConfig device;
	int channelNo;
	int streamType;
	int recordType;
	int alarmType;

	/**
	 * Boxed, so it can be null when unset; unboxing a null would throw.
	 */
	Boolean enabled;

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public DeviceConfig getDevice() {
		return device;
	}

	public void setDevice(DeviceConfig device) {
		this.device = device;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * oChannel must not be null. device is copied by reference, so both channels point at the same
	 * DeviceConfig.
	 */
	public void copyFrom(ChannelInfo oChannel) {
		this.device = oChannel.getDevice();
		this.channelNo = oChannel.getChannelNo();
		this.streamType = oChannel.getStreamType();
		this.recordType = oChannel.getRecordType();
		this.enabled = oChannel.getEnabled();
		this.alarmType = oChannel.getAlarmType();
	}
}
