package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

/**
 * The PIN lock that EditLockSettingsActivity sets up: the switch "DB_LOCK_SWITCH" and, in the map
 * "DB_LOCK_SETTINGS_MAP", the PIN ("passwd") and where a forgotten PIN is sent ("email",
 * "phone").
 */
public final class LockSettings {

    private LockSettings() {
    }

    public static boolean isLockSwitchOn(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("DB_LOCK_SWITCH");
        return value != null && value.equals("true");
    }

    public static String getLockPassword(Context context) {
        return KeyValueStore.getInstance(context).getFromMap("DB_LOCK_SETTINGS_MAP", "passwd");
    }

    public static String getLockEmail(Context context) {
        return KeyValueStore.getInstance(context).getFromMap("DB_LOCK_SETTINGS_MAP", "email");
    }

    public static String getLockPhone(Context context) {
        return KeyValueStore.getInstance(context).getFromMap("DB_LOCK_SETTINGS_MAP", "phone");
    }

    /**
     * True only when a PIN is stored and the input equals it exactly.
     */
    public static boolean checkLockPassword(Context context, String input) {
        String password = getLockPassword(context);
        return password != null && password.length() > 0 && password.equals(input);
    }
}
