/*
 * Resolves a phone number to a device contact id and, through that id, to the contact's email
 * address, using the Android contacts provider. findContactId first matches the Phone table's
 * NUMBER column against several spellings of the number, which stripAreaCode, withAreaCode and
 * formatWithSeparator build. When none of them matches, it falls back to the provider's
 * PhoneLookup filter. getContactEmail needs that id to query the Email table. The area code comes
 * from the reply settings in KeyValueStore and is cached in a static field that all these helpers
 * share.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;

public class ContactLookup {
    /**
     * Cached area code. getAreaCode fills it only once the setting is enabled, and after that
     * returns it for the life of the process without rereading the store.
     */
    private static String areaCode;

    // 统一拼接国家码
    private static String withAreaCode(Context context, String number) {
        // Prefixes "+" and the area code unless the number already begins with them. With code
        // "44", "0123" becomes "+440123", while "+440123" comes back unchanged. With no code set,
        // or with a null number, the input is returned as is.
        String code = getAreaCode(context);
        if (StringUtils.isNotBlank(code) && number != null && !number.startsWith("+" + code)) {
            return "+" + code + number;
        }
        return number;
    }

    // 格式化手机号
    private static String formatWithSeparator(Context context, String number, String separator) {
        // Only a 14-character result is split, into groups of 3, 3, 4 and the rest. With code "44"
        // and "-", "12345678901" becomes "+4412345678901" and then "+44-123-4567-8901". Any other
        // length is returned unsplit.
        String formatted = withAreaCode(context, number);
        StringBuffer result = new StringBuffer();
        if (formatted.length() == 14) {
            result.append(formatted.substring(0, 3));
            result.append(separator);
            result.append(formatted.substring(3, 6));
            result.append(separator);
            result.append(formatted.substring(6, 10));
            result.append(separator);
            result.append(formatted.substring(10));
        } else {
            result.append(formatted);
        }
        return result.toString();
    }

    // 获取区号
    private static String getAreaCode(Context context) {
        if (areaCode != null) {
            return areaCode;
        }
        // Nothing is cached while the isSetAreaCode flag is absent or not "true", so each call
        // rereads the store until the setting is turned on.
        String flag = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "isSetAreaCode");
        if (flag != null && Boolean.parseBoolean(flag)) {
            areaCode = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "theAreaCode");
            return areaCode;
        }
        return null;
    }

    public static String getContactEmail(Context context, String number) {
        String email = null;
        if (number == null) {
            return null;
        }

        // 先查到联系人id
        String contactid = ContactLookup.findContactId(context, number);
        Cursor cursor2 = null;

        try {
            // A blank or null id from findContactId skips the Email query, so the result stays
            // null.
            if (StringUtils.isNotBlank(contactid)) {
                cursor2 = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactid}, null);

                // 取最后一条非空邮箱
                while (cursor2.moveToNext()) {
                    String displayName = cursor2.getString(
                            cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String emailKey = ContactsContract.CommonDataKinds.Email.DATA1;
                    // DATA1 holds the address, and rows where it is null are skipped, so a later
                    // null row cannot erase an earlier address.
                    String data = cursor2.getString(cursor2.getColumnIndex(emailKey));
                    if (data != null) {
                        email = data;
                    }

                }
            }
        } catch (Exception e) {
            AppLog.logException("", e);
            // Any provider or column error is logged and yields null, even if an address was read
            // before the failure.
            email = null;
        } finally {
            try {
                if (cursor2 != null) {
                    cursor2.close();
                    cursor2 = null;
                }
            } catch (Exception e) {
            }
        }
        return email;

    }

    // 查联系人ID
    public static String findContactId(Context context, String number) {
        if (number == null) {
            return null;
        }

        String contactid = null;
        Cursor cursor = null;

        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            // Builds six OR-ed equality tests on Phone.NUMBER, one for each entry of selectionArgs
            // below, so the count of "=?" must match that array's length.
            StringBuilder selection = new StringBuilder();
            selection.append(ContactsContract.CommonDataKinds.Phone.NUMBER + "=?");
            selection.append(" or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?");

            String numberWithoutAreaCode = stripAreaCode(context, number);
            selection.append(" or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?");

            String numberWithAreaCode = withAreaCode(context, number);
            selection.append(" or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?");

            selection.append(" or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?");
            selection.append(" or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?");

            // The candidates are the number as given (twice), the number without the area code,
            // the number with it, and the 14-character split forms using "-" and a space. A
            // contact stored in any of these spellings matches.
            String[] selectionArgs = new String[]{
                    number,
                    number,
                    numberWithoutAreaCode,
                    numberWithAreaCode,
                    formatWithSeparator(context, number, "-"),
                    formatWithSeparator(context, number, " ")
            };

            cursor = context.getContentResolver().query(uri, projection, selection.toString(), selectionArgs, null);

            if (cursor == null) {
                return null;
            }

            // Only the first matching row is used, so when several contacts share a spelling, the
            // provider's row order decides which id is returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String raw_contact_id = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                if (raw_contact_id != null) {
                    contactid = raw_contact_id;
                }
            } else {
                // No exact spelling matched, so the query goes to the provider's PhoneLookup
                // filter, which does its own number matching, with the raw number URL-encoded into
                // the path.
                Uri relateContactUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                String[] projection1 = new String[]{ContactsContract.PhoneLookup._ID};

                Cursor cursor1 = context.getContentResolver().query(
                        relateContactUri, projection1, null, null, null);
                if (cursor1 != null) {
                    String contact_id = null;
                    if (cursor1.moveToFirst()) {
                        contact_id = cursor1.getString(0);
                    }
                    // This cursor is closed here because the finally block closes only the first
                    // one.
                    cursor1.close();
                    cursor1 = null;

                    if (contact_id != null) {
                        contactid = contact_id;
                        cursor1 = null;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, and the method returns contactid as far as it was
            // set.
            AppLog.logException("", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
            }
        }

        return contactid;
    }

    private static String stripAreaCode(Context context, String number) {
        if (number == null) {
            return null;
        }

        String myAreaCode = getAreaCode(context);

        if (StringUtils.isNotBlank(myAreaCode) && number.startsWith("+" + myAreaCode)) {
            number = number.substring(("+" + myAreaCode).length());
        }

        // A leading 12520 is removed after the area code, so with code "44", "+4412520123" becomes
        // "12520123" and then "123".
        if (number.startsWith("12520")) {
            number = number.substring(5);
        }

        return number;
    }
}
