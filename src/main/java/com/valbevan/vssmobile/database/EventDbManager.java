/*
 * Keeps alarm events in the event table of event.db, which an inner SQLiteOpenHelper creates on
 * first open. A lazily made instance holds that helper, and each method takes a class-wide lock,
 * gets a writable database, runs one statement or query and closes it. saveEvent inserts an event
 * only when no row already has its media key, and builds that key from device, channel, type and
 * time when the event has none. queryEvents filters rows by device, time range, channel and type,
 * while deleteEventsByKey and updateEvent act on the rows with a given media key.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDbManager {
    /**
     * Static, yet assigned in the constructor, so it holds the helper made for the one instance
     * that getInstance creates.
     */
    private static EventDbHelper helper;
    private static EventDbManager instance;
    /**
     * Monitor for every database method here, shared by all callers because it is static.
     */
    private static String lock = new String();

    /**
     * Creates the manager on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static EventDbManager getInstance(Context context){
        if(instance==null){
            instance = new EventDbManager(context);
        }
        return instance;
    }

    private EventDbManager(Context context) {
        helper = new EventDbHelper(context);
    }


    /**
     * Inserts the event unless a row already has its media key, so saving the same event twice
     * stores one row. Exceptions are printed and swallowed.
     */
    public void saveEvent(AlarmEvent event) {
        synchronized (lock) {
            try {
                String mediakey = HandlerUtils.valueOrDefault(event.getMediaKey(), "");

                // With no media key, one is built as sn_channel_type_time and written back onto
                // the event. For example, sn "A1", channel "2", type "5" and time "100" give
                // "A1_2_5_100".
                if (mediakey.equals("")) {
                    String mediakeytmp = event.getDeviceSn() + "_" + HandlerUtils.parseInt(event.getChannel(), 0)
                            + "_" + event.getAlarmType() + "_"
                            + event.getAlarmTime();
                    event.setMediaKey(mediakeytmp);
                }

                SQLiteDatabase db = helper.getWritableDatabase();

                ContentValues values = new ContentValues();
                // Checks for the key before inserting; moveToFirst is true when any row matches,
                // and the cursor is closed before the insert runs.
                Cursor cursor = db.query("event", null, "mediakey=?", new String[]{event.getMediaKey()}, null, null, null);
                boolean exists = cursor.moveToFirst();
                cursor.close();
                if (!exists) {
                    values.put("status", HandlerUtils.valueOrDefault(event.getStatus(), "0"));
                    values.put("mediakey", event.getMediaKey());
                    values.put("devicesn", HandlerUtils.valueOrDefault(event.getDeviceSn(), ""));
                    values.put("expiretime", HandlerUtils.valueOrDefault(event.getExpireTime(), ""));
                    values.put("alarmtime", HandlerUtils.valueOrDefault(event.getAlarmTime(), ""));
                    values.put("alarmtype", HandlerUtils.valueOrDefault(event.getAlarmType(), ""));
                    int level = HandlerUtils.toInt((Object) event.getAlarmLevel(), 0);
                    // The level is stored only as 0 or 100: 99 becomes 0, while 100 or 250 become
                    // 100.
                    if (level < 100) {
                        values.put("alarmlevel", 0);
                    } else {
                        values.put("alarmlevel", 100);
                    }
                    values.put("medianum", HandlerUtils.valueOrDefault(event.getMediaNum(), ""));
                    int channelInt = HandlerUtils.toInt((Object) event.getChannel(), -1);
                    // A channel below 0, including the default -1, is stored as "0", and others as
                    // their number, so 3 is stored as "3".
                    if (channelInt < 0) {
                        values.put("channel", "0");
                    } else {
                        values.put("channel", channelInt + "");
                    }
                    values.put("mediaext", HandlerUtils.valueOrDefault(event.getMediaExt(), ""));
                    values.put("alarmdata", HandlerUtils.valueOrDefault(event.getAlarmData(), ""));
                    // p2pType defaults to -1, the same default queryEvents uses when it reads the
                    // column back.
                    values.put("p2pType", HandlerUtils.toInt(event.getP2pType(), -1));
                    values.put("MNAlarmRecordURL", HandlerUtils.valueOrDefault(event.getRecordUrl(), ""));
                    values.put("MNAlarmRecordLen", HandlerUtils.valueOrDefault(event.getRecordLen(), ""));
                    values.put("deviceName", HandlerUtils.valueOrDefault(event.getDeviceName(), ""));
                    //插入数据
                    db.insert("event", null, values);
                }
                // Closes the database whether or not a row was inserted.
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Clears and refills the caller's list and returns that same list. A null list returns null
     * without touching the database. After an exception the list keeps the rows read so far. Each
     * filter that is not null must match; the times are compared as text.
     */
    public List<AlarmEvent> queryEvents(String deviceSN, String startTime, String endTime, String channelno, String alarmtype, List<AlarmEvent> result) {
        synchronized (lock) {
            if (result == null)
                return result;

            try {
                result.clear();
                SQLiteDatabase db = helper.getWritableDatabase();

                // "1 = 1" lets each filter append " and ..." without checking whether it comes
                // first, and args grows in the same order as the placeholders.
                String selection = "select * from event where 1 = 1";
                List<String> args = new ArrayList<String>();
                if (deviceSN != null) { selection += " and devicesn = ?"; args.add(deviceSN); }
                // Because the comparison is by text, the range only works when all times share one
                // fixed-width format.
                if (startTime != null) { selection += " and alarmtime >= ?"; args.add(startTime); }
                if (endTime != null) { selection += " and alarmtime <= ?"; args.add(endTime); }
                if (channelno != null) { selection += " and channel = ?"; args.add(channelno); }
                if (alarmtype != null) { selection += " and alarmtype = ?"; args.add(alarmtype); }

                Cursor cur = db.rawQuery(selection, args.toArray(new String[0]));
                while (cur != null && cur.moveToNext()) {
                    AlarmEvent e = new AlarmEvent();
                    e.setStatus(HandlerUtils.getString(cur, "status"));
                    e.setMediaKey(HandlerUtils.getString(cur, "mediakey"));
                    e.setDeviceSn(HandlerUtils.getString(cur, "devicesn"));
                    e.setExpireTime(HandlerUtils.getString(cur, "expiretime"));
                    e.setAlarmTime(HandlerUtils.getString(cur, "alarmtime"));
                    e.setAlarmType(HandlerUtils.getString(cur, "alarmtype"));
                    e.setAlarmLevel(HandlerUtils.getString(cur, "alarmlevel"));
                    e.setMediaNum(HandlerUtils.getString(cur, "medianum"));
                    e.setChannel(HandlerUtils.getString(cur, "channel"));
                    e.setMediaExt(HandlerUtils.getString(cur, "mediaext"));
                    e.setAlarmData(HandlerUtils.getString(cur, "alarmdata"));
                    // p2pType is read with default -1 and MNAlarmRecordLen with default 0;
                    // alarmlevel comes back as the text of the 0 or 100 that saveEvent stored.
                    e.setP2pType(HandlerUtils.getInt(cur, "p2pType", -1));
                    e.setRecordUrl(HandlerUtils.getString(cur, "MNAlarmRecordURL"));
                    e.setRecordLen(HandlerUtils.getInt(cur, "MNAlarmRecordLen", 0));
                    e.setDeviceName(HandlerUtils.getString(cur, "deviceName"));
                    result.add(e);
                }
                if (cur != null) {
                    cur.close();
                }
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Deletes every row with this media key; a null key becomes the text "null" through
     * String.valueOf and so matches only rows stored with that text.
     */
    public void deleteEventsByKey(String mediaKey) {
        synchronized (lock) {
            try {
                List<String> list = new ArrayList<String>();
                SQLiteDatabase database = helper.getWritableDatabase();
                database.execSQL("delete from  event where mediakey = ?", new Object[]{String.valueOf(mediaKey)});
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Sets the column named by Field to value on the rows with this media key. Field is used as a
     * column name, so it must name a column of event.
     */
    public void updateEvent(String mediaKey, String Field, String value) {
        synchronized (lock) {
            try {
                List<String> list = new ArrayList<String>();
                SQLiteDatabase database = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(Field, value);
                database.update("event", values, "mediakey = ?", new String[]{mediaKey});
                database.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Removes every row from event; the table itself stays.
     */
    public void clearEvents() {
        synchronized (lock) {
            try {
                SQLiteDatabase database = helper.getWritableDatabase();
                database.execSQL("delete from event");
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Opens event.db at version 1. onCreate runs only when the file is first created, and
     * onUpgrade is empty, so raising the version would leave the table unchanged.
     */
    private class EventDbHelper extends SQLiteOpenHelper {

        public EventDbHelper(Context context) {
            super(context, "event.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A tab follows channel instead of a space, which SQLite accepts as whitespace. The
            // columns match the keys that saveEvent puts and queryEvents reads.
            String sql = "create table if not exists " +
                    "event(" + "status" + " varchar," +
                    "mediakey" + " varchar," +
                    "devicesn" + " varchar," + "expiretime"
                    + " varchar," + "alarmtime" + " varchar," +
                    "alarmtype" + " varchar," + "alarmlevel" + " varchar," +
                    "medianum" + " varchar," +
                    "channel\t" + "varchar," +
                    "mediaext" + " varchar," +
                    "alarmdata" + " varchar," +
                    "p2pType" + " integer," +
                    "MNAlarmRecordURL" + " varchar," +
                    "MNAlarmRecordLen" + " integer," +

                    "deviceName" + " varchar" +
                    ")";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
