package com.syvotec.woreply.services;

/**
 * Tells a replier what kind of object it was handed. The call and SMS repliers act only on
 * NotificationListenerEvent.
 */
enum AutoReplyEventType {
    AccessibiltityEvent,
    NotificationListenerEvent;
}
