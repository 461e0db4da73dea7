/*
 * Reads and writes the email-reply options, which are kept as strings in the DB_REPLY_SETTINGS_MAP
 * entry of KeyValueStore.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

public final class EmailReplySettings {

    public static String getReplyEmail(Context context) {
        return KeyValueStore.getInstance(context)
                .getFromMap("DB_REPLY_SETTINGS_MAP", "replyEmail");
    }

    public static boolean isReplyToEmailEnabled(Context context) {
        String enabled = KeyValueStore.getInstance(context)
                .getFromMap("DB_REPLY_SETTINGS_MAP", "isSetReplyToEmail");
        // A missing value, or anything other than "true" in any letter case, reads as disabled,
        // and the same rule holds in isReplyEmailEnabled.
        return enabled != null && Boolean.parseBoolean(enabled);
    }

    public static boolean isReplyEmailEnabled(Context context) {
        String enabled = KeyValueStore.getInstance(context)
                .getFromMap("DB_REPLY_SETTINGS_MAP", "isSetReplyEmail");
        return enabled != null && Boolean.parseBoolean(enabled);
    }

    /** 保存「回复到邮箱」开关状态 */
    public static void setReplyToEmailEnabled(Context context, boolean enabled) {
        // Stores the flag as "true" or "false" so that isReplyToEmailEnabled can parse it back.
        KeyValueStore.getInstance(context).putInMap(
                "DB_REPLY_SETTINGS_MAP", "isSetReplyToEmail", String.valueOf(enabled));
    }
}
