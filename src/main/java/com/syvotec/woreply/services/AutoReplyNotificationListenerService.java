package com.syvotec.woreply.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AutoReplyNotificationListenerService extends NotificationListenerService {

    private static CallAutoReplier callReplier = new CallAutoReplier();
    private static SmsAutoReplier smsReplier = new SmsAutoReplier();

    static CallAutoReplier getCallReplier() {
        return callReplier;
    }

    /**
     * One timer per service instance. It is created only on the first connect, so reconnects do
     * not schedule a second clear task.
     */
    private Timer timer;

    private void startClearTimer() {
        if (timer == null) {
            timer = new Timer();
        } else {
            return;
        }

        // first run at hour 1 of the current half-day
        Calendar calendar = Calendar.getInstance();
        // Only the hour field is changed, so minutes and seconds stay as they are now. If that
        // moment has already passed, Timer runs the task at once.
        calendar.set(Calendar.HOUR, 1);
        Date time = calendar.getTime();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    AppLog.logRemoteIfEnabled(getApplicationContext(), "clearProcessorBufferTimer started...");
                    // Clearing the processed set lets a call that was seen before be replied to
                    // again.
                    getCallReplier().clearProcessedCalls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // runs every 12 hours
        timer.schedule(task, time, 1000 * 60 * 60 * 12);

    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        startClearTimer();
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        // SMS replies depend on the channel check, but call replies do not. Package names are
        // matched ignoring case.
        if (AppStateUtils.isProEnUltimateChannel(getApplicationContext()) &&
                (sbn.getPackageName().equalsIgnoreCase("com.google.android.apps.messaging") ||
                        sbn.getPackageName().equalsIgnoreCase("com.android.mms"))) {
            AppLog.logRemoteIfEnabled(getApplicationContext(), "got sms notify from " +  sbn.getPackageName());
            smsReplier.handle(this, sbn, AutoReplyEventType.NotificationListenerEvent);
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.google.android.dialer") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.dialer")) {
            AppLog.logRemoteIfEnabled(getApplicationContext(), "got call notify from " +  sbn.getPackageName());
            callReplier.handle(this, sbn, AutoReplyEventType.NotificationListenerEvent);
        }


    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }


}
