package com.syvotec.woreply.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.Collections;
import java.util.List;

/**
 * Finds the SIM slot (0 for the first) that a call log entry came in on, from its phone account
 * id or its subscription id. -1 means unknown.
 */
public final class SimSlotResolver {

    private SimSlotResolver() {
    }

    private static List<SubscriptionInfo> activeSubscriptions(Context context) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> list = sm == null ? null : sm.getActiveSubscriptionInfoList();
            return list == null ? Collections.<SubscriptionInfo>emptyList() : list;
        } catch (SecurityException e) {
            AppLog.logRemoteIfEnabled(context, "no permission to read subscriptions:" + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * The phone account id of a SIM call is its subscription id on most phones and its ICCID on
     * others; both are tried.
     */
    public static int getSimSlotIndex(Context context, String phoneAccountId) {
        if (context == null || phoneAccountId == null || phoneAccountId.trim().length() == 0) {
            return -1;
        }
        String id = phoneAccountId.trim();
        List<SubscriptionInfo> subs = activeSubscriptions(context);
        for (SubscriptionInfo info : subs) {
            if (id.equals(String.valueOf(info.getSubscriptionId()))) {
                return info.getSimSlotIndex();
            }
        }
        for (SubscriptionInfo info : subs) {
            if (info.getIccId() != null && info.getIccId().length() > 0
                    && (id.equals(info.getIccId()) || id.startsWith(info.getIccId()) || info.getIccId().startsWith(id))) {
                return info.getSimSlotIndex();
            }
        }
        return -1;
    }

    public static int getSimSlotIndexBySubId(Context context, int subId) {
        if (context == null || subId < 0) {
            return -1;
        }
        for (SubscriptionInfo info : activeSubscriptions(context)) {
            if (info.getSubscriptionId() == subId) {
                return info.getSimSlotIndex();
            }
        }
        return -1;
    }
}
