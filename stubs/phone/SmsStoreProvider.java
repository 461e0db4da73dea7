/*
 * Stand-in for the phone's SMS store (content://sms), which Robolectric does not have. The host
 * registers it under the authority "sms". Just the columns the app reads and writes, kept in
 * SQLite; the folder paths (inbox, sent, ...) map to the message type as on a phone.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony;

import java.util.Arrays;
import java.util.List;

public class SmsStoreProvider extends ContentProvider {
    private static final List<String> FOLDERS = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, body TEXT, subject TEXT,"
                        + " service_center TEXT, protocol INTEGER DEFAULT 0, locked INTEGER DEFAULT 0,"
                        + " error_code INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The message type a folder path stands for (0: all), and the row id if the path ends with one. */
    private static int folderType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? 0 : Math.max(0, FOLDERS.indexOf(segments.get(0)));
    }

    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection, List<String> args) {
        StringBuilder sb = new StringBuilder("1");
        if (folderType(uri) > 0) {
            sb.append(" AND type=").append(folderType(uri));
        }
        if (rowId(uri) != null) {
            sb.append(" AND _id=?");
            args.add(0, rowId(uri));
        }
        if (selection != null && !selection.isEmpty()) {
            sb.append(" AND (").append(selection).append(")");
        }
        return sb.toString();
    }

    private static List<String> argList(String[] selectionArgs) {
        return new java.util.ArrayList<>(selectionArgs == null ? Arrays.<String>asList() : Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = argList(selectionArgs);
        String sql = where(uri, selection, args);
        Cursor c = db.query("sms", projection, sql, args.toArray(new String[0]), null, null,
                sortOrder == null ? "date DESC" : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * An app's write: only the default SMS app may write the store. The phone ignores another
     * app's write, as Android does, and answers with a row that is not there.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!getContext().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getContext()))) {
            return Uri.parse("content://sms/0");
        }
        return store(uri, values);
    }

    /** The phone's own write: what arrives, and what an app that is not the default SMS app sends. */
    public Uri store(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if (!v.containsKey("type")) {
            v.put("type", folderType(uri) == 0 ? 1 : folderType(uri));
        }
        if (!v.containsKey("date")) {
            v.put("date", System.currentTimeMillis());
        }
        if (!v.containsKey("thread_id")) {
            v.put("thread_id", threadId(v.getAsString("address")));
        }
        long id = db.insert("sms", null, v);
        Uri row = Uri.parse("content://sms/" + id);
        changed(row);
        return row;
    }

    /**
     * Tells the observers of the store. The URI always has a path ("content://sms/..."): Robolectric
     * matches observers by path prefix, so one registered on "content://sms/" would miss a change of
     * the bare "content://sms".
     */
    private void changed(Uri uri) {
        String path = uri.getPath();
        getContext().getContentResolver().notifyChange(path == null || path.isEmpty() ? Uri.parse("content://sms/") : uri, null);
    }

    /** One thread per address, numbered in order of first appearance. */
    private long threadId(String address) {
        try (Cursor c = db.rawQuery("SELECT thread_id FROM sms WHERE address=? LIMIT 1", new String[]{String.valueOf(address)})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        try (Cursor c = db.rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = argList(selectionArgs);
        int n = db.update("sms", values, where(uri, selection, args), args.toArray(new String[0]));
        changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = argList(selectionArgs);
        int n = db.delete("sms", where(uri, selection, args), args.toArray(new String[0]));
        changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }
}
