package com.syvotec.woreply.utils;

import android.content.Context;
import android.util.Log;

import com.syvotec.woreply.db.KeyValueStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The app's log. Every line goes to android.util.Log under one tag and into a short in-memory
 * list of recent lines, which RegisterManager uploads when the server asks for debug info. Lines
 * logged with a context are also kept in the debug log (KeyValueStore "DB_DEBUG_LOG") while debug
 * mode is on, so that AboutActivity can submit them.
 */
public final class AppLog {
    private static final String TAG = "WoReply2";
    /**
     * How many recent lines stay in memory; older ones are dropped first.
     */
    private static final int MAX_ENTRIES = 200;
    /**
     * How many lines the debug log keeps; see KeyValueStore.appendLine.
     */
    private static final int MAX_DEBUG_LINES = 2000;
    private static final LinkedList<String> entries = new LinkedList<String>();

    private AppLog() {
    }

    private static void remember(String level, String message) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                + " " + level + " " + message;
        synchronized (entries) {
            entries.addLast(line);
            while (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
        }
    }

    /**
     * Adds the line to the debug log, only while debug mode is on. A failing store never stops the
     * caller.
     */
    private static void keepForDebug(Context context, String level, String message) {
        if (context == null) {
            return;
        }
        try {
            if (DebugUtils.isDebugOn(context)) {
                String line = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date())
                        + " " + level + " " + String.valueOf(message).replace('\n', ' ');
                KeyValueStore.getInstance(context).appendLine(context, DebugUtils.DEBUG_LOG_KEY, line, MAX_DEBUG_LINES);
            }
        } catch (Exception e) {
            Log.w(TAG, "debug log not written", e);
        }
    }

    private static String withTrace(String message, Throwable throwable) {
        if (throwable == null) {
            return String.valueOf(message);
        }
        return message + " " + Log.getStackTraceString(throwable);
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
        remember("D", message);
    }

    public static void logDebug(Context context, String message) {
        logDebug(message);
        keepForDebug(context, "D", message);
    }

    public static void debug(Context context, String message) {
        logDebug(context, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
        remember("I", message);
    }

    public static void info(String message) {
        logInfo(message);
    }

    public static void log(Context context, String message) {
        logInfo(message);
        keepForDebug(context, "I", message);
    }

    /**
     * Logs the message and, when debug mode is on, keeps it in the debug log that the user can
     * submit from the about screen.
     */
    public static void logRemoteIfEnabled(Context context, String message) {
        log(context, message);
    }

    public static void logException(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
        remember("E", withTrace(message, throwable));
    }

    public static void error(String message, Throwable throwable) {
        logException(message, throwable);
    }

    public static void logError(Context context, String message, Throwable throwable) {
        logException(message, throwable);
        keepForDebug(context, "E", withTrace(message, throwable));
    }

    /**
     * Number of recent lines held in memory.
     */
    public static int getLogCount() {
        synchronized (entries) {
            return entries.size();
        }
    }

    /**
     * A copy of the recent lines, oldest first.
     */
    public static List<String> getLogEntries() {
        synchronized (entries) {
            return new ArrayList<String>(entries);
        }
    }
}
