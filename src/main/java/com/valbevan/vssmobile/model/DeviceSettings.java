package com.valbevan.vssmobile.model;

/**
 * The app's settings, one row of the Setting table (SettingDbManager). The push state (0 off, 10 on,
 * 11 on with the sleep window) is the push column, also reached as alarmState, pushType and
 * pushStatus; the sleep window is alarmStart/EndTime, also reached as sleepBegin/EndTime and
 * begin/endTime; the launch PIN state is psdProtection (passwordState); the vibration on remote
 * control is the remote column (vibrate). The push key and secret are kept in memory only.
 */
public class DeviceSettings {

	private int monitorAudio;
	private int alarmAudio;
	private int alarmContent;
	private int remote;
	private int stream;
	private int push;
	private int saveAlbum;
	private int hardDecode;
	private int psdProtection;
	private int better;
	private String alarmStartTime;
	private String alarmEndTime;
	private String pushKey;
	private String pushSecret;

	public int getMonitorAudio() {
		return monitorAudio;
	}

	public void setMonitorAudio(int monitorAudio) {
		this.monitorAudio = monitorAudio;
	}

	public int getAlarmAudio() {
		return alarmAudio;
	}

	public void setAlarmAudio(int alarmAudio) {
		this.alarmAudio = alarmAudio;
	}

	public int getAlarmContent() {
		return alarmContent;
	}

	public void setAlarmContent(int alarmContent) {
		this.alarmContent = alarmContent;
	}

	public int getRemote() {
		return remote;
	}

	public void setRemote(int remote) {
		this.remote = remote;
	}

	public int getStream() {
		return stream;
	}

	public void setStream(int stream) {
		this.stream = stream;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public int getSaveAlbum() {
		return saveAlbum;
	}

	public void setSaveAlbum(int saveAlbum) {
		this.saveAlbum = saveAlbum;
	}

	public int getHardDecode() {
		return hardDecode;
	}

	public void setHardDecode(int hardDecode) {
		this.hardDecode = hardDecode;
	}

	public int getPsdProtection() {
		return psdProtection;
	}

	public void setPsdProtection(int psdProtection) {
		this.psdProtection = psdProtection;
	}

	public int getBetter() {
		return better;
	}

	public void setBetter(int better) {
		this.better = better;
	}

	public String getAlarmStartTime() {
		return alarmStartTime;
	}

	public void setAlarmStartTime(String alarmStartTime) {
		this.alarmStartTime = alarmStartTime;
	}

	public String getAlarmEndTime() {
		return alarmEndTime;
	}

	public void setAlarmEndTime(String alarmEndTime) {
		this.alarmEndTime = alarmEndTime;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public String getPushSecret() {
		return pushSecret;
	}

	public void setPushSecret(String pushSecret) {
		this.pushSecret = pushSecret;
	}

	public int getAlarmState() {
		return push;
	}

	public void setAlarmState(int value) {
		this.push = value;
	}

	public void setPushType(int value) {
		this.push = value;
	}

	public void setPushStatus(int value) {
		this.push = value;
	}

	public void setSleepBeginTime(String value) {
		this.alarmStartTime = value;
	}

	public void setSleepEndTime(String value) {
		this.alarmEndTime = value;
	}

	public void setBeginTime(String value) {
		this.alarmStartTime = value;
	}

	public void setEndTime(String value) {
		this.alarmEndTime = value;
	}

	public int getPasswordState() {
		return psdProtection;
	}

	public void setPasswordState(int value) {
		this.psdProtection = value;
	}

	public int getVibrate() {
		return remote;
	}

	/** The stream playback starts on: 0 main, 1 sub. */
	public int getDefaultStreamType() {
		return stream;
	}

	public int getStreamType() {
		return stream;
	}

	/** 1 turns the sound of playback on from the start. */
	public int getCustomRangeFlag() {
		return monitorAudio;
	}
}
