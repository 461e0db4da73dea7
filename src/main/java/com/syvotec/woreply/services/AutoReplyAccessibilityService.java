package com.syvotec.woreply.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityEvent;

import com.google.gson.Gson;
import com.syvotec.woreply.utils.AppLog;

/**
 * Only notification-state events reach this service, as set in onServiceConnected, and only WeChat
 * ones are passed on to the replier.
 */
public class AutoReplyAccessibilityService extends AccessibilityService {

    private static Gson gson = new Gson();
    private static AutoReplier replier = new WeChatAutoReplier();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AppLog.logDebug("AutoReplyAccessibilityService onAccessibilityEvent," + event);
        // Any other event type is only logged. With the filter set in onServiceConnected, such
        // events should not arrive.
        int eventType = event.getEventType();
        if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            AppLog.logDebug("Received notify event:" + event.getText());
            String p = event.getPackageName().toString().trim();
            // Messaging notifications are replied to by AutoReplyNotificationListenerService
            // instead.
            if (p.equals("com.tencent.mm")) {
                replier.handle(this, event, AutoReplyEventType.AccessibiltityEvent);
            } else if (p.equals("com.google.android.apps.messaging")) {
                // messaging events are not handled here
            }
        } else {
            AppLog.logDebug("got other types of accessibility notif:" + eventType);
        }
    }

    @Override
    public void onInterrupt() {
        AppLog.logDebug("AutoReplyAccessibilityService interrupted.");
    }

    @Override
    public void onServiceConnected() {
        AppLog.logInfo("AutoReplyAccessibilityService Connected");
        // This replaces the whole service configuration at connect time. Event types not listed
        // here are never delivered.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Set the type of events that this service wants to listen to. Others
        // won't be passed to this service.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

        // Set the type of feedback your service will provide.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;

        // Events of the same type are delivered at most once every 100 ms.
        info.notificationTimeout = 100;

        this.setServiceInfo(info);
    }
}
