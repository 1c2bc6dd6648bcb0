package com.valbevan.vssmobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time-of-day text used by the screens: "yyyy-MM-dd HH:mm:ss" for moments and
 * "HH:mm:ss" for times of day.
 */
public class DateUtils {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDate() {
		return formatCurrentDate(DATE_TIME);
	}

	public static String getCurrentDateTime() {
		return getCurrentDate();
	}

	/** Now, in the given pattern. */
	public static String formatCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * An alarm time as "yyyy-MM-dd HH:mm:ss": "20170102030405" gives "2017-01-02 03:04:05".
	 * Any other text is returned as it is.
	 */
	public static String formatTime(String time) {
		if (time == null || !time.matches("\\d{14}")) {
			return time == null ? "" : time;
		}
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
	}

	/** "07:05:00" gives {7, 5, 0}; missing or unreadable parts are 0. */
	public static int[] parseTime(String time) {
		int[] parts = new int[3];
		String[] fields = time.trim().split(":");
		for (int i = 0; i < parts.length && i < fields.length; i++) {
			parts[i] = HandlerUtils.toInt(fields[i], 0);
		}
		return parts;
	}

	public static int[] parseTimeParts(String time) {
		return parseTime(time);
	}

	/** Whether the time of day "HH:mm:ss" begin comes strictly before end. */
	public static boolean isTimeBefore(String begin, String end) {
		int[] b = parseTime(begin);
		int[] e = parseTime(end);
		return (b[0] * 3600 + b[1] * 60 + b[2]) < (e[0] * 3600 + e[1] * 60 + e[2]);
	}

	/** A time of day as the push server keeps it, "HH:mm:ss": "7:5" gives "07:05:00". */
	public static String convertTime(String time) {
		int[] t = parseTime(time);
		return String.format(Locale.US, "%02d:%02d:%02d", t[0], t[1], t[2]);
	}

	public static String encodeValue(String time) {
		return convertTime(time);
	}

	/** "yyyy-MM-dd HH:mm:ss" as a Date; now when the text can't be read. */
	public static Date parseDate(String dateTime) {
		return parseCalendar(dateTime).getTime();
	}

	/** "yyyy-MM-dd HH:mm:ss" in milliseconds. */
	public static long parseMillis(String dateTime) {
		return parseCalendar(dateTime).getTimeInMillis();
	}

	public static long toMillis(String dateTime) {
		return parseMillis(dateTime);
	}

	/** A moment in milliseconds from its fields; the year is given less 2000 (2023 as 23). */
	public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year + 2000, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	/** Milliseconds as "yyyy-MM-dd HH:mm:ss". */
	public static String formatMillis(long millis) {
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(millis));
	}

	/** "yyyy-MM-dd HH:mm:ss" as a Calendar; now when the text can't be read. */
	public static Calendar parseCalendar(String dateTime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DATE_TIME, Locale.US).parse(dateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
}
