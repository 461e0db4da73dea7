package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

/**
 * Debug mode: while it is on, AppLog keeps the lines logged with a context in the debug log, which
 * the about screen submits as feedback. Debug mode turns itself off a day after it was switched on
 * (LanrenGoingService checks isDebugExpired).
 */
public final class DebugUtils {
    static final String DEBUG_LOG_KEY = "DB_DEBUG_LOG";
    private static final String DEBUG_SWITCH_KEY = "DB_DEBUG_SWITCH";
    private static final String DEBUG_ON_TIME_KEY = "DB_DEBUG_ON_TIME";
    private static final long DEBUG_LIFETIME_MS = 24L * 60 * 60 * 1000;

    private DebugUtils() {
    }

    public static boolean isDebugOn(Context context) {
        String value = KeyValueStore.getInstance(context).getValue(DEBUG_SWITCH_KEY);
        return value != null && Boolean.parseBoolean(value);
    }

    /**
     * Switching on also records the time, from which isDebugExpired counts.
     */
    public static void setDebugOn(Context context, boolean on) {
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        kvs.putValue(DEBUG_SWITCH_KEY, String.valueOf(on));
        if (on) {
            kvs.putValue(DEBUG_ON_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * True when debug mode is on and was switched on more than a day ago. An unreadable time
     * counts as expired.
     */
    public static boolean isDebugExpired(Context context) {
        if (!isDebugOn(context)) {
            return false;
        }
        String since = KeyValueStore.getInstance(context).getValue(DEBUG_ON_TIME_KEY);
        try {
            return System.currentTimeMillis() - Long.parseLong(since) > DEBUG_LIFETIME_MS;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The collected lines, oldest first, separated by newlines; null when nothing was collected.
     */
    public static String getDebugLog(Context context) {
        return KeyValueStore.getInstance(context).getValue(DEBUG_LOG_KEY);
    }

    public static void clearDebugLog(Context context) {
        KeyValueStore.getInstance(context).clearValue(DEBUG_LOG_KEY);
    }
}
