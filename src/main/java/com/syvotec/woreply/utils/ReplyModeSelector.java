package com.syvotec.woreply.utils;

/**
 * Picks what the main screen's service banner says.
 */
public final class ReplyModeSelector {

    private ReplyModeSelector() {
    }

    /**
     * 0 when the services run in the foreground (nothing to show); 1 when the foreground-service
     * consent is missing; 2 when consent is given but the master switch is off.
     */
    public static int select(boolean allowConfirmDialog, boolean foreground, boolean useFgs) {
        if (foreground) {
            return 0;
        }
        if (!allowConfirmDialog || !useFgs) {
            return 1;
        }
        return 2;
    }
}
