package com.brirodor.base.utils;

import com.syvotec.woreply.utils.Md5Util;

import java.util.regex.Pattern;

/**
 * Null-safe text checks. "Empty" means null or no characters; "blank" means null or only
 * whitespace.
 */
public class StringUtils {
    /**
     * A phone number: an optional leading "+", then 3 to 20 digits.
     */
    protected static final Pattern PHONE_PATTERN = Pattern.compile("\\+?[0-9]{3,20}");
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    protected StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * True for one or more ASCII digits and nothing else; "", null, "-1" and "1.5" are not.
     */
    public static boolean isNumeric(CharSequence str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isDigits(CharSequence str) {
        return isNumeric(str);
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE_PATTERN.matcher(str.trim()).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL_PATTERN.matcher(str.trim()).matches();
    }

    /**
     * The MD5 of the text as 32 lowercase hex digits; null stays null.
     */
    public static String hash(String str) {
        if (str == null) {
            return null;
        }
        return Md5Util.md5(str);
    }

    /**
     * At most maxLength characters from the start; null stays null.
     */
    public static String truncate(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, Math.max(0, maxLength));
    }

    /**
     * Trimmed text, with null as "".
     */
    public static String normalize(String str) {
        return str == null ? "" : str.trim();
    }
}
