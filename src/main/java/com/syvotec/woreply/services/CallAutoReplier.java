package com.syvotec.woreply.services;

import io.reactivex.Observable;

import android.app.Notification;
import android.app.Service;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.utils.AppLog;

import app.engine.AutoReplyEngine;
import app.engine.CallReplySender;
import app.notify.NotificationUtils;
import io.reactivex.schedulers.Schedulers;
import models.ReplyTarget;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CallAutoReplier implements AutoReplier {

    /**
     * Static, so it is shared by every instance. It holds calls already handled until
     * clearProcessedCalls empties it, which the listener service does every 12 hours.
     */
    private static Set<IncomingCall> processingCalls = Collections.newSetFromMap(new ConcurrentHashMap<IncomingCall, Boolean>());
    private Object lock = new Object();


    private IncomingCall buildIncomingCall(Service service, Notification n) {
        Bundle extras = n.extras;
        IncomingCall call = new IncomingCall();
        if (extras != null) {
            String fromAddress = String.valueOf(extras.getCharSequence("android.title", ""));
            // If the lookup returns a non-empty value, it replaces the notification title as the
            // from address.
            String nameByNumber = ContactUtils.findNumberByName(service.getApplicationContext(), fromAddress);
            // The notification's own time, so the same call's notification posted again is the
            // same call.
            call.setOccurTime(n.when);
            call.setFromAddress(fromAddress);
            if (StringUtils.isNotEmpty(nameByNumber)) {
                call.setFromAddress(nameByNumber);
            }
            return call;
        }
        // Returned when the notification has no extras.
        return null;
    }

    private static void processCall(
            Service service,
            ReplyTarget replyTarget,
            IncomingCall incomingCall,
            IncomingCall incomingCallthrottled) {
        CallReplySender callSender = new CallReplySender(service, replyTarget);
        AutoReplyEngine.autoReplyWithSender(
                service.getApplicationContext(),
                incomingCall,
                false,
                callSender);

    }

    private static void logError(Throwable throwable) {
        AppLog.logException("", throwable);

    }

    @Override
    public void handle(Service service, Object o, AutoReplyEventType type) {

        StatusBarNotification sbn = null;
        if (type.equals(AutoReplyEventType.NotificationListenerEvent)) {
            sbn = (StatusBarNotification) o;
        }
        AppLog.logRemoteIfEnabled(service.getApplicationContext(), "incoming call auto replier got notification :" + sbn);
        // service must be a NotificationListenerService, otherwise this cast throws. The cast
        // happens even when the event type leaves sbn null.
        NotificationListenerService self = (NotificationListenerService) service;

        if (sbn != null) {
            // 每次都清理通知
            self.cancelNotification(sbn.getKey());

            // The notification is already cancelled at this point, so when no reply target is
            // found nothing is sent for it.
            ReplyTarget replyTarget = NotificationUtils.findReply(sbn.getNotification(), service.getPackageName());
            if (replyTarget != null) {
                try {
                    IncomingCall incomingCall = buildIncomingCall(service, sbn.getNotification());

                    boolean newCall = false;
                    synchronized (lock) {
                        // add() returns false for a call equal to one already in the set, so each
                        // distinct call is replied to only once per clear period.
                        newCall = processingCalls.add(incomingCall);
                    }
                    if (newCall) {
                        AppLog.logRemoteIfEnabled(service.getApplicationContext(), "start process " + incomingCall);

                        // The reply is sent through the subscription. Errors from it go to
                        // logError, not to the catch below, which only covers building and
                        // subscribing.
                        Observable.just(incomingCall)
                                .subscribeOn(Schedulers.io())
                                .subscribe((incomingCallthrottled) -> processCall(
                                                service,
                                                replyTarget,
                                                incomingCall,
                                                incomingCallthrottled
                                        ),
                                        throwable -> logError(throwable)
                        );

                        AppLog.logRemoteIfEnabled(service.getApplicationContext(), "incoming call new " + incomingCall);
                    } else {
                        AppLog.logRemoteIfEnabled(service.getApplicationContext(), "incoming call already " + incomingCall);
                    }
                } catch (Exception e) {
                    AppLog.logException("", e);
                }
            } else {
                AppLog.logRemoteIfEnabled(service.getApplicationContext(), "auto reject action not success");
            }
        }
    }


    /**
     * Called from the listener service's 12-hour timer.
     */
    public void clearProcessedCalls() {
        processingCalls.clear();
    }
}
