/*
 * Thin wrappers that turn an event tag and an optional key/value pair into a properties map and
 * pass it to StubLogger; every entry point ends in trackEventWithParams, and none of them reads
 * the Context.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.StubLogger;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {
    public static void trackEvent(Context context, String tag) {
        HashMap<String, String> properties = new HashMap<>();
        trackEventWithParams(context, tag, properties);
    }

    public static void trackEventWithParam(Context context, String tag, String key, String value) {
        Map<String, String> properties = new HashMap<>();
        if (key != null) {
            // A null value is stored as an empty string, while a null key leaves the map empty.
            properties.put(key, value != null ? value : "");
        }
        trackEventWithParams(context, tag, properties);
    }

    public static void trackEventWithParams(Context context, String tag, Map params) {
        StubLogger.logInfoWithParams(tag, params);
    }
}
