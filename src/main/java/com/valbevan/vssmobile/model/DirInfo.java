/*
 * Holds one recording-file entry: channel, flag fields, start and end times split into separate
 * numeric fields, file size and storage location values. getStartTimeText and getEndTimeText build
 * "yyyy-MM-dd HH:mm:ss" strings from the numeric fields on every call, expanding two-digit years
 * against the current year. The startTimeText and endTimeText fields, filled only by their
 * setters, are read only by toString, so the two can disagree.
 */
package com.valbevan.vssmobile.model;

import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;

import java.io.Serializable;

public class DirInfo implements Serializable {
	
	private static final long serialVersionUID = -120436397578352944L;

	//录像文件信息
	int	channel;
	int	usAorV;
	int	usAlarm;
	//开始时间
	int dirStartTime_year;	 
	int dirStartTime_month;
	int dirStartTime_day;
	int dirStartTime_hour;
	int dirStartTime_minute;
	int dirStartTime_second;
	//结束时间
	int dirEndtTime_year;	
	int dirEndTime_month;
	int dirEndTime_day;		
	int dirEndTime_hour;
	int dirEndTime_minute;
	int dirEndTime_second;
	//文件大小
	int	fileSize;
	int	startCluster;
	byte driveNo;
	byte hint;
	int p2pType;
	
	/**
	 * Stored only for toString; getStartTimeText does not read it.
	 */
	String startTimeText;

	String endTimeText;

	public DirInfo()
	{
		super();

		channel = 0;
		usAorV = 0;
		usAlarm = 0;
		dirStartTime_year = 0;
		dirStartTime_month = 0;
		dirStartTime_day = 0;
		dirStartTime_hour = 0;
		dirStartTime_minute = 0;
		dirStartTime_second = 0;
		dirEndtTime_year = 0;
		dirEndTime_month = 0;		
		dirEndTime_day = 0;			
		dirEndTime_hour = 0;
		dirEndTime_minute = 0;
		dirEndTime_second = 0;
		fileSize = 0;
		startCluster = 0;
	}
	
	/**
	 * Zero-pads values below 10: 7 gives "07", 0 gives "00", and 10 stays "10".
	 */
	private String padTwo( int value )
	{
		String value2 = "";
		if ( value >= 10 )
			value2 += value;
		else
			value2 += "0" + value;
		return value2;
	}
	
	// Expands a two-digit year relative to the current year
	private String toYearText( int value )
	{
		String value2 = "";
		// Any value below 100 becomes the current century plus value, computed as Y - Y % 100 +
		// value. The current year Y is the first four characters of DateUtils.getCurrentDate(),
		// parsed with 2000 as the second argument. For example, with Y = 2000, a year field of 7
		// gives 2007.
		if ( value < 100 )
		{
			String currentValue = DateUtils.getCurrentDate().substring( 0 , 4 );
			int currentValue2 = HandlerUtils.parseInt( currentValue , 2000 );
			int currentValue3 = currentValue2 % 100;
			if ( value - currentValue3 > 50 && currentValue3 < 50 )
				currentValue2 = currentValue2 - currentValue3 + value;
			else if ( currentValue3 != value )
				currentValue2 = currentValue2 - currentValue3 + value;
			value2 = currentValue2 + "";
		}
		else
			value2 = value + "";
		return value2;
	}
	
	public String getStartTimeText()
	{
		String result = "";
		// For example, year 7, month 3 and day 5 at 9:07:00 become "2007-03-05 09:07:00" when the
		// current century is 2000.
		result += ( toYearText( dirStartTime_year ) + "-" + padTwo( dirStartTime_month ) + "-" + padTwo( dirStartTime_day ) );
		result += ( " " + padTwo( dirStartTime_hour ) + ":" + padTwo( dirStartTime_minute ) + ":" + padTwo( dirStartTime_second ) );
		return result;
	}

	public void setStartTimeText( String startTimeText )
	{
		this.startTimeText = startTimeText;
	}

	public String getEndTimeText()
	{
		String result = "";
		// Same layout as the start time, built from the end fields.
		result += ( toYearText( dirEndtTime_year ) + "-" + padTwo( dirEndTime_month ) + "-" + padTwo( dirEndTime_day ) );
		result += ( " " + padTwo( dirEndTime_hour ) + ":" + padTwo( dirEndTime_minute ) + ":" + padTwo( dirEndTime_second ) );
		return result;
	}

	public void setEndTimeText( String endTimeText )
	{
		this.endTimeText = endTimeText;
	}

	public int getUsAlarm() 
	{
		return usAlarm;
	}

	public void setUsAlarm(int usAlarm) 
	{
		this.usAlarm = usAlarm;
	}

	public void setStartYear(int dirStartTime_year) 
	{
		this.dirStartTime_year = dirStartTime_year;
	}

	public void setStartMonth(int dirStartTime_month) 
	{
		this.dirStartTime_month = dirStartTime_month;
	}

	public void setStartDay(int dirStartTime_day) 
	{
		this.dirStartTime_day = dirStartTime_day;
	}

	public void setStartHour(int dirStartTime_hour) 
	{
		this.dirStartTime_hour = dirStartTime_hour;
	}

	public void setStartMinute(int dirStartTime_minute) 
	{
		this.dirStartTime_minute = dirStartTime_minute;
	}

	public void setStartSecond(int dirStartTime_second) 
	{
		this.dirStartTime_second = dirStartTime_second;
	}

	public void setEndYear(int dirEndtTime_year) 
	{
		this.dirEndtTime_year = dirEndtTime_year;
	}

	public void setEndMonth(int dirEndTime_month) 
	{
		this.dirEndTime_month = dirEndTime_month;
	}

	public void setEndDay(int dirEndTime_day) 
	{
		this.dirEndTime_day = dirEndTime_day;
	}

	public void setEndHour(int dirEndTime_hour) 
	{
		this.dirEndTime_hour = dirEndTime_hour;
	}

	public void setEndMinute(int dirEndTime_minute) 
	{
		this.dirEndTime_minute = dirEndTime_minute;
	}

	public void setEndSecond(int dirEndTime_second) 
	{
		this.dirEndTime_second = dirEndTime_second;
	}

	@Override
	public String toString() {
		// Prints the raw numeric fields plus the stored text fields, which are null unless their
		// setters were called.
		return "DirInfo{" +
				"dirInfo_channel=" + channel +
				", dirInfo_usAorV=" + usAorV +
				", dirInfo_usAlarm=" + usAlarm +
				", dirStartTime_year=" + dirStartTime_year +
				", dirStartTime_month=" + dirStartTime_month +
				", dirStartTime_day=" + dirStartTime_day +
				", dirStartTime_hour=" + dirStartTime_hour +
				", dirStartTime_minute=" + dirStartTime_minute +
				", dirStartTime_second=" + dirStartTime_second +
				", dirEndTime_year=" + dirEndtTime_year +
				", dirEndTime_month=" + dirEndTime_month +
				", dirEndTime_day=" + dirEndTime_day +
				", dirEndTime_hour=" + dirEndTime_hour +
				", dirEndTime_minute=" + dirEndTime_minute +
				", dirEndTime_second=" + dirEndTime_second +
				", fileSize=" + fileSize +
				", startCluster=" + startCluster +
				", driveNo=" + driveNo +
				", hint=" + hint +
				", p2ptype=" + p2pType +
				", startTime='" + startTimeText + '\'' +
				", endTime='" + endTimeText + '\'' +
				'}';
	}
}
