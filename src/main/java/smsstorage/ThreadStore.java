package smsstorage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's SMS store (content://sms) seen as conversations: one thread id per address. Used
 * by the default-SMS receiver and screens to store, list, read and delete messages.
 */
public class ThreadStore {
    private static final String[] COLUMNS = {
            Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
            Telephony.Sms.DATE, Telephony.Sms.READ, Telephony.Sms.TYPE};

    private final Context context;

    public ThreadStore(Context context) {
        this.context = context;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    /**
     * The thread that already holds messages of this address; otherwise the phone's thread for it,
     * and where the phone has no thread table, one past the highest thread id in the store.
     */
    public int getThreadId(String address) {
        Cursor cursor = resolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.THREAD_ID},
                Telephony.Sms.ADDRESS + "=?", new String[]{address}, Telephony.Sms.DATE + " DESC");
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            return (int) Telephony.Threads.getOrCreateThreadId(context, address);
        } catch (Exception e) {
            AppLog.logDebug("no thread table, numbering threads from the store: " + e.getMessage());
        }
        int maxId = 0;
        cursor = resolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.THREAD_ID},
                null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                maxId = Math.max(maxId, cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxId + 1;
    }

    /**
     * Stores the message in its thread and gives it the new row's id. A message without a thread
     * gets the thread of its address first.
     */
    public long insertSms(SMS sms) {
        if (sms.get_threadID() <= 0) {
            sms.set_threadID(getThreadId(sms.get_address()));
        }
        long date = sms.get_datetime() == null ? -1 : TimeUtils.parseDateTime(sms.get_datetime());
        if (date < 0) {
            date = System.currentTimeMillis();
            sms.set_datetime(TimeUtils.formatDateTime(date));
        }
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.THREAD_ID, sms.get_threadID());
        values.put(Telephony.Sms.ADDRESS, sms.get_address());
        values.put(Telephony.Sms.BODY, sms.get_msg_body());
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.READ, sms.get_read());
        values.put(Telephony.Sms.TYPE, sms.get_type());
        Uri uri = resolver().insert(Telephony.Sms.CONTENT_URI, values);
        if (uri != null) {
            sms.set_id(ContentUris.parseId(uri));
        }
        return sms.get_id();
    }

    /**
     * The address of the thread's latest message, or null for an empty thread.
     */
    public String getPhoneNumber(int threadId) {
        Cursor cursor = resolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.ADDRESS},
                Telephony.Sms.THREAD_ID + "=?", new String[]{String.valueOf(threadId)},
                Telephony.Sms.DATE + " DESC");
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The thread's messages, oldest first.
     */
    public List<SMS> loadMessages(int threadId) {
        Cursor cursor = resolver().query(Telephony.Sms.CONTENT_URI, COLUMNS,
                Telephony.Sms.THREAD_ID + "=?", new String[]{String.valueOf(threadId)},
                Telephony.Sms.DATE + " ASC");
        List<SMS> messages = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                messages.add(readSms(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    public void markAsRead(int threadId) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.READ, 1);
        resolver().update(Telephony.Sms.CONTENT_URI, values,
                Telephony.Sms.THREAD_ID + "=? AND " + Telephony.Sms.READ + "=?",
                new String[]{String.valueOf(threadId), "0"});
    }

    public void deleteConversation(int threadId) {
        int count = resolver().delete(Telephony.Sms.CONTENT_URI, Telephony.Sms.THREAD_ID + "=?",
                new String[]{String.valueOf(threadId)});
        AppLog.logDebug("deleted " + count + " sms of thread " + threadId);
    }

    /**
     * The columns of the store that SMS holds, for cursors queried with them.
     */
    public static String[] columns() {
        return COLUMNS.clone();
    }

    /**
     * Reads the current row of a cursor queried with columns().
     */
    public static SMS readSms(Cursor cursor) {
        SMS sms = new SMS(cursor.getString(2), cursor.getString(3), cursor.getInt(5),
                TimeUtils.formatDateTime(cursor.getLong(4)), cursor.getInt(1), cursor.getInt(6));
        sms.set_id(cursor.getLong(0));
        return sms;
    }
}
