package com.syvotec.woreply;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvotec.woreply.db.MessageTracker;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;

import app.background.IncomingMessageThread;

/**
 * Makes sure a received message gets processed even when the normal path missed it, for example
 * because the app was killed while it came in.
 */
public final class ProcessChecker {
    /**
     * Time the normal path is given before the message is processed here.
     */
    private static final long CHECK_DELAY_MS = 30 * 1000L;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ProcessChecker() {
    }

    /**
     * After a short delay, processes message unless it was processed meanwhile. force is handed
     * to the processing thread.
     */
    public static void scheduleMessage(Context context, final MessageIn message, final boolean force) {
        if (message == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MessageTracker.getInstance(appContext).isProcessed(message)) {
                    return;
                }
                AppLog.logDebug("process checker: processing " + message.getKey());
                App app = appContext instanceof App ? (App) appContext : null;
                new IncomingMessageThread(app, appContext, message, force).start();
            }
        }, CHECK_DELAY_MS);
    }
}
