/*
 * Offers SMS intake to other apps only through ContentProvider.call; the query, insert, delete and
 * update entry points throw. Each call first runs CallerVerifier and throws SecurityException on
 * denial, then branches on the method name to ping, stats, configure or ingest. ingest parses the
 * payload, records it in IntakeDatabase and claims the message through MessageClaims so it is
 * processed once. It then hands the message to MessageMapper for delivery and updates the queue
 * row for each outcome. Replies are Bundles with ok and version, plus reason and message on
 * errors.
 */
package com.syvotec.woreply.intake;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.syvotec.woreply.domain.MessageIn;

import app.intake.IntakePayload;
import app.intake.MessageMapper;

/**
 * Intake provider for SMS payloads handed over by trusted clients.
 * Only call() is supported; every caller is checked by CallerVerifier first.
 * ingest() queues the payload, claims the message, dispatches it and marks
 * the queue entry DISPATCHED.
 */
public class SmsIntakeProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("intake provider only supports call()");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("intake provider only supports call()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("intake provider only supports call()");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("intake provider only supports call()");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (context == null) {
            return errorBundle("INTERNAL", "no context");
        }
        // Verification runs before the method name is examined, so a rejected caller gets the
        // exception even for an unknown method.
        CallerPolicy.Decision decision = CallerVerifier.verifyCaller(context);
        if (!decision.allowed) {
            Log.w("SmsIntake", "rejected caller: " + decision.reason);
            throw new SecurityException("intake caller rejected: " + decision.reason);
        }
        if (method == null) {
            // A null method becomes an empty name, which matches none of the branches and yields
            // the BAD_REQUEST reply.
            method = "";
        }
        try {
            if ("ping".equals(method)) {
                return ping(context);
            }
            if ("stats".equals(method)) {
                return stats(context);
            }
            if ("configure".equals(method)) {
                return applyConfig(context, extras);
            }
            if ("ingest".equals(method)) {
                return ingest(context, extras);
            }
            return errorBundle("BAD_REQUEST", "unknown method " + method);
        } catch (SecurityException e) {
            // Rethrown explicitly, because the Throwable handler below would otherwise turn it
            // into an INTERNAL error bundle.
            throw e;
        } catch (Throwable t) {
            Log.w("SmsIntake", "call " + method + " failed", t);
            return errorBundle("INTERNAL", String.valueOf(t.getMessage()));
        }
    }

    private Bundle ingest(Context context, Bundle extras) {
        String json = extras == null ? null : extras.getString("payload");
        IntakePayload payload;
        try {
            payload = IntakePayload.parse(json);
        } catch (IntakeRejected rejected) {
            Log.w("SmsIntake", "ingest rejected: " + rejected.getReason() + " " + rejected.getMessage());
            // The rejection's own code becomes the reply's reason, so callers see the parser's
            // error codes directly.
            return errorBundle(rejected.getReason(), rejected.getMessage());
        }
        IntakeDatabase db = IntakeDatabase.getInstance(context);
        long now = System.currentTimeMillis();
        // Queue the payload first; an already queued event that was finished
        // is reported as a duplicate.
        if (!db.enqueue(payload.eventId, payload.toJson(), now)) {
            String prior = db.getState(payload.eventId);
            // Only these states end the call here. A prior NEW or ERROR state, or null because the
            // insert itself failed, falls through, and the message is claimed and delivered again
            // while the stored row keeps its first payload.
            if ("DONE".equals(prior) || "DUPLICATE".equals(prior) || "DISPATCHED".equals(prior)) {
                Bundle dup = okBundle();
                dup.putBoolean("duplicate", true);
                dup.putString("intakeId", payload.eventId);
                return dup;
            }
        }
        MessageIn message = MessageMapper.toMessageIn(payload);
        // With held=false the claim succeeds only when the message is neither processed nor
        // already being processed. This also catches the same message arriving under a different
        // event id.
        IntakeClaimDecider.Result claimed = MessageClaims.claim(context, message, false);
        if (!IntakeClaimDecider.isAcquired(claimed)) {
            db.updateState(payload.eventId, IntakeDatabase.STATE_DUPLICATE);
            Bundle dup = okBundle();
            dup.putBoolean("duplicate", true);
            dup.putString("intakeId", payload.eventId);
            return dup;
        }
        try {
            MessageMapper.deliverMessage(context, message);
            // The recorded dispatch time is the one taken before delivery, not after it.
            db.markDispatched(payload.eventId, now);
        } catch (Throwable t) {
            // Releasing the processing mark lets a later ingest or recovery claim this message
            // again. Without it the key would keep answering ALREADY_PROCESSING.
            MessageClaims.releaseProcessing(context, message.getKey());
            db.markError(payload.eventId, String.valueOf(t.getMessage()));
            Log.w("SmsIntake", "dispatch failed eventId=" + payload.eventId, t);
            return errorBundle("INTERNAL", String.valueOf(t.getMessage()));
        }
        Bundle success = okBundle();
        success.putBoolean("duplicate", false);
        success.putString("intakeId", payload.eventId);
        return success;
    }

    private Bundle stats(Context context) {
        IntakeDatabase db = IntakeDatabase.getInstance(context);
        Bundle b = okBundle();
        // okBundle already sets version 1; this writes the same value again.
        b.putInt("version", 1);
        b.putInt("pending", db.countPending());
        b.putBoolean("delegateMode", isDelegateMode(db));
        b.putString("lastError", db.getConfig("last_error"));
        return b;
    }

    private Bundle ping(Context context) {
        IntakeDatabase db = IntakeDatabase.getInstance(context);
        Bundle b = okBundle();
        b.putInt("version", 1);
        b.putBoolean("delegateMode", isDelegateMode(db));
        b.putInt("pending", db.countPending());
        return b;
    }

    private Bundle applyConfig(Context context, Bundle extras) {
        IntakeDatabase db = IntakeDatabase.getInstance(context);
        if (extras != null) {
            if (extras.containsKey("delegateMode")) {
                // Only keys present in extras are written. A delegateMode value that is not a
                // boolean reads as false.
                db.putConfig("delegate_mode", String.valueOf(extras.getBoolean("delegateMode")));
            }
            if (extras.containsKey("heartbeatAt")) {
                db.putConfig("heartbeat_at", String.valueOf(extras.getLong("heartbeatAt")));
            }
        }
        Bundle b = okBundle();
        // The reply reports the stored delegate mode after any update, whether or not this call
        // changed it.
        b.putBoolean("delegateMode", isDelegateMode(db));
        return b;
    }

    private boolean isDelegateMode(IntakeDatabase db) {
        // A missing key gives null, which parseBoolean reads as false.
        return Boolean.parseBoolean(db.getConfig("delegate_mode"));
    }

    private Bundle okBundle() {
        Bundle b = new Bundle();
        b.putBoolean("ok", true);
        b.putInt("version", 1);
        return b;
    }

    private Bundle errorBundle(String reason, String message) {
        Bundle b = new Bundle();
        b.putBoolean("ok", false);
        b.putString("reason", reason);
        b.putString("message", message);
        b.putInt("version", 1);
        return b;
    }
}
