/*
 * Carries one layout window's saved values as plain fields: every setter stores its argument as
 * given and every getter returns it, with no checks or derived values, so callers must keep any
 * ranges or links between fields.
 */
package com.valbevan.vssmobile.model;

/**
 * One window of a saved live-view layout.
 */
public class FavoriteLayout {

	private int realId;
	/**
	 * realName and uuid read back null until set, while the int fields read 0.
	 */
	private String realName;
	private int nType;
	private int winNum;
	private int theNum;
	private int djlsh;
	private String uuid;
	private int channel;
	private int stream;

	public int getRealId() {
		return realId;
	}

	public void setRealId(int realId) {
		this.realId = realId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getNType() {
		return nType;
	}

	public void setNType(int nType) {
		this.nType = nType;
	}

	public int getWinNum() {
		return winNum;
	}

	public void setWinNum(int winNum) {
		this.winNum = winNum;
	}

	public int getTheNum() {
		return theNum;
	}

	public void setTheNum(int theNum) {
		this.theNum = theNum;
	}

	public int getDjlsh() {
		return djlsh;
	}

	public void setDjlsh(int djlsh) {
		this.djlsh = djlsh;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getStream() {
		return stream;
	}

	public void setStream(int stream) {
		this.stream = stream;
	}
}
