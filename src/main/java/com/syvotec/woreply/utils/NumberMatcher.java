package com.syvotec.woreply.utils;

/**
 * Matching of the SIM slot a rule is limited to against the slot an incoming object came in on.
 */
public final class NumberMatcher {

    private NumberMatcher() {
    }

    /**
     * ruleSlotIndex is the rule's stored slot ("0", "1"); one that names no slot (empty, "-1", not
     * a number) limits nothing and matches. An incoming slot below 0 is unknown and matches only
     * when matchWhenUnknown is set.
     */
    public static boolean matchesSlot(String ruleSlotIndex, int incomingSlotIndex, boolean matchWhenUnknown) {
        int ruleSlot;
        try {
            ruleSlot = Integer.parseInt(ruleSlotIndex == null ? "" : ruleSlotIndex.trim());
        } catch (NumberFormatException e) {
            return true;
        }
        if (ruleSlot < 0) {
            return true;
        }
        if (incomingSlotIndex < 0) {
            return matchWhenUnknown;
        }
        return ruleSlot == incomingSlotIndex;
    }
}
