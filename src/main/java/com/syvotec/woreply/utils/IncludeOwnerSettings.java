/*
 * Persists one on/off switch in KeyValueStore as the string "true" or "false".
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;

public class IncludeOwnerSettings {

    public static boolean isIncludeOwner(Context context) {
        String includeOwner = KeyValueStore.getInstance(context).getValue("DB_FWD_INCLUDEOWNER_SWITCH");
        // A missing or empty value reads as false; Boolean.parseBoolean accepts "true" in any
        // letter case and treats any other text as false.
        return StringUtils.isNotEmpty(includeOwner) && Boolean.parseBoolean(includeOwner);
    }

    public static void setIncludeOwner(Context context, boolean includeOwner) {
        KeyValueStore.getInstance(context).putValue("DB_FWD_INCLUDEOWNER_SWITCH", String.valueOf(includeOwner));
    }
}
