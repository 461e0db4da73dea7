/*
 * Keeps every ingested payload in a SQLite queue keyed by event id, plus a key/value table for
 * settings and the last error. Rows start as NEW and are moved by the update methods to
 * DISPATCHED, DONE, DUPLICATE or ERROR. findDue and countPending read only NEW and DISPATCHED
 * rows, while deleteFinished removes only old rows in the other three states. One instance per
 * process is shared through getInstance, and each method opens the database through the helper on
 * demand.
 */
package com.syvotec.woreply.intake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Intake queue (sms_intake.sqlite) plus a small key/value config table.
 * Queue states: NEW, DISPATCHED, DONE, DUPLICATE, ERROR.
 */
public class IntakeDatabase extends SQLiteOpenHelper {
    /**
     * States are stored as plain text and matched by exact string in the queries below, so a
     * renamed value would no longer match rows already stored.
     */
    public static final String STATE_NEW = "NEW";
    public static final String STATE_DISPATCHED = "DISPATCHED";
    public static final String STATE_DONE = "DONE";
    public static final String STATE_DUPLICATE = "DUPLICATE";
    public static final String STATE_ERROR = "ERROR";

    // Recovery only replays NEW/DISPATCHED entries older than this.
    public static final long RECOVERY_GRACE_MS = 2 * 60 * 1000L;
    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. Starting with 7L keeps the whole
     * product in long arithmetic.
     */
    public static final long RETENTION_MS = 7L * 24 * 60 * 60 * 1000L;

    private static final int VERSION = 1;
    /**
     * volatile, so a thread that sees a non-null reference outside the lock also sees a fully
     * constructed helper.
     */
    private static volatile IntakeDatabase sInstance;

    public static final class QueuedEvent {
        public final String eventId;
        public final String payload;
        public final String state;
        public final long createdAt;

        QueuedEvent(String eventId, String payload, String state, long createdAt) {
            this.eventId = eventId;
            this.payload = payload;
            this.state = state;
            this.createdAt = createdAt;
        }
    }

    public static IntakeDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IntakeDatabase.class) {
                if (sInstance == null) {
                    // Keeping the application context stops the shared singleton from holding on
                    // to a shorter-lived Activity or Service context.
                    sInstance = new IntakeDatabase(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private IntakeDatabase(Context context) {
        super(context, "sms_intake.sqlite", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE intake_queue ("
                + "event_id TEXT PRIMARY KEY,"
                + "payload TEXT NOT NULL,"
                + "state TEXT NOT NULL,"
                + "created_at INTEGER NOT NULL,"
                + "dispatched_at INTEGER NOT NULL DEFAULT 0,"
                + "last_error TEXT)");
        db.execSQL("CREATE TABLE intake_config (k TEXT PRIMARY KEY,v TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, discarding queued events and config instead of
        // migrating them.
        db.execSQL("DROP TABLE IF EXISTS intake_queue");
        db.execSQL("DROP TABLE IF EXISTS intake_config");
        onCreate(db);
    }

    /** @return true when newly inserted; false when the event id is already queued or the insert failed. */
    public boolean enqueue(String eventId, String payloadJson, long now) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("payload", payloadJson);
        values.put("state", STATE_NEW);
        values.put("created_at", now);
        // CONFLICT_IGNORE makes a repeated event id return -1 instead of throwing, and the
        // existing row's payload, state and time stay unchanged.
        return getWritableDatabase().insertWithOnConflict(
                "intake_queue", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public String getState(String eventId) {
        Cursor cursor = getReadableDatabase().query("intake_queue", new String[]{"state"},
                "event_id=?", new String[]{eventId}, null, null, null);
        try {
            // null means no row exists for that event id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void markDispatched(String eventId, long now) {
        ContentValues values = new ContentValues();
        values.put("state", STATE_DISPATCHED);
        // dispatched_at is written only here; rows never dispatched keep the column default of 0.
        values.put("dispatched_at", now);
        getWritableDatabase().update("intake_queue", values, "event_id=?", new String[]{eventId});
    }

    public void markError(String eventId, String error) {
        ContentValues values = new ContentValues();
        values.put("state", STATE_ERROR);
        values.put("last_error", error);
        getWritableDatabase().update("intake_queue", values, "event_id=?", new String[]{eventId});
        // The text is also stored in config as last_error, where each later error overwrites it,
        // so it survives after the row is deleted.
        putConfig("last_error", error);
    }

    public void updateState(String eventId, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Updating an unknown event id changes nothing and raises no error.
        getWritableDatabase().update("intake_queue", values, "event_id=?", new String[]{eventId});
    }

    public List<QueuedEvent> findDue(long createdBefore) {
        List<QueuedEvent> result = new ArrayList<QueuedEvent>();
        Cursor cursor = getReadableDatabase().query("intake_queue",
                new String[]{"event_id", "payload", "state", "created_at"},
                "state IN (?,?) AND created_at<=?",
                new String[]{STATE_NEW, STATE_DISPATCHED, String.valueOf(createdBefore)},
                null, null, "created_at ASC");
        try {
            while (cursor.moveToNext()) {
                result.add(new QueuedEvent(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public int countPending() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM intake_queue WHERE state IN (?,?)",
                new String[]{STATE_NEW, STATE_DISPATCHED});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteFinished(long createdBefore) {
        // Here the bound is strict, and NEW or DISPATCHED rows are never removed, however old they
        // are.
        getWritableDatabase().delete("intake_queue",
                "state IN (?,?,?) AND created_at<?",
                new String[]{STATE_DONE, STATE_DUPLICATE, STATE_ERROR, String.valueOf(createdBefore)});
    }

    public void putConfig(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        // CONFLICT_REPLACE overwrites an existing key, so each key holds only its latest value.
        getWritableDatabase().insertWithOnConflict("intake_config", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getConfig(String key) {
        Cursor cursor = getReadableDatabase().query("intake_config", new String[]{"v"},
                "k=?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
