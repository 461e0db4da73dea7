package com.syvotec.woreply;

import android.content.Context;
import android.util.Log;

import com.syvotec.woreply.utils.AppLog;

import java.util.Map;

/**
 * Usage events (a tap, a changed setting, a sent reply). They are written to the app's log only;
 * nothing leaves the phone.
 */
public final class StubLogger {
    private static final String TAG = "WoReply2";

    private StubLogger() {
    }

    public static void logInfo(String message) {
        AppLog.logInfo("event: " + message);
    }

    /**
     * Logs only when the log tag is enabled for info lines.
     */
    public static void logInfoIfEnabled(String message) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            logInfo(message);
        }
    }

    public static void logInfoWithParams(String name, Map params) {
        AppLog.logInfo("event: " + name + " " + params);
    }

    /**
     * Like logInfo, and also kept in the debug log while debug mode is on.
     */
    public static void logEvent(Context context, String name) {
        AppLog.log(context, "event: " + name);
    }

    public static void logEventWithParams(Context context, String name, Map params) {
        AppLog.log(context, "event: " + name + " " + params);
    }
}
