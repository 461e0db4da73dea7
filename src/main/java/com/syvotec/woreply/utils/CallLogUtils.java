/*
 * Works out which SIM slot a call-log entry used. getSimSlot reads the phone account id from a
 * cursor queried with appendSubscriptionColumn's projection and resolves the slot from it. Only if
 * that slot is negative does it query the call log again for the entry's "subscription" value and
 * resolve the slot by that id.
 */
package com.syvotec.woreply.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public final class CallLogUtils {

    private CallLogUtils() {
    }

    /**
     * Returns -1 for missing input, no matching row, an absent or null column, or a failed query,
     * which is logged.
     */
    private static int getSubscriptionFromCallLog(Context context, String callLogId) {
        if (context == null || callLogId == null || callLogId.length() == 0) {
            return -1;
        }
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(
                    CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, "subscription"},
                    "_id=?",
                    new String[]{callLogId},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                int subIndex = cursor.getColumnIndex("subscription");
                if (subIndex >= 0 && !cursor.isNull(subIndex)) {
                    return cursor.getInt(subIndex);
                }
            }
        } catch (Exception e) {
            AppLog.logRemoteIfEnabled(context, "query call log subscription column failed:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Reads the caller's current row without moving or closing the cursor; returns null if the
     * column is absent or holds null.
     */
    private static String getPhoneAccountId(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            int idx = cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
            if (idx >= 0 && !cursor.isNull(idx)) {
                return cursor.getString(idx);
            }
        } catch (Exception e) {
            AppLog.logException("read phone account id failed", e);
        }
        return null;
    }

    /**
     * A -1 from the fallback query is still passed to getSimSlotIndexBySubId, so the resolver
     * decides the final value in both paths.
     */
    public static int getSimSlot(Context context, Cursor phoneAccountSubCursor, String callLogId) {
        String phoneAccountId = getPhoneAccountId(phoneAccountSubCursor);
        int simSlot = SimSlotResolver.getSimSlotIndex(context, phoneAccountId);
        if (simSlot < 0) {
            int subId = getSubscriptionFromCallLog(context, callLogId);
            simSlot = SimSlotResolver.getSimSlotIndexBySubId(context, subId);
        }
        AppLog.logRemoteIfEnabled(context, "call " + callLogId + " sim slot=" + simSlot + ", phoneAccountId=" + phoneAccountId);
        return simSlot;
    }

    /**
     * Returns a new array with PHONE_ACCOUNT_ID appended, so {"number"} becomes {"number",
     * PHONE_ACCOUNT_ID}; null input gives only that column, which getPhoneAccountId then reads.
     */
    public static String[] appendSubscriptionColumn(String[] columns) {
        if (columns == null) {
            return new String[]{CallLog.Calls.PHONE_ACCOUNT_ID};
        }
        String[] copy = new String[columns.length + 1];
        System.arraycopy(columns, 0, copy, 0, columns.length);
        copy[columns.length] = CallLog.Calls.PHONE_ACCOUNT_ID;
        return copy;
    }
}
