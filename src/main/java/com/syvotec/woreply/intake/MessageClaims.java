package com.syvotec.woreply.intake;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;

import java.util.HashSet;
import java.util.Set;

/**
 * MSG_PROCESSED_MAP / MSG_PROCESSING_MAP claim bookkeeping, guarded by a
 * single shared lock.
 */
public final class MessageClaims {
    /**
     * Serializes the read-then-mark in claim and the removal in releaseProcessing within this
     * process.
     */
    public static final Object LOCK = new Object();
    /** Keys claimed in this process; a processing mark of any other key was left by an earlier one. */
    private static final Set<String> CLAIMED_HERE = new HashSet<>();

    private MessageClaims() {
    }

    /**
     * Reads without LOCK. A missing entry parses as false.
     */
    public static boolean isProcessed(Context context, String messageKey) {
        KeyValueStore store = KeyValueStore.getInstance(context.getApplicationContext());
        return Boolean.parseBoolean(store.getFromMap("MSG_PROCESSED_MAP", messageKey));
    }

    public static void releaseProcessing(Context context, String messageKey) {
        if (messageKey == null) {
            return;
        }
        synchronized (LOCK) {
            KeyValueStore store = KeyValueStore.getInstance(context.getApplicationContext());
            store.removeFromMap("MSG_PROCESSING_MAP", messageKey);
        }
    }

    /** Releases a processing mark that an earlier process left; a claim made in this process stays. */
    public static void releaseLeftover(Context context, String messageKey) {
        synchronized (LOCK) {
            if (!CLAIMED_HERE.contains(messageKey)) {
                releaseProcessing(context, messageKey);
            }
        }
    }

    /** Atomically claim a message for processing based on processed/processing state. */
    public static IntakeClaimDecider.Result claim(Context context, MessageIn msgIn, boolean held) {
        // A null message is reported as ALREADY_PROCESSED, so callers see it as not acquired.
        if (msgIn == null) {
            return IntakeClaimDecider.Result.ALREADY_PROCESSED;
        }
        String messageKey = msgIn.getKey();
        Context appContext = context.getApplicationContext();
        IntakeClaimDecider.Result result;
        // Both reads and the write sit under one lock, so two callers cannot both see
        // processing=false and both acquire.
        synchronized (LOCK) {
            KeyValueStore store = KeyValueStore.getInstance(appContext);
            boolean processed = Boolean.parseBoolean(store.getFromMap("MSG_PROCESSED_MAP", messageKey));
            boolean processing = Boolean.parseBoolean(store.getFromMap("MSG_PROCESSING_MAP", messageKey));
            result = IntakeClaimDecider.decide(processed, processing, held);
            // Only a fresh ACQUIRED writes the mark. ACQUIRED_ALREADY_HELD relies on the caller's
            // existing mark.
            if (result == IntakeClaimDecider.Result.ACQUIRED) {
                store.putInMap("MSG_PROCESSING_MAP", messageKey, "true");
                CLAIMED_HERE.add(messageKey);
            }
            if (!IntakeClaimDecider.isAcquired(result)) {
                AppLog.logRemoteIfEnabled(appContext, "intake claim rejected key=" + messageKey + " result=" + result);
            }
        }
        return result;
    }
}
