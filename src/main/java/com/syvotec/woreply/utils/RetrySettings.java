/*
 * Stores retry settings as strings in one KeyValueStore map and reads them back with defaults: an
 * on/off switch, an interval and a check period in minutes.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

public class RetrySettings {

    /**
     * A missing or non-numeric value gives 0, so "15" reads as 15 and "abc" reads as 0.
     */
    public static int getCheckMins(Context context) {
        int checkMins = 0;
        String checkMinsStr = KeyValueStore.getInstance(context).getFromMap("RETRY_SETTINGS_MAP", "checkMins");
        if (checkMinsStr != null) {
            try {
                checkMins = Integer.parseInt(checkMinsStr);
            } catch (Exception e) {
            }
        }
        return checkMins;
    }

    /**
     * Same rules as getCheckMins: an absent or unparsable value reads as 0.
     */
    public static int getInterval(Context context) {
        String intervalStr = KeyValueStore.getInstance(context).getFromMap("RETRY_SETTINGS_MAP", "interval");
        int interval = 0;
        if (intervalStr != null) {
            try {
                interval = Integer.parseInt(intervalStr);
            } catch (Exception e) {

            }
        }
        return interval;
    }


    public static boolean isSwitchOn(Context context) {
        String checkBool = KeyValueStore.getInstance(context).getFromMap("RETRY_SETTINGS_MAP", "switch");
        // saveSettings writes String.valueOf(checked), which is "true" or "false" and matches this
        // exact comparison.
        return checkBool != null && checkBool.equals("true");
    }

    /**
     * Values are stored exactly as given, without checks, so a non-numeric interval saved here
     * later reads back as 0.
     */
    public static void saveSettings(Context context, boolean checked, String intervalToSave, String checkMinsToSave) {
        KeyValueStore.getInstance(context).putInMap("RETRY_SETTINGS_MAP", "switch", String.valueOf(checked));
        KeyValueStore.getInstance(context).putInMap("RETRY_SETTINGS_MAP", "interval", intervalToSave);
        KeyValueStore.getInstance(context).putInMap("RETRY_SETTINGS_MAP", "checkMins", checkMinsToSave);
    }

    public static void reset(Context context) {
    }
}
