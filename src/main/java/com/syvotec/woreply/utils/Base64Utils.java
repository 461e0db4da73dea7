/*
 * String helpers over android.util.Base64 that go through UTF-8 bytes in both directions; every
 * method returns null for null input.
 */
package com.syvotec.woreply.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Utils {
    private Base64Utils() {
    }

    /** 使用默认 flags(0) 解码的快捷方法 */
    public static String base64Decode(String s) {
        return base64DecodeFlags(s, Base64.DEFAULT);
    }

    /** 自定义 flags 的解码方法 */
    public static String base64DecodeFlags(String s, int flag) {
        if (s == null) {
            return null;
        }
        byte[] result;
            // Malformed input makes Base64.decode throw IllegalArgumentException, which is not
            // caught here, so callers such as restoreFromString wrap the call in their own try.
            result = Base64.decode(s, flag);
            try {
                return new String(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
    }

    /** 使用默认 flags(0) 编码的快捷方法 */
    public static String base64Encode(String s) {
        return base64EncodeFlags(s, Base64.DEFAULT);
    }

    /** 自定义 flags 的编码方法 */
    public static String base64EncodeFlags(String s, int flag) {
        if (s == null) {
            return null;
        }
            try {
                String resultStr = Base64.encodeToString(s.getBytes("UTF-8"), flag);
                return resultStr;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
    }

    /** 方便场景：不带换行的编码（对应 Base64.NO_WRAP） */
    public static String base64EncodeNoWrap(String s) {
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 output characters.
        return base64EncodeFlags(s, Base64.NO_WRAP);
    }
}
