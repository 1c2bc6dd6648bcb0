/*
 * Holds one channel row as plain fields, each stored and returned unchanged with no checks; the
 * ints start at 0 and uuid at null until set.
 */
package com.valbevan.vssmobile.model;

/**
 * One channel of a favourite folder (row of the channellist table).
 */
public class ChannelInfo2 {

	private int djLsh;
	private int devId;
	private int chnNum;
	private int scjId;
	/**
	 * The only reference field, so the only one a caller can read back as null.
	 */
	private String uuid;
	private int status;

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

	public int getScjId() {
		return scjId;
	}

	public void setScjId(int scjId) {
		this.scjId = scjId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
