package com.syvotec.woreply.services;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.FwdNotifSettings;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.NotifSettingsStore;

import app.background.MsgForwardThread;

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
        forwardNotification(sbn);
    }

    /**
     * Only while the notification alert is on, for all apps or one of those chosen, when the text
     * holds the filter text (if any) and not the excluded text (if any); the app's own
     * notifications are not forwarded.
     */
    private void forwardNotification(StatusBarNotification sbn) {
        FwdNotifSettings settings = NotifSettingsStore.getNotifSettings(this);
        String pkg = sbn.getPackageName();
        if (settings == null || !settings.isSwitchOn() || settings.getTargets() == null || pkg.equals(getPackageName())) {
            return;
        }
        boolean chosen = settings.isFwdAll()
                || (settings.isFwdWx() && pkg.equals("com.tencent.mm"))
                || (settings.isFwdQQ() && pkg.equals("com.tencent.mobileqq"))
                || (settings.isFwdTelegram() && pkg.equals("org.telegram.messenger"))
                || (settings.isFwdWhatsApp() && pkg.equals("com.whatsapp"));
        if (!chosen) {
            return;
        }
        CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        String said = title + ": " + text;
        if ((StringUtils.isNotEmpty(settings.getFilterContent()) && !said.contains(settings.getFilterContent()))
                || (StringUtils.isNotEmpty(settings.getExcludeContent()) && said.contains(settings.getExcludeContent()))) {
            return;
        }
        MsgFwdRequest request = new MsgFwdRequest();
        request.setType(MsgFwdRequest.MSG_TYPE_NOTIF);
        request.setFrom(pkg);
        request.setRecvTime(sbn.getPostTime());
        request.setContent(getString(R.string.notif_fwd_message, pkg, said));
        request.setTarget(settings.getTargets());
        new MsgForwardThread((App) getApplicationContext(), getApplicationContext(), request).start();

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }


}
