/*
 * Stores strings encrypted with CipherUtils under a key in a SharedPreferences file through
 * PrefsEditor, and decrypts them on read. Both methods lock on the class object, so reads and
 * writes within this process do not interleave.
 */
package storage.prefs;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import crypto.CipherUtils;

import java.util.HashMap;
import java.util.Map;

public class SecurePrefs {

    /**
     * Returns null for a null context, an empty file name or key, a missing or empty stored value,
     * or any failure while decrypting.
     */
    public static String readSecureString(Context context,
                                          String storeFileName, String storeKey) {

        synchronized (SecurePrefs.class) {
            if (context == null
                    || StringUtils.isEmpty(storeFileName)
                    || StringUtils.isEmpty(storeKey)) {
                return null;
            }

            try {
                String info = PrefsEditor.getString(context, storeFileName,
                        storeKey, "");
                if (!StringUtils.isEmpty(info)) {
                    info = CipherUtils.decrypt(CipherUtils.getKey(),info);
                    return info;
                }
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Invalid arguments and any encryption or storage failure end the call silently, with no
     * exception reaching the caller.
     */
    public static void writeSecureString(Context context, String storeFileName,
                                         String storeKey, String storeContent) {

        synchronized (SecurePrefs.class) {
            if (StringUtils.isEmpty(storeFileName)
                    || StringUtils.isEmpty(storeKey) || context == null) {
                return;
            }

            try {
                storeContent = CipherUtils.encrypt(CipherUtils.getKey(),storeContent);
                Map content = new HashMap();
                content.put(storeKey, storeContent);
                PrefsEditor.putAll(context, storeFileName, content);
            } catch (Throwable e) {
            }
        }
    }
}
