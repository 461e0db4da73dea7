/*
 * Stores auto-reply log entries in the SQLite table reply_logs and reads them back newest first.
 * toValues and fromCursor map ReplyLog fields onto the columns; the original message content, the
 * failure flag and the failure text go in the spare columns ext1, ext2 and ext3. Each operation
 * gets a database from DbManager and releases it in a finally block, and the single instance comes
 * from getInstance.
 */
package com.syvotec.woreply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.domain.ReplyLog;

import java.util.ArrayList;
import java.util.List;

public class ReplyLogDao {

    private static ReplyLogDao instance;
    private static DbManager dbHelper;
    private static Context appContext;

    private ReplyLogDao() {
        dbHelper = DbManager.getInstance(appContext);
    }

    /**
     * The failed flag is written to ext2 as the text "true" or "false", which fromCursor parses
     * back.
     */
    private ContentValues toValues(ReplyLog msg) {
        ContentValues values = new ContentValues();
        values.put("log_datetime", msg.getDatetime());
        values.put("log_reply_to", msg.getReplyTo());
        values.put("log_rule_name", msg.getRuleName());
        values.put("log_content", msg.getReplyContent());
        values.put("log_messagetype", msg.getMessageType());
        values.put("ext1", msg.getMessageContent());
        values.put("ext2", String.valueOf(msg.isFailed()));
        values.put("ext3", msg.getFailedMessage());
        return values;
    }

    /**
     * A null Context leaves state unchanged and returns the current instance, which is null if
     * none has been made yet.
     */
    public static ReplyLogDao getInstance(Context context) {
        if (context != null) {
            appContext = context;
            if (instance == null) {
                instance = new ReplyLogDao();
            }
        }
        return instance;
    }

    /**
     * Deletes every row, since there is no where clause, and returns the number of rows removed.
     */
    public int deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            return db.delete("reply_logs", null, null);
        } finally {
            dbHelper.release();
        }
    }

    /**
     * ext2 and ext3 are each read in their own try block, so a missing column, bad value or empty
     * text leaves failed and failedMessage as the new ReplyLog set them. Only "true", in any
     * letter case, sets failed to true.
     */
    public ReplyLog fromCursor(Cursor cursor) {
        ReplyLog msg = new ReplyLog();
        msg.setDatetime(cursor.getLong(cursor.getColumnIndex("log_datetime")));
        msg.setMessageType(cursor.getString(cursor.getColumnIndex("log_messagetype")));
        msg.setMessageContent(cursor.getString(cursor.getColumnIndex("ext1")));
        msg.setReplyContent(cursor.getString(cursor.getColumnIndex("log_content")));
        msg.setReplyTo(cursor.getString(cursor.getColumnIndex("log_reply_to")));
        msg.setRuleName(cursor.getString(cursor.getColumnIndex("log_rule_name")));
        try {
            String s = cursor.getString(cursor.getColumnIndex("ext2"));
            if (StringUtils.isNotEmpty(s)) {
                msg.setFailed(Boolean.parseBoolean(s));
            }
        } catch (Exception e) {
        }
        try {
            String s = cursor.getString(cursor.getColumnIndex("ext3"));
            if (StringUtils.isNotEmpty(s)) {
                msg.setFailedMessage(s);
            }
        } catch (Exception e) {
        }

        return msg;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public long insert(Context context, ReplyLog msg) {
        ContentValues values = toValues(msg);
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            return db.insert("reply_logs", null, values);
        } finally {
            values.clear();
            dbHelper.release();
        }
    }

    /**
     * Returns an empty list, never null, when the table has no rows. _id is not selected, so the
     * returned logs carry no row id.
     */
    public List<ReplyLog> getAll() {
        List<ReplyLog> list = new ArrayList<ReplyLog>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor c = null;
        try {
            c = db.query("reply_logs",
                    new String[]{"log_datetime", "log_rule_name", "log_reply_to", "log_content", "log_messagetype",
                            "ext1", "ext2", "ext3"},
                    null, null, null, null, "log_datetime DESC");
            if (c != null && c.getCount() > 0) {
                list = new ArrayList<ReplyLog>();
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
}
