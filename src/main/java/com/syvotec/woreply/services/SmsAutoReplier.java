package com.syvotec.woreply.services;

import io.reactivex.Observable;

import android.app.Notification;
import android.app.Service;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;

import app.engine.AutoReplyEngine;
import app.engine.SmsReplySender;
import app.notify.NotificationUtils;
import io.reactivex.schedulers.Schedulers;
import models.ReplyTarget;

public class SmsAutoReplier implements AutoReplier {


    /**
     * The title is used as the sender and the text as the body. A missing key gives an empty
     * string.
     */
    private MessageIn buildMessage(Service service, Notification n) {
        Bundle extras = n.extras;
        MessageIn msg = new MessageIn();
        if (extras != null) {
            String fromAddress = String.valueOf(extras.getCharSequence("android.title", ""));
            String body = String.valueOf(extras.getCharSequence("android.text", ""));

            msg.setRecvDate(System.currentTimeMillis());
            msg.setMyRecvDate(msg.getRecvDate());
            msg.setBody(body);
            msg.setFromAddress(fromAddress);
            // The message id is the receive time in milliseconds as a string, so two messages
            // built in the same millisecond get the same id.
            msg.setMessageId(String.valueOf(msg.getRecvDate()));
            return msg;
        }
        return null;
    }

    private static void sendReply(
            Service service,
            ReplyTarget replyTarget,
            MessageIn message,
            Boolean accept) {
        SmsReplySender smsSender = new SmsReplySender(service, replyTarget);
        AutoReplyEngine.autoReplyWithSender(
                service.getApplicationContext(),
                message,
                false,
                smsSender);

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
        AppLog.logRemoteIfEnabled(service.getApplicationContext(), "sms auto replier got notification :" + sbn);
        // service must be a NotificationListenerService. The cast runs before the null check on
        // sbn.
        NotificationListenerService self = (NotificationListenerService) service;

        if (sbn != null) {
            // 每次都清理通知
            self.cancelNotification(sbn.getKey());

            // The notification has already been cancelled, so when no reply target is found the
            // message is dropped.
            ReplyTarget replyTarget = NotificationUtils.findReply(sbn.getNotification(), service.getPackageName());
            if (replyTarget != null) {
                try {
                    MessageIn message = buildMessage(service, sbn.getNotification());

                    // Unlike calls, messages are not de-duplicated. Every posted notification
                    // leads to a reply attempt.
                    Observable.just(Boolean.TRUE)
                            .subscribeOn(Schedulers.io())
                            .subscribe((accept) -> sendReply(service, replyTarget, message, accept),
                                    throwable -> logError(throwable));
                } catch (Exception e) {
                    AppLog.logException("", e);
                }
            } else {
                AppLog.logRemoteIfEnabled(service.getApplicationContext(), "not success");
            }
        }
    }
}
