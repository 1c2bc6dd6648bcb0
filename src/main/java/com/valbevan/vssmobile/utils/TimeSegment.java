package com.valbevan.vssmobile.utils;

import java.util.Calendar;

/**
 * 时间轴上的一段录像: type 1 报警, 2 监控, 其他为普通录像
 */
public class TimeSegment {
    public Calendar startTime;
    public Calendar endTime;
    public int type;
}
