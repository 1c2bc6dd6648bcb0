package com.valbevan.vssmobile.model;

/**
 * One favourite channel (row of the chn_list table). Callers read the device id as the record type
 * and the selected channel as the channel number.
 */
public class ChannelRecord {

	private int djlsh;
	private int devId;
	private int selectChnNum;
	private int favId;
	private int scjId;
	private String uuid;

	public int getDjlsh() {
		return djlsh;
	}

	public void setDjlsh(int djlsh) {
		this.djlsh = djlsh;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public void setSelectChnNum(int selectChnNum) {
		this.selectChnNum = selectChnNum;
	}

	public int getFavId() {
		return favId;
	}

	public void setFavId(int favId) {
		this.favId = favId;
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

	public int getRecordType() {
		return devId;
	}

	public int getChannelNo() {
		return selectChnNum;
	}
}
