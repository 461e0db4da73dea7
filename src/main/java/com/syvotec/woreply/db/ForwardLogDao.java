/*
 * Stores and reads forwarded-SMS log records in the SQLite table fwd_logs, one row per
 * SMSForwardLog. toValues and fromCursor convert between the object and the column values. Every
 * query, insert or delete takes a database from the shared DbManager and calls release in a
 * finally block once it is done. getBefore feeds deleteBefore, which deletes the matching rows one
 * id at a time, and deleteOlderThanDays turns a day count into the cutoff time for that path.
 */
package com.syvotec.woreply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvotec.woreply.domain.SMSForwardLog;

import java.util.ArrayList;
import java.util.List;

public class ForwardLogDao {

    /**
     * Created on the first getInstance call that passes a non-null Context, and null until then.
     */
    private static ForwardLogDao instance;
    /**
     * Set by the private constructor; every data method uses it, so no method works before
     * getInstance has been called with a Context.
     */
    private static DbManager dbHelper;
    /**
     * Overwritten by every getInstance call with a non-null Context, but only the first such call
     * reaches DbManager.getInstance.
     */
    private static Context appContext;

    private ForwardLogDao() {
        dbHelper = DbManager.getInstance(appContext);
    }

    /**
     * The auto-forward flag is stored as the text "true" or "false", which fromCursor turns back
     * into a boolean. No id is written, so the table assigns one.
     */
    private ContentValues toValues(SMSForwardLog log) {
        ContentValues values = new ContentValues();
        values.put("msg_from", log.getFrom());
        values.put("msg_to", log.getTo());
        values.put("auto_forward", String.valueOf(log.isAutoForward()));
        values.put("device_id", log.getDeviceId());
        values.put("fwd_time", log.getTime());
        values.put("msg", log.getMsg());
        values.put("msg_sent_result", log.getMsgSentResult());
        values.put("ext1", log.getExt1());
        values.put("ext2", log.getExt2());
        values.put("ext3", log.getExt3());
        return values;
    }

    /**
     * With a null Context nothing changes, and the existing instance is returned, or null if none
     * was ever made.
     */
    public static ForwardLogDao getInstance(Context context) {
        if (context != null) {
            appContext = context;
            if (instance == null) {
                instance = new ForwardLogDao();
            }
        }
        return instance;
    }

    /**
     * Only the first row of the count(*) result is read, since the break leaves the loop after it.
     * The method returns 0 if the cursor is null or empty.
     */
    public int count() {
        Cursor c = null;
        int i = 0;
        SQLiteDatabase db = dbHelper.getReadableDb();
        try {
            c = db.rawQuery("select count(*) from fwd_logs", null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    i = c.getInt(0);
                    break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            dbHelper.release();
        }
        return i;
    }

    /**
     * The id is concatenated into the where clause; true means at least one row was removed.
     */
    public boolean deleteById(long id) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            if (db.delete("fwd_logs", "_id=" + id, null) > 0) {
                return true;
            }
        } finally {
            dbHelper.release();
        }
        return false;
    }

    /**
     * Returns true whether or not any row matched or was deleted. Each deleteById call opens and
     * releases the database on its own, so a cutoff matching 50 rows runs 50 separate delete
     * statements after the one select.
     */
    public boolean deleteBefore(long time) {
        List<SMSForwardLog> list = this.getBefore(time);
        if (list != null) {
            for (SMSForwardLog log : list) {
                // getBefore has already selected only rows with fwd_time < time, so this check
                // passes for every listed row.
                if (log.getTime() < time) {
                    long id = log.getId();
                    this.deleteById(id);
                }
            }
        }
        return true;
    }

    /**
     * Reads by column name, so the cursor must include every column named here; _id is read with
     * getInt into the log id. Boolean.valueOf gives true only for the text "true" in any letter
     * case, so null or any other value reads as false.
     */
    public SMSForwardLog fromCursor(Cursor cursor) {
        SMSForwardLog log = new SMSForwardLog();
        log.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        log.setTo(cursor.getString(cursor.getColumnIndex("msg_to")));
        log.setFrom(cursor.getString(cursor.getColumnIndex("msg_from")));
        log.setTime(cursor.getLong(cursor.getColumnIndex("fwd_time")));
        log.setSentResult(cursor.getString(cursor.getColumnIndex("msg_sent_result")));
        log.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        log.setAutoForward(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("auto_forward"))));
        log.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
        log.setExt1(cursor.getString(cursor.getColumnIndex("ext1")));
        log.setExt2(cursor.getString(cursor.getColumnIndex("ext2")));
        log.setExt3(cursor.getString(cursor.getColumnIndex("ext3")));
        return log;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert(SMSForwardLog log) {
        ContentValues values = toValues(log);
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            return db.insert("fwd_logs", null, values);
        } finally {
            values.clear();
            dbHelper.release();
        }
    }

    /**
     * Rows come newest first by fwd_time. The result is null, not an empty list, when the table
     * has no rows.
     */
    public List<SMSForwardLog> getAll() {
        List<SMSForwardLog> list = null;
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor c = null;
        try {
            c = db.query("fwd_logs",
                    new String[]{"_id", "msg_from", "msg_to", "msg", "auto_forward", "fwd_time", "device_id",
                            "msg_sent_result", "todo_time", "ext1", "ext2", "ext3"},
                    null, null, null, null, "fwd_time DESC");
            if (c != null && c.getCount() > 0) {
                list = new ArrayList<SMSForwardLog>();
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            dbHelper.release();
        }
        return list;
    }

    /**
     * Same as getAll but limited to rows with fwd_time strictly below the given time; null when
     * nothing matches.
     */
    public List<SMSForwardLog> getBefore(long time) {
        List<SMSForwardLog> list = null;
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor c = null;
        try {
            c = db.query("fwd_logs",
                    new String[]{"_id", "msg_from", "msg_to", "msg", "auto_forward", "fwd_time", "device_id",
                            "msg_sent_result", "todo_time", "ext1", "ext2", "ext3"},
                    "fwd_time<" + time, null, null, null, "fwd_time DESC");
            if (c != null && c.getCount() > 0) {
                list = new ArrayList<SMSForwardLog>();
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            dbHelper.release();
        }
        return list;
    }

    /**
     * The cutoff is now minus days in milliseconds; for example, 7 days gives 7 * 86400 * 1000 =
     * 604800000 ms before now. Zero or negative days deletes nothing and returns false.
     */
    public boolean deleteOlderThanDays(int days) {
        if(days > 0) {
            return deleteBefore(System.currentTimeMillis() - days * 86400 * 1000L);
        }
        return false;
    }
}
