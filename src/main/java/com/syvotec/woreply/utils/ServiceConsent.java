package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

/**
 * The two settings the background services run under: the master switch "autoswitch" and the
 * user's consent to a foreground service ("fgs_consent").
 */
public final class ServiceConsent {

    private ServiceConsent() {
    }

    /**
     * A missing value, or anything but "true" in any case, counts as off.
     */
    public static boolean isAutoSwitchOn(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("autoswitch");
        return value != null && Boolean.parseBoolean(value);
    }

    /**
     * Consent is asked once; until it is given this is false.
     */
    public static boolean isForegroundConsentGiven(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("fgs_consent");
        return value != null && Boolean.parseBoolean(value);
    }

    public static void setForegroundConsent(Context context, boolean given) {
        KeyValueStore.getInstance(context).putValue("fgs_consent", Boolean.toString(given));
    }
}
