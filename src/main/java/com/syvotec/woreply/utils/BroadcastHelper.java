package com.syvotec.woreply.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts. Every receiver in the app checks for an extra whose key is the action,
 * so each broadcast carries one.
 */
public final class BroadcastHelper {

    private BroadcastHelper() {
    }

    /**
     * The extra holds the action itself.
     */
    public static void sendBroadcast(Context context, String action) {
        sendBroadcastWithExtra(context, action, action);
    }

    public static void sendBroadcastWithExtra(Context context, String action, String text) {
        Intent intent = new Intent(action);
        intent.putExtra(action, text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Tells the background service that connectivity changed, so it checks for unforwarded
     * messages again.
     */
    public static void sendNetworkChangedBroadcast(Context context) {
        sendBroadcast(context, "com.syvotec.wozhuan3.NET_CHANGED");
    }
}
