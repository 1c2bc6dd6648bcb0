package com.valbevan.vssmobile.model;

/**
 * One channel opened in live view, with the time it was opened. The device id, channel number and
 * type are also reached under the names deviceId, channelNo and type.
 */
public class HistoryRecord {

	private int djLsh;
	private int devId;
	private int chnNum;
	private String time;
	private String uuid;
	private int ntype;

	public int getDjLsh() {
		return djLsh;
	}

	public void setDjLsh(int djLsh) {
		this.djLsh = djLsh;
	}

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public int getChnNum() {
		return chnNum;
	}

	public void setChnNum(int chnNum) {
		this.chnNum = chnNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getNtype() {
		return ntype;
	}

	public void setNtype(int ntype) {
		this.ntype = ntype;
	}

	public int getDeviceId() {
		return devId;
	}

	public void setDeviceId(int value) {
		this.devId = value;
	}

	public int getChannelNo() {
		return chnNum;
	}

	public void setChannelNo(int value) {
		this.chnNum = value;
	}

	public void setType(int value) {
		this.ntype = value;
	}
}
