package com.syvotec.woreply.services;

import io.reactivex.Observable;

import android.app.Notification;
import android.app.Service;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;

import app.engine.AutoReplyEngine;
import app.engine.SmsReplySender;
import app.notify.NotificationUtils;
import io.reactivex.schedulers.Schedulers;
import models.ReplyTarget;

/**
 * Replies to WeChat messages seen by the accessibility service. The event carries the posted
 * notification; its title is taken as the sender and its text as the message, and the reply goes
 * back through the notification's reply action, as SmsAutoReplier does for messaging apps.
 */
public class WeChatAutoReplier implements AutoReplier {

    private static MessageIn buildMessage(Notification n) {
        Bundle extras = n.extras;
        if (extras == null) {
            return null;
        }
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        MessageIn msg = new MessageIn();
        msg.setRecvDate(System.currentTimeMillis());
        msg.setMyRecvDate(msg.getRecvDate());
        msg.setFromAddress(title == null ? "" : title.toString());
        msg.setBody(text == null ? "" : text.toString());
        msg.setMessageId(String.valueOf(msg.getRecvDate()));
        return msg;
    }

    private static void sendReply(Service service, ReplyTarget replyTarget, MessageIn message) {
        AutoReplyEngine.autoReplyWithSender(service.getApplicationContext(), message, false,
                new SmsReplySender(service, replyTarget));
    }

    @Override
    public void handle(Service service, Object o, AutoReplyEventType type) {
        if (type != AutoReplyEventType.AccessibiltityEvent || !(o instanceof AccessibilityEvent)) {
            return;
        }
        Parcelable data = ((AccessibilityEvent) o).getParcelableData();
        if (!(data instanceof Notification)) {
            AppLog.logDebug("wechat event without notification, ignored");
            return;
        }
        Notification notification = (Notification) data;
        ReplyTarget replyTarget = NotificationUtils.findReply(notification, service.getPackageName());
        if (replyTarget == null) {
            AppLog.logRemoteIfEnabled(service.getApplicationContext(), "wechat notification has no reply action");
            return;
        }
        final MessageIn message = buildMessage(notification);
        if (message == null) {
            return;
        }
        AppLog.logRemoteIfEnabled(service.getApplicationContext(), "wechat message from " + message.getFromAddress());
        Observable.just(Boolean.TRUE)
                .subscribeOn(Schedulers.io())
                .subscribe(accept -> sendReply(service, replyTarget, message),
                        throwable -> AppLog.logException("", throwable));
    }
}
