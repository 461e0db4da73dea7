package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;

/**
 * Settings and command parsing for controlling the phone by SMS.
 * <ul>
 *   <li>Auto-reply switch: an SMS whose text is the "on" or "off" password turns auto reply on
 *   or off ("REMOTE_CONTROL_SETTINGS_MAP").</li>
 *   <li>Send an SMS: "sms_send@@@password@@@text@@@number" ("REMOTE_CONTROL_SEND_SMS_MAP").</li>
 *   <li>Place a call: "sms_call@@@password@@@number" ("REMOTE_CONTROL_SEND_CALL_MAP").</li>
 * </ul>
 * Commands already carried out are kept in "REMOTE_CONTROL_SENT_MAP", so one message acts once.
 */
public final class RemoteControlUtils {
    private static final String SETTINGS_MAP = "REMOTE_CONTROL_SETTINGS_MAP";
    private static final String SEND_SMS_MAP = "REMOTE_CONTROL_SEND_SMS_MAP";
    private static final String SEND_CALL_MAP = "REMOTE_CONTROL_SEND_CALL_MAP";
    private static final String SENT_MAP = "REMOTE_CONTROL_SENT_MAP";
    private static final String SEPARATOR = "@@@";
    private static final String SEND_SMS_PREFIX = "sms_send" + SEPARATOR;
    private static final String SEND_CALL_PREFIX = "sms_call" + SEPARATOR;

    private RemoteControlUtils() {
    }

    private static String get(Context context, String map, String key) {
        return KeyValueStore.getInstance(context).getFromMap(map, key);
    }

    private static boolean isTrue(Context context, String map, String key) {
        return Boolean.parseBoolean(get(context, map, key));
    }

    private static String getText(Context context, String map, String key) {
        String value = get(context, map, key);
        return value == null ? "" : value;
    }

    public static boolean isRemoteControlEnabled(Context context) {
        return isTrue(context, SETTINGS_MAP, "switch");
    }

    public static boolean isAllEqual(Context context) {
        return isTrue(context, SETTINGS_MAP, "allEqual");
    }

    public static boolean isAllowNumber(Context context) {
        return isTrue(context, SETTINGS_MAP, "allowNumber");
    }

    public static String getRemoteControlPasswordOn(Context context) {
        return getText(context, SETTINGS_MAP, "passwordOn");
    }

    public static String getRemoteControlPasswordOff(Context context) {
        return getText(context, SETTINGS_MAP, "passwordOff");
    }

    public static void saveRemoteControlSettings(Context context, String passwordOn, String passwordOff,
                                                 boolean enabled, boolean allEqual, boolean allowNumber) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putInMap(SETTINGS_MAP, "passwordOn", passwordOn == null ? "" : passwordOn);
        store.putInMap(SETTINGS_MAP, "passwordOff", passwordOff == null ? "" : passwordOff);
        store.putInMap(SETTINGS_MAP, "switch", String.valueOf(enabled));
        store.putInMap(SETTINGS_MAP, "allEqual", String.valueOf(allEqual));
        store.putInMap(SETTINGS_MAP, "allowNumber", String.valueOf(allowNumber));
    }

    public static boolean isSendSmsEnabled(Context context) {
        return isTrue(context, SEND_SMS_MAP, "switch");
    }

    public static String getSendSmsPassword(Context context) {
        return getText(context, SEND_SMS_MAP, "password");
    }

    public static void saveSendSmsSettings(Context context, String password, boolean enabled) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putInMap(SEND_SMS_MAP, "password", password == null ? "" : password);
        store.putInMap(SEND_SMS_MAP, "switch", String.valueOf(enabled));
    }

    public static boolean isSendCallEnabled(Context context) {
        return isTrue(context, SEND_CALL_MAP, "switch");
    }

    public static String getSendCallPassword(Context context) {
        return getText(context, SEND_CALL_MAP, "password");
    }

    public static void saveSendCallSettings(Context context, String password, boolean enabled) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putInMap(SEND_CALL_MAP, "password", password == null ? "" : password);
        store.putInMap(SEND_CALL_MAP, "switch", String.valueOf(enabled));
    }

    public static boolean isSendSmsCommand(Context context, String body) {
        return body != null && body.trim().startsWith(SEND_SMS_PREFIX);
    }

    public static boolean isCallCommand(Context context, String body) {
        return body != null && body.trim().startsWith(SEND_CALL_PREFIX);
    }

    /**
     * {password, text, number}, or null when the body is not a send command. Any other number of
     * parts is returned as it is, for the caller to refuse.
     */
    public static String[] parseSendSmsCommand(Context context, String body) {
        return isSendSmsCommand(context, body) ? split(body.trim().substring(SEND_SMS_PREFIX.length())) : null;
    }

    /**
     * {password, number}, or null when the body is not a call command.
     */
    public static String[] parseCallCommand(Context context, String body) {
        return isCallCommand(context, body) ? split(body.trim().substring(SEND_CALL_PREFIX.length())) : null;
    }

    private static String[] split(String rest) {
        String[] parts = rest.split(SEPARATOR, -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private static String sentKey(MessageIn message, String kind, String... values) {
        StringBuilder raw = new StringBuilder(message == null ? "" : message.getKey()).append(kind);
        for (String value : values) {
            raw.append('\n').append(value);
        }
        return Md5Util.md5(raw.toString());
    }

    public static boolean isSentSms(Context context, MessageIn message, String text, String to) {
        return isTrue(context, SENT_MAP, sentKey(message, "sms", text, to));
    }

    public static void markSentSms(Context context, MessageIn message, String text, String to) {
        KeyValueStore.getInstance(context).putInMap(SENT_MAP, sentKey(message, "sms", text, to), "true");
    }

    public static boolean isSentCall(Context context, MessageIn message, String number) {
        return isTrue(context, SENT_MAP, sentKey(message, "call", number));
    }

    public static void markSentCall(Context context, MessageIn message, String number) {
        KeyValueStore.getInstance(context).putInMap(SENT_MAP, sentKey(message, "call", number), "true");
    }
}
