/*
 * Decides whether a rule type can apply to an incoming object type, so callers can skip full rule
 * matching when no enabled rule could fit.
 */
package com.syvotec.woreply.utils;

import java.util.List;

public final class RuleTypeUtils {
    private RuleTypeUtils() {
    }

    // object types: 0 unknown, 1 message, 2 call; rule type 3 takes messages only, 2 and 4 calls only
    public static boolean isTypeApplicable(int ruleType, int objectType) {
        // An unknown object type fits every rule type.
        if (objectType == 0) {
            return true;
        }
        switch (ruleType) {
            case 3:
                return objectType == 1;
            case 2:
            case 4:
                return objectType == 2;
            // Type 1 and any unlisted type fit every object.
            default:
                return true;
        }
    }

    /**
     * A null or empty list and null entries never match. For example, [3] with a call (2) gives
     * false, and [3, 1] with a call gives true.
     */
    public static boolean containsApplicableType(List<Integer> ruleTypes, int objectType) {
        if (ruleTypes == null || ruleTypes.isEmpty()) {
            return false;
        }
        for (Integer ruleType : ruleTypes) {
            if (ruleType != null && isTypeApplicable(ruleType, objectType)) {
                return true;
            }
        }
        return false;
    }
}
