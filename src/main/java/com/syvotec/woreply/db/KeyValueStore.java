/*
 * Keeps string values under string keys in the SQLite table the_table (columns the_key and
 * the_value), and builds line logs, JSON maps and counters on top of that one table. getValue and
 * putValue are the base: putValue checks exists, inserts a new row, and falls back to updateValue
 * when the key is already there. getMap, putInMap, removeFromMap and increment read a whole JSON
 * map stored under one key, change it in memory, and write the whole map back through putValue.
 * Each database call takes a handle from DbManager and releases it in a finally block.
 */
package com.syvotec.woreply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStore {

    private static KeyValueStore instance;
    /**
     * Assigned by the private constructor, so every database method depends on getInstance having
     * first been called with a non-null Context.
     */
    private static DbManager dbHelper;
    private static Context appContext;

    private KeyValueStore() {
        dbHelper = DbManager.getInstance(appContext);
    }

    public static KeyValueStore getInstance(Context context) {
        if (context != null) {
            appContext = context;
            if (instance == null) {
                instance = new KeyValueStore();
            }
        }
        return instance;
    }

    /**
     * Runs a distinct query on the_key and reports whether any row came back; the value itself is
     * not read.
     */
    private boolean exists(String key) {
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            c = db.query(true, "the_table", new String[]{"the_value"}, "the_key=?", new String[]{key}, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                return true;
            }
        } finally {
            if (c != null) c.close();
            dbHelper.release();
        }
        return false;
    }

    /**
     * Overwrites both columns of the rows whose the_key matches. It returns false when the
     * database handle is null or no row matched, so it never creates a row.
     */
    private boolean updateValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("the_key", key);
        values.put("the_value", value);
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            if (db == null) {
                return false;
            }
            if (db.update("the_table", values, "the_key=?", new String[]{key}) > 0) {
                return true;
            }
            return false;
        } finally {
            values.clear();
            dbHelper.release();
        }
    }

    /**
     * Keeps a newline-separated log under the key and adds the new line after the existing text.
     * When the stored text already has maxLines or more lines, only the first line is dropped:
     * with maxLines 3, "a\nb\nc" plus "d" gives "b\nc\nd", while "a\nb" plus "d" gives "a\nb\nd".
     * An empty or missing value is replaced by the line alone.
     */
    public void appendLine(Context context, String key, String line, int maxLines) {
        String val = this.getValue(key);
        if (StringUtils.isEmpty(val)) {
            this.putValue(key, line);
        } else {
            String[] results = val.split("\\n");
            StringBuffer sb = new StringBuffer();
            if (results.length >= maxLines) {
                for(int i=1; i < results.length; i++) {
                    sb.append(results[i]).append("\n");
                }
            } else {
                sb.append(val).append("\n");
            }
            sb.append(line);
            val = sb.toString();
            this.putValue(key, val);
        }
    }

    /**
     * Stores an empty string instead of deleting the row, so getValue then returns "" and getMap
     * treats the key as holding no map.
     */
    public void clearValue(String key) {
        KeyValueStore kvs = KeyValueStore.getInstance(appContext);
        String cValue = "";
        kvs.putValue(key, cValue);
    }

    /**
     * Removes the row itself; true means at least one row was deleted.
     */
    public boolean deleteValue(String key) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            if (db.delete("the_table", "the_key=?", new String[]{key}) > 0)
                return true;
        } finally {
            dbHelper.release();
        }
        return false;
    }

    /**
     * Read-modify-write of the JSON map under key_col. When no map exists, an empty one is
     * written, so afterwards the key holds a serialized empty map.
     */
    public void removeFromMap(String key_col, String key) {
        Map<String, String> map = this.getMap(key_col);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        map.remove(key);
        String strMap = JsonUtils.toJsonStringMap(map);
        KeyValueStore kvs = KeyValueStore.getInstance(appContext);
        kvs.putValue(key_col, strMap);
    }

    /**
     * A missing entry counts as 0, so incr 1 stores "1", and an entry "5" with incr 2 becomes "7".
     * If the stored text is not a whole number, the method returns and leaves the map unchanged.
     */
    public void increment(String key_col, String key, int incr) {
        String versionsStr = this.getFromMap(key_col, key);
        if (versionsStr == null) {
            versionsStr = "0";
        }
        long vs;
        try {
            vs = Long.parseLong(versionsStr);
        } catch (NumberFormatException e) {
            return;
        }
        vs += incr;
        this.putInMap(key_col, key, String.valueOf(vs));
    }

    /**
     * Returns null both for a missing key and for an empty stored string; otherwise it returns
     * what JsonUtils.parseStringMap builds from the text.
     */
    public Map<String, String> getMap(String key) {
        String strMap = getValue(key);
        if (strMap == null || strMap.length() == 0) {
            return null;
        }
        Map<String, String> map = JsonUtils.parseStringMap(strMap);
        return map;
    }

    /**
     * Null when the map is absent or has no entry for key.
     */
    public String getFromMap(String key_col, String key) {
        Map<String, String> map = getMap(key_col);
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * Returns the value of the first matching row, or null when the key has no row.
     */
    public String getValue(String key) {
        String value = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            c = db.query(true, "the_table", new String[]{"the_value"},
                    "the_key=?", new String[]{key}, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                value = c.getString(0);
            }
        } finally {
            if (c != null) c.close();
            dbHelper.release();
        }
        return value;
    }

    /**
     * Loads the whole map, sets one entry, and rewrites the serialized map under key_col, so each
     * call costs a read plus a full write of that one value.
     */
    public void putInMap(String key_col, String key, String value) {
        Map<String, String> map = this.getMap(key_col);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        map.put(key, value);
        String strMap = JsonUtils.toJsonStringMap(map);
        KeyValueStore kvs = KeyValueStore.getInstance(appContext);
        kvs.putValue(key_col, strMap);
    }

    /**
     * Returns true when a row is inserted or an existing row is updated. An existing key goes
     * straight to updateValue. For a new key, a constraint failure on insert is logged and retried
     * as an update, and any other exception is printed and gives false.
     */
    public boolean putValue(String key, String value) {
        String tag = "WoReply2";
        boolean exists = this.exists(key);
        ContentValues values = new ContentValues();
        values.put("the_key", key);
        values.put("the_value", value);
        if (!exists) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            try {
                try {
                    long id = db.insertOrThrow("the_table", null, values);
                    // SQLiteDatabase.insertOrThrow throws on failure, so a constraint error reaches
                    // the update retry; any id of 0 or less ends in the final return false.
                    if (id > 0)
                        return true;
                } catch (SQLiteConstraintException cons) {
                    Log.e(tag, "got SQLiteConstraintException for " + key);
                    try {
                        return this.updateValue(key, value);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return false;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return false;
                }
            } finally {
                values.clear();
                dbHelper.release();
            }
        } else {
            return this.updateValue(key, value);
        }
        return false;
    }

}
