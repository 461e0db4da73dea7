package com.syvotec.woreply.services;

import android.app.Service;

public interface AutoReplier {
    /**
     * o is an AccessibilityEvent for AccessibiltityEvent and a StatusBarNotification for
     * NotificationListenerEvent.
     */
    void handle(Service service, Object o, AutoReplyEventType type);
}
