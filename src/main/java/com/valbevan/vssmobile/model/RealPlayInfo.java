package com.valbevan.vssmobile.model;

/**
 * One window of the last live view: which channel played in which window of how many.
 */
public class RealPlayInfo {

	private int djLsh;
	private String uuid;
	private int channelNum;
	private int winIndex;
	private int winCount;

	public int getDjLsh() {
		return djLsh;
	}

	public void setDjLsh(int djLsh) {
		this.djLsh = djLsh;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getWinIndex() {
		return winIndex;
	}

	public void setWinIndex(int winIndex) {
		this.winIndex = winIndex;
	}

	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}
}
