package com.syvotec.woreply.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.FwdNotifSettings;

/**
 * Reads and writes the notification-forwarding settings as one JSON value under
 * "DB_NOTIF_FWD_SETTINGS".
 */
public class NotifSettingsStore {

    private static final Gson gson = new Gson();

    private NotifSettingsStore() {
    }

    /**
     * Returns null when nothing has been saved yet.
     */
    public static FwdNotifSettings getNotifSettings(Context context) {
        String json = KeyValueStore.getInstance(context).getValue("DB_NOTIF_FWD_SETTINGS");
        if (StringUtils.isNotEmpty(json)) {
            return gson.fromJson(json, FwdNotifSettings.class);
        }
        return null;
    }

    /**
     * Replaces the stored settings with these.
     */
    public static void saveNotifSettings(Context context, FwdNotifSettings settings) {
        KeyValueStore.getInstance(context).putValue("DB_NOTIF_FWD_SETTINGS", gson.toJson(settings));
    }
}
