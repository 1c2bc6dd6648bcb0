package com.valbevan.vssmobile.model;

/**
 * The alarm-push configuration of an account: push on or off, the sleep (quiet time) switch, the
 * push key and secret, and the sleep window. The screens also reach these under the names
 * pushEnabled/openEnabled (push on), sleepEnabled/timeRangeEnabled (sleep on) and
 * sleepBegin/EndTime.
 */
public class PushConfig {

	private boolean open;
	private boolean alarm;
	private String key;
	private String secret;
	private String beginTime;
	private String endTime;

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isPushEnabled() {
		return open;
	}

	public void setPushEnabled(boolean value) {
		this.open = value;
	}

	public void setOpenEnabled(boolean value) {
		this.open = value;
	}

	public boolean isSleepEnabled() {
		return alarm;
	}

	public void setSleepEnabled(boolean value) {
		this.alarm = value;
	}

	public boolean isTimeRangeEnabled() {
		return alarm;
	}

	public void setTimeRangeEnabled(boolean value) {
		this.alarm = value;
	}

	public String getSleepBeginTime() {
		return beginTime;
	}

	public void setSleepBeginTime(String value) {
		this.beginTime = value;
	}

	public String getSleepEndTime() {
		return endTime;
	}

	public void setSleepEndTime(String value) {
		this.endTime = value;
	}
}
