/*
 * Stand-in for the phone's contacts (content://com.android.contacts), which Robolectric does not
 * have. The host registers it under the authority "com.android.contacts". It keeps contacts, their
 * data rows (phone numbers, e-mails, group memberships) and groups in SQLite, and answers the URIs
 * the app queries: phone_lookup, data, data/phones, data/emails, groups and contacts.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
                db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT)");
                // Every data row carries its contact's name and the aliases the contract gives data1
                // for the kind (number, address, group row id).
                db.execSQL("CREATE VIEW data AS SELECT d._id, d.contact_id, d.contact_id AS raw_contact_id,"
                        + " d.mimetype, d.data1, d.data1 AS number, d.data1 AS normalized_number,"
                        + " d.data1 AS address, d.data1 AS group_row_id, c.display_name, c.display_name AS name"
                        + " FROM data_rows d JOIN contacts c ON c._id = d.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        String second = path.size() > 1 ? path.get(1) : "";
        String table;
        String kind = null;
        switch (first) {
            case "phone_lookup":
                // The number is the last segment; match it with or without spaces and dashes.
                String number = uri.getLastPathSegment().replaceAll("[\\s-]", "");
                return db.query("data", projection, "mimetype=? AND REPLACE(REPLACE(number,' ',''),'-','')=?",
                        new String[]{PHONE, number}, null, null, sortOrder);
            case "groups":
                table = "groups";
                break;
            case "contacts":
                table = "contacts";
                break;
            default:
                table = "data";
                kind = "phones".equals(second) ? PHONE : "emails".equals(second) ? EMAIL : null;
        }
        String where = selection;
        String[] args = selectionArgs;
        if (kind != null) {
            where = "mimetype=?" + (selection == null ? "" : " AND (" + selection + ")");
            List<String> all = new java.util.ArrayList<>();
            all.add(kind);
            if (selectionArgs != null) {
                all.addAll(java.util.Arrays.asList(selectionArgs));
            }
            args = all.toArray(new String[0]);
        }
        return db.query(table, projection, where, args, null, null, sortOrder);
    }

    /** Adds a contact with one phone number, in the group of that title when one is given (made if new). */
    public long addContact(String name, String number, String group) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        long id = db.insert("contacts", null, c);
        ContentValues d = new ContentValues();
        d.put("contact_id", id);
        d.put("mimetype", PHONE);
        d.put("data1", number);
        db.insert("data_rows", null, d);
        if (group != null) {
            long groupId;
            try (Cursor g = db.query("groups", new String[]{"_id"}, "title=?", new String[]{group}, null, null, null)) {
                ContentValues t = new ContentValues();
                t.put("title", group);
                groupId = g.moveToFirst() ? g.getLong(0) : db.insert("groups", null, t);
            }
            ContentValues m = new ContentValues();
            m.put("contact_id", id);
            m.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            m.put("data1", groupId);
            db.insert("data_rows", null, m);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return id;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().isEmpty() ? "contacts" : uri.getPathSegments().get(0);
        long id = db.insert("data".equals(table) ? "data_rows" : table, null, values);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/contact";
    }
}
