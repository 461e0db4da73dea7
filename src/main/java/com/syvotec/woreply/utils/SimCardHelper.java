package com.syvotec.woreply.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.SimcardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's active SIM cards and maps between slot indexes, subscription ids and the
 * labels that the rule editor shows ("carrier_subscriptionId", as AppStateUtils.getSimCardLabels
 * makes them).
 */
public final class SimCardHelper {

    private SimCardHelper() {
    }

    /**
     * The active SIM cards by slot index. Empty when none is active or READ_PHONE_STATE is not
     * granted.
     */
    public static Map<Integer, SimcardInfo> loadSimCards(Context context) {
        Map<Integer, SimcardInfo> cards = new HashMap<Integer, SimcardInfo>();
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = manager == null ? null : manager.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    SimcardInfo card = new SimcardInfo();
                    card.setmSimSlotIndex(info.getSimSlotIndex());
                    card.setmSubscriptionId(info.getSubscriptionId());
                    card.setmCarrierName(info.getCarrierName() == null ? "" : info.getCarrierName().toString());
                    card.setmCountryIso(info.getCountryIso());
                    card.setmIccId(info.getIccId());
                    card.setmNumber(info.getNumber());
                    cards.put(info.getSimSlotIndex(), card);
                }
            }
        } catch (SecurityException e) {
            AppLog.logDebug("sim cards not read: " + e.getMessage());
        }
        return cards;
    }

    /**
     * Reads the SIM cards into App.simCardMap.
     */
    public static void ensureSimCardsLoaded(Context context) {
        App.simCardMap = loadSimCards(context);
    }

    private static String label(SimcardInfo card) {
        return card.getmCarrierName() + "_" + card.getmSubscriptionId();
    }

    /**
     * The slot index of the card with this label, or -1 when no card has it.
     */
    public static int getSlotIndexForLabel(Context context, String label) {
        for (Map.Entry<Integer, SimcardInfo> entry : loadSimCards(context).entrySet()) {
            if (label(entry.getValue()).equals(label)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * The label of the card in the slot, given as text; "" when the slot is empty or the text is
     * not a number.
     */
    public static String getSimLabel(Context context, String slotIndex) {
        try {
            SimcardInfo card = loadSimCards(context).get(Integer.parseInt(slotIndex));
            return card == null ? "" : label(card);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The subscription id of the card in the slot, or -1 (the default SIM) when the slot is empty.
     */
    public static int getSubscriptionIdForSlot(Context context, int slotIndex) {
        SimcardInfo card = loadSimCards(context).get(slotIndex);
        return card == null ? -1 : card.getmSubscriptionId();
    }
}
