package com.syvotec.woreply.intake;

import android.content.Context;

import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;

import java.util.List;

import app.intake.IntakePayload;
import app.intake.MessageMapper;

/**
 * Recovery for the intake queue: replays queued payloads that are still NEW or
 * DISPATCHED. An entry is re-dispatched only when MSG_PROCESSED_MAP does not
 * show its message as processed.
 */
public final class IntakeRecovery {
    private IntakeRecovery() {
    }

    /**
     * Runs on a daemon thread that does not keep the process alive. Any failure is logged and
     * dropped.
     */
    public static void startRecovery(Context context) {
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int recovered = recoverPending(appContext);
                    if (recovered > 0) {
                        AppLog.logRemoteIfEnabled(appContext, "intake recovered " + recovered + " message(s)");
                    }
                } catch (Throwable t) {
                    AppLog.logException("intake recovery failed", t);
                }
            }
        }, "intake-recovery");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns only the count of successful re-dispatches. Rows moved to DONE, DUPLICATE or ERROR
     * are not counted.
     */
    static int recoverPending(Context context) {
        IntakeDatabase db = IntakeDatabase.getInstance(context);
        long now = System.currentTimeMillis();
        // Prunes finished rows older than the retention window first. NEW and DISPATCHED rows are
        // never deleted here.
        db.deleteFinished(now - IntakeDatabase.RETENTION_MS);
        // Only entries older than the grace window are replayed.
        long dueBefore = now - IntakeDatabase.RECOVERY_GRACE_MS;
        int delivered = 0;
        List<IntakeDatabase.QueuedEvent> due = db.findDue(dueBefore);
        for (IntakeDatabase.QueuedEvent event : due) {
            IntakePayload payload;
            try {
                payload = IntakePayload.parse(event.payload);
            } catch (IntakeRejected rejected) {
                // An unparsable payload can never succeed, so ERROR takes it out of the due set.
                db.updateState(event.eventId, IntakeDatabase.STATE_ERROR);
                continue;
            }
            MessageIn msgIn = MessageMapper.toMessageIn(payload);
            // Already processed according to the ledger: nothing to replay.
            if (MessageClaims.isProcessed(context, msgIn.getKey())) {
                db.updateState(event.eventId, IntakeDatabase.STATE_DONE);
                continue;
            }
            // Clears a leftover processing mark, for instance from a dispatch cut off when the
            // process died. Without this the claim below would keep returning ALREADY_PROCESSING
            // for that key. A mark of a live claim in this process stays.
            MessageClaims.releaseLeftover(context, msgIn.getKey());
            IntakeClaimDecider.Result result = MessageClaims.claim(context, msgIn, false);
            if (!IntakeClaimDecider.isAcquired(result)) {
                db.updateState(event.eventId, IntakeDatabase.STATE_DUPLICATE);
                continue;
            }
            try {
                MessageMapper.deliverMessage(context, msgIn);
                // Stays DISPATCHED, so every later run replays it until the ledger shows the
                // message processed.
                db.markDispatched(event.eventId, System.currentTimeMillis());
                delivered++;
            } catch (Throwable t) {
                MessageClaims.releaseProcessing(context, msgIn.getKey());
                db.markError(event.eventId, String.valueOf(t.getMessage()));
                AppLog.logException("intake recovery dispatch failed", t);
            }
        }
        return delivered;
    }
}
