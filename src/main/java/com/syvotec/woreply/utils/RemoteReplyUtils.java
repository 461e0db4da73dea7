package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;

/**
 * Remote reply: a message "sms_reply@@@password@@@number@@@text" (sent to the phone, or relayed
 * to it from the web side) makes the phone send text to number. Settings are kept in
 * "REMOTE_REPLY_SETTINGS_MAP", handled messages in "REMOTE_REPLY_STATE_MAP".
 */
public final class RemoteReplyUtils {
    private static final String SETTINGS_MAP = "REMOTE_REPLY_SETTINGS_MAP";
    private static final String STATE_MAP = "REMOTE_REPLY_STATE_MAP";
    private static final String SEPARATOR = "@@@";
    private static final String PREFIX = "sms_reply" + SEPARATOR;

    private RemoteReplyUtils() {
    }

    /**
     * The parts of a remote reply command. Only a matched result carries values.
     */
    public static class RemoteReplyResult {
        private final boolean matched;
        private final String password;
        private final String id;
        private final String content;

        RemoteReplyResult(boolean matched, String password, String id, String content) {
            this.matched = matched;
            this.password = password;
            this.id = id;
            this.content = content;
        }

        public boolean isMatched() {
            return matched;
        }

        public String getPassword() {
            return password;
        }

        /**
         * The number the reply goes to.
         */
        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }

    public static boolean isSwitchOn(Context context) {
        return Boolean.parseBoolean(KeyValueStore.getInstance(context).getFromMap(SETTINGS_MAP, "switch"));
    }

    public static String getPassword(Context context) {
        String password = KeyValueStore.getInstance(context).getFromMap(SETTINGS_MAP, "password");
        return password == null ? "" : password;
    }

    public static void saveSettings(Context context, String password, boolean on) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putInMap(SETTINGS_MAP, "password", password == null ? "" : password);
        store.putInMap(SETTINGS_MAP, "switch", String.valueOf(on));
    }

    public static boolean isMessageReplied(Context context, MessageIn message) {
        return message != null
                && Boolean.parseBoolean(KeyValueStore.getInstance(context).getFromMap(STATE_MAP, message.getKey()));
    }

    public static void markMessageReplied(Context context, MessageIn message) {
        if (message != null) {
            KeyValueStore.getInstance(context).putInMap(STATE_MAP, message.getKey(), "true");
        }
    }

    /**
     * Matches "sms_reply@@@password@@@number@@@text"; the text may itself hold the separator.
     * A body of another shape, or with an empty number or text, does not match.
     */
    public static RemoteReplyResult parseReply(Context context, String body) {
        if (body == null || !body.trim().startsWith(PREFIX)) {
            return new RemoteReplyResult(false, null, null, null);
        }
        String[] parts = body.trim().substring(PREFIX.length()).split(SEPARATOR, 3);
        if (parts.length != 3 || parts[1].trim().length() == 0 || parts[2].trim().length() == 0) {
            return new RemoteReplyResult(false, null, null, null);
        }
        return new RemoteReplyResult(true, parts[0].trim(), parts[1].trim(), parts[2].trim());
    }
}
