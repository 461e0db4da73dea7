/*
 * Checks single phone numbers, and lists of them separated by spaces, against the PHONE_PATTERN
 * inherited from StringUtils.
 */
package com.syvotec.woreply.utils;

import com.brirodor.base.utils.StringUtils;

public class PhoneNumberValidator extends StringUtils {

    public static boolean isPhoneNumber(String phone) {
        return (isNotBlank(phone) && PHONE_PATTERN.matcher(phone).matches());
    }

    public static boolean isPhoneNumberList(String phones) {
        if (phones == null || phones.length() == 0) {
            return false;
        } else if (phones.indexOf(" ") == -1) {
            return isPhoneNumber(phones);
        } else {
            // Splitting on each single space turns doubled or leading spaces into empty tokens.
            // Those fail isPhoneNumber and make the whole list invalid.
            String[] arr = phones.split(" ");
            for (String ph : arr) {
                if (!isPhoneNumber(ph)) {
                    return false;
                }
            }
            return true;
        }
    }
}
