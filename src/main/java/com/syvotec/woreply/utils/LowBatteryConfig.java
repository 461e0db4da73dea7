package com.syvotec.woreply.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;

/**
 * Reads and writes the forward targets of the low-battery alert. They are kept as JSON under
 * "DB_LOW_BATTERY_FWD_TARGETS", the key that backup and restore use.
 */
public class LowBatteryConfig {

    private static final Gson gson = new Gson();

    private LowBatteryConfig() {
    }

    /**
     * Returns null when nothing, or an empty string, is stored.
     */
    public static IncludeTargetsBean getLowBatteryTargets(Context context) {
        String json = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_FWD_TARGETS");
        if (StringUtils.isNotEmpty(json)) {
            return gson.fromJson(json, IncludeTargetsBean.class);
        }
        return null;
    }

    public static void setLowBatteryTargets(Context context, IncludeTargetsBean targets) {
        KeyValueStore.getInstance(context).putValue("DB_LOW_BATTERY_FWD_TARGETS", gson.toJson(targets));
    }
}
