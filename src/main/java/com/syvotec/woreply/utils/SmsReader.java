package com.syvotec.woreply.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MessageOut;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's SMS store (content://sms): received messages become MessageIn, sent ones
 * MessageOut.
 */
public final class SmsReader {
    /**
     * Messages per page of the inbox list.
     */
    public static final int PAGE_SIZE = 20;

    static final Uri SMS_URI = Uri.parse("content://sms");
    static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    static final Uri SENT_URI = Uri.parse("content://sms/sent");
    static final String[] COLUMNS = new String[]{"_id", "thread_id", "address", "date", "read", "type", "body"};

    /** The store's type column: 1 received, 2 sent. */
    private static final int TYPE_INBOX = 1;
    private static final int TYPE_SENT = 2;

    private SmsReader() {
    }

    /**
     * The next page of received and sent messages, newest first, older than oldest (all from the
     * newest when oldest is null). An empty list means there is nothing older.
     */
    public static List<ISMS> readSmsPageBefore(Context context, ISMS oldest) {
        StringBuilder selection = new StringBuilder("type IN (" + TYPE_INBOX + "," + TYPE_SENT + ")");
        List<String> args = new ArrayList<String>();
        if (oldest != null) {
            String time = String.valueOf(oldest.getOccurTime());
            if (oldest.getMessageId() != null && oldest.getMessageId().matches("\\d+")) {
                // Messages with the same time as the anchor are told apart by their row id.
                selection.append(" AND (date < ? OR (date = ? AND _id < ?))");
                args.add(time);
                args.add(time);
                args.add(oldest.getMessageId());
            } else {
                selection.append(" AND date < ?");
                args.add(time);
            }
        }
        return query(context, SMS_URI, selection.toString(), args, "date DESC, _id DESC LIMIT " + PAGE_SIZE);
    }

    /**
     * The received message with this row id, or null when there is none.
     */
    public static MessageIn getInboxSmsById(Context context, String messageId) {
        if (messageId == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        args.add(messageId);
        List<ISMS> found = query(context, INBOX_URI, "_id = ?", args, null);
        return found.isEmpty() ? null : (MessageIn) found.get(0);
    }

    /**
     * Runs the query and turns each row into a message; a failed query gives an empty list.
     */
    static List<ISMS> query(Context context, Uri uri, String selection, List<String> args, String sortOrder) {
        List<ISMS> result = new ArrayList<ISMS>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, COLUMNS, selection,
                    args == null || args.isEmpty() ? null : args.toArray(new String[0]), sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                ISMS sms = fromCursor(cursor);
                if (sms != null) {
                    result.add(sms);
                }
            }
        } catch (Exception e) {
            AppLog.logException("read sms failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Rows that are neither received nor sent (drafts, queued) give null.
     */
    static ISMS fromCursor(Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        int threadId = cursor.getInt(cursor.getColumnIndexOrThrow("thread_id"));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
        if (type == TYPE_INBOX) {
            MessageIn in = new MessageIn();
            in.setMessageId(id);
            in.setThreadId(threadId);
            in.setFromAddress(address);
            in.setRecvDate(date);
            in.setMyRecvDate(date);
            in.setBody(body);
            in.setUnRead(cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0);
            return in;
        }
        if (type == TYPE_SENT) {
            MessageOut out = new MessageOut();
            out.setMessageId(id);
            out.setThreadId(threadId);
            out.setToAddress(address);
            out.setSentDate(date);
            out.setBody(body);
            return out;
        }
        return null;
    }
}
