package com.syvotec.woreply.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.syvotec.woreply.utils.AppLog;

import sms.SmsSource;
import smsstorage.ThreadStore;

/**
 * Imports the phone's SMS store into the conversation lists: each stored message that has no
 * conversation yet gets the thread of its address, as ThreadStore gives one to a new message.
 */
public final class SmsImporter {

    private SmsImporter() {
    }

    /**
     * False when SMS may not be read or the store is empty, so there is nothing to list; true once
     * every message is in a conversation.
     */
    public static boolean importAll(Context context) {
        if (!SmsSource.isAvailable(context)) {
            return false;
        }
        ThreadStore threadStore = new ThreadStore(context);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS},
                Telephony.Sms.THREAD_ID + " IS NULL OR " + Telephony.Sms.THREAD_ID + "<=?", new String[]{"0"}, null);
        int imported = 0;
        try {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.THREAD_ID, threadStore.getThreadId(cursor.getString(1)));
                imported += resolver.update(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, cursor.getLong(0)),
                        values, null, null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppLog.logDebug("sms put into conversations: " + imported);
        return true;
    }
}
