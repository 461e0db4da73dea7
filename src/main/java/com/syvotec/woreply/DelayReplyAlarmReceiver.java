package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.DelayReplyScheduler;

/**
 * Receives the alarm that DelayReplyScheduler sets for a delayed reply task and runs the task off
 * the main thread. The task id travels in the "delay_reply_task_id" extra.
 */
public class DelayReplyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.syvotec.woreply.action.DELAY_REPLY_ALARM".equals(intent.getAction())) {
            return;
        }
        final String taskId = intent.getStringExtra("delay_reply_task_id");
        final Context appContext = context.getApplicationContext();
        final PendingResult pendingResult = goAsync();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DelayReplyScheduler.runDelayedReply(appContext, taskId);
                } catch (Exception e) {
                    AppLog.logException("delayed reply task " + taskId + " failed", e);
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }
        }, "delay-reply-" + taskId);
        thread.start();
    }
}
