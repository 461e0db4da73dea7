/*
 * Reads the stored setting for replying to calls whose SIM slot is unknown. It gives true when
 * there is no context or no value, and gives false for any stored text other than "true" (case
 * ignored).
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

public final class SimUnknownPolicy {
    private SimUnknownPolicy() {
    }

    public static boolean isReplyWhenCallSimUnknown(Context context) {
        if (context == null) {
            return true;
        }
        String value = KeyValueStore.getInstance(context)
                .getFromMap("DB_REPLY_SETTINGS_MAP", "replyWhenCallSimUnknown");
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        return Boolean.parseBoolean(value);
    }
}
