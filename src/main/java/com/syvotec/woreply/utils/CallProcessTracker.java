package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncomingCall;

/**
 * Records incoming calls whose handling has finished, in the KeyValueStore map
 * "CALL_PROCESSED_MAP" keyed by IncomingCall.getKey(), as MessageTracker does for messages.
 */
public final class CallProcessTracker {

    private CallProcessTracker() {
    }

    public static void markCallProcessed(Context context, IncomingCall call) {
        if (context == null || call == null) {
            return;
        }
        KeyValueStore.getInstance(context).putInMap("CALL_PROCESSED_MAP", call.getKey(), "true");
        AppLog.logDebug("call " + call.getKey() + " marked processed");
    }
}
