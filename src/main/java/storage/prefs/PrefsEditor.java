/*
 * Static helpers over a private SharedPreferences file named by storeFileName. Writes go through
 * commit, so they finish before the method returns.
 */
package storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

abstract public class PrefsEditor {

    /**
     * A null value is ignored, so an existing entry is left as it was rather than cleared.
     */
    public static void putString(Context context, String storeFileName,
                                 String name, String value) {
        if (value == null) {
            return;
        }

        SharedPreferences setting = context.getSharedPreferences(
                storeFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        if (editor != null) {
            editor.putString(name, value);
            editor.commit();
        }
    }

    /**
     * All entries are written in one commit. Keys and values are cast to String, so a map holding
     * other types fails with ClassCastException, and a null map does nothing.
     */
    public static void putAll(Context context, String storeFileName,
                              Map content) {
        if (content == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(
                storeFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        if (editor != null) {

            for (Object key : content.keySet()) {
                editor.putString((String) key, (String) content.get(key));
            }
            editor.commit();
        }
    }

    /**
     * Returns defaultValue when the file has no entry under name.
     */
    public static String getString(Context context, String storeFileName,
                                    String name, String defaultValue) {
        SharedPreferences setting = context.getSharedPreferences(
                storeFileName, Context.MODE_PRIVATE);

        return setting.getString(name, defaultValue);
    }
}
