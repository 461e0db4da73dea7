/*
 * Computes the MD5 digest of a string's bytes, taken in the platform default charset, and returns
 * it as 32 lowercase hex characters. If MD5 is unavailable, it logs the error and returns an empty
 * string.
 */
package com.syvotec.woreply.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String input) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so -1 becomes 255 and prints as "ff". A value such as 10
                // is padded to "0a" so every byte gives two characters.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("WoReply2", e.getMessage());
        }
        return md5;
    }
}
