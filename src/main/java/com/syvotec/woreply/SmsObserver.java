package com.syvotec.woreply;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.PriorityThread;

import intake.IntakeMode;

/**
 * Watches the phone's SMS store. Each message that arrives in the inbox after the observer was
 * created is handed on as a new incoming message (SO_CHANGED_MI, as the SMS receiver does), unless
 * intake-only mode is on, and the message lists are told to reload.
 */
public class SmsObserver extends ContentObserver {
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    private static final Gson gson = new Gson();
    /**
     * The highest inbox row id already handed on; shared so a replacement observer goes on from
     * where the last one stopped.
     */
    private static long lastSeenId = -1;

    private final Context context;

    public SmsObserver(Context context) {
        super(null);
        this.context = context.getApplicationContext();
        synchronized (SmsObserver.class) {
            if (lastSeenId < 0) {
                lastSeenId = readMaxInboxId();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                handOnNewMessages();
            }
        }).start();
    }

    private void handOnNewMessages() {
        boolean any = false;
        Cursor cursor = null;
        try {
            synchronized (SmsObserver.class) {
                cursor = context.getContentResolver().query(INBOX_URI,
                        new String[]{"_id", "thread_id", "address", "date", "body"},
                        "_id > ?", new String[]{String.valueOf(lastSeenId)}, "_id ASC");
                while (cursor != null && cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    MessageIn m = new MessageIn();
                    m.setMessageId(String.valueOf(id));
                    m.setThreadId(cursor.getInt(1));
                    m.setFromAddress(cursor.getString(2));
                    m.setRecvDate(cursor.getLong(3));
                    m.setMyRecvDate(System.currentTimeMillis());
                    m.setBody(cursor.getString(4));
                    m.setType(0);
                    lastSeenId = Math.max(lastSeenId, id);
                    // In intake-only mode only the intake provider hands messages on.
                    if (IntakeMode.isIntakeOnly(context)) {
                        continue;
                    }
                    AppLog.logRemoteIfEnabled(context, "sms observer got new sms:" + m.getMessageId() + ",key:" + m.getKey());
                    BroadcastHelper.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", gson.toJson(m));
                    any = true;
                }
            }
        } catch (Exception e) {
            AppLog.logException("sms observer read failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Any change of the store (read marks, deletions, sent copies) is shown by the lists.
        BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.BC_SMS_CHANGED");
        if (any) {
            AppLog.logDebug("sms observer handed on new messages");
        }
    }

    private long readMaxInboxId() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(INBOX_URI, new String[]{"_id"}, null, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            AppLog.logException("sms observer start failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
