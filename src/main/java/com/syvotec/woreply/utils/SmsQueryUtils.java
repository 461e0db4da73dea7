package com.syvotec.woreply.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Counting queries on the phone's SMS store.
 */
public final class SmsQueryUtils {
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private SmsQueryUtils() {
    }

    /**
     * Inbox messages received from fromMillis up to, not including, toMillis. A bound of -1 leaves
     * that side open, so (-1, -1) counts the whole inbox. A failed query counts 0.
     */
    public static int countInboxSms(Context context, long fromMillis, long toMillis) {
        StringBuilder selection = new StringBuilder();
        java.util.List<String> args = new java.util.ArrayList<String>();
        if (fromMillis >= 0) {
            selection.append("date >= ?");
            args.add(String.valueOf(fromMillis));
        }
        if (toMillis >= 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("date < ?");
            args.add(String.valueOf(toMillis));
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(INBOX_URI, new String[]{"_id"},
                    selection.length() > 0 ? selection.toString() : null,
                    args.isEmpty() ? null : args.toArray(new String[0]), null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            AppLog.logException("count inbox sms failed", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
