package com.syvotec.woreply.utils;

/**
 * Picks what the main screen's service banner says.
 */
public final class ReplyModeSelector {

    private ReplyModeSelector() {
    }

    /**
     * 0 when the services run in the foreground (nothing to show); 1 when consent is given but
     * the master switch is off (auto-reply paused); 2 when the foreground-service consent is
     * missing, so the service cannot run.
     */
    public static int select(boolean allowConfirmDialog, boolean foreground, boolean useFgs) {
        if (foreground) {
            return 0;
        }
        if (allowConfirmDialog && useFgs) {
            return 1;
        }
        return 2;
    }
}
