/*
 * Holds one alarm event as plain fields with getters and setters. Four extra getters return the
 * same fields under the names the event list uses. getEventName turns a numeric alarm type into a
 * localized label, with one label covering several codes and a fallback for unknown codes.
 */
package com.valbevan.vssmobile.model;

import android.content.Context;

import com.valbevan.anniview.R;

/**
 * One alarm event of a device (a row of EventDbManager's event table or of the cloud event store).
 * The media key is deviceSn_channel_alarmType_alarmTime. The list reaches the alarm type as the
 * command type, the media count and extension as the picture count and suffix, and the alarm
 * data as the push content.
 */
public class AlarmEvent {

	/**
	 * All parts of the key are kept as text.
	 */
	private String mediaKey;
	private String deviceSn;
	private String deviceName;
	private String channel;
	private String alarmTime;
	private String expireTime;
	/**
	 * Stored as text, while getEventName takes an int, so callers must parse this value first.
	 */
	private String alarmType;
	private String alarmLevel;
	private String status;
	/**
	 * A count kept as text.
	 */
	private String mediaNum;
	private String mediaExt;
	private String alarmData;
	private int p2pType;
	private String recordUrl;
	private int recordLen;

	public String getMediaKey() {
		return mediaKey;
	}

	public void setMediaKey(String mediaKey) {
		this.mediaKey = mediaKey;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmLevel() {
		return alarmLevel;
	}

	public void setAlarmLevel(String alarmLevel) {
		this.alarmLevel = alarmLevel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMediaNum() {
		return mediaNum;
	}

	public void setMediaNum(String mediaNum) {
		this.mediaNum = mediaNum;
	}

	public String getMediaExt() {
		return mediaExt;
	}

	public void setMediaExt(String mediaExt) {
		this.mediaExt = mediaExt;
	}

	public String getAlarmData() {
		return alarmData;
	}

	public void setAlarmData(String alarmData) {
		this.alarmData = alarmData;
	}

	public int getP2pType() {
		return p2pType;
	}

	public void setP2pType(int p2pType) {
		this.p2pType = p2pType;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public int getRecordLen() {
		return recordLen;
	}

	public void setRecordLen(int recordLen) {
		this.recordLen = recordLen;
	}

	/**
	 * Returns alarmType itself, so setAlarmType changes this value too.
	 */
	public String getCmdType() {
		return alarmType;
	}

	/**
	 * Returns mediaNum itself.
	 */
	public String getPictureCount() {
		return mediaNum;
	}

	/**
	 * Returns mediaExt itself.
	 */
	public String getPictureSuffix() {
		return mediaExt;
	}

	/**
	 * Returns alarmData itself.
	 */
	public String getPushContent() {
		return alarmData;
	}

	/** The name of an alarm type (the third part of a media key, the list's command type). */
	public static String getEventName(Context context, int type) {
		// Several codes share one label. For example, 257, 262 and 263 all give the motion label,
		// and any unlisted code, such as 265, falls to the unknown label.
		int id;
		switch (type) {
		case 0: id = R.string.event_type_message; break;
		case 1: id = R.string.event_type_alarm; break;
		case 257: case 262: case 263: id = R.string.event_type_motion; break;
		case 258: id = R.string.event_type_video_loss; break;
		case 259: id = R.string.event_type_video_blind; break;
		case 260: case 261: id = R.string.event_type_alarm_input; break;
		case 264: case 2304: case 2305: case 2306: case 2307: case 2308: case 2309:
			id = R.string.event_type_intelligent; break;
		case 288: id = R.string.event_type_person; break;
		case 289: case 768: case 769: case 770: case 771: case 772: case 773: case 774: case 775:
		case 776: case 777: case 784: case 786:
			id = R.string.event_type_exception; break;
		case 513: id = R.string.event_type_status; break;
		default: id = R.string.event_type_unknown; break;
		}
		// The label is read through the context's resources, so it follows the current locale.
		return context.getString(id);
	}

	/**
	 * Gives exactly what getEventName gives for the same type.
	 */
	public static String getTypeName(Context context, int type) {
		return getEventName(context, type);
	}
}
