/*
 * Looks up contacts and contact groups through the Android contacts provider and turns phone
 * numbers, group ids and group titles into text for display. Each method that queries the provider
 * first checks READ_CONTACTS through PermissionUtils, and returns an empty or fallback value
 * without querying when the permission is missing. Group ids arrive as one string joined by a
 * separator; they are split, parsed with Long.parseLong and resolved one at a time through
 * getGroupById or getGroupMembers. Number-to-name lookup tries several spellings of the number,
 * with and without the "+86" prefix and dashed or spaced, before it falls back to the PhoneLookup
 * filter URI. Most query failures are caught and swallowed, so callers get null, the input, or an
 * empty list instead of an exception.
 */
package com.brirodor.base.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.brirodor.base.R;
import com.brirodor.base.domain.ContactGroup;
import com.brirodor.base.domain.ContactPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactUtils {
    /**
     * Permissions that hasContactsPermission requires all of before any contacts query runs.
     */
    private static final String[] contactPermissions = {
            Manifest.permission.READ_CONTACTS,
    };
    /**
     * Filled by findContactName with each number-to-name hit, keyed by the number exactly as the
     * caller passed it. It is static, so every caller shares it, and it is a plain HashMap with no
     * synchronization.
     */
    static Map nameCache = new HashMap();
    final static Pattern phonePattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

    private ContactUtils() {
    }

    /**
     * Null passes through unchanged, and a number that already starts with "+86" is left alone, so
     * calling this twice does not double the prefix: "15012345678" becomes "+8615012345678".
     */
    private static String prependCountryCode(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.startsWith("+86")) {
            phoneNumber = "+86" + phoneNumber;
        }
        return phoneNumber;
    }

    /**
     * The input must not be null, because the prefixed value's length is read. A prefixed value of
     * exactly 14 characters is split 3/3/4/4, so "15012345678" with "-" gives "+86-150-1234-5678".
     * Any other length comes back prefixed but not split.
     */
    private static String formatPhoneNumber(String phoneNumber, String sep) {
        phoneNumber = prependCountryCode(phoneNumber);
        StringBuffer s = new StringBuffer();
        // 14 is the 3 characters of "+86" plus 11 digits.
        if (phoneNumber.length() == 14) {//add format
            s.append(phoneNumber.substring(0, 3));
            s.append(sep);
            s.append(phoneNumber.substring(3, 6));
            s.append(sep);
            s.append(phoneNumber.substring(6, 10));
            s.append(sep);
            s.append(phoneNumber.substring(10));
        }else{
            s.append(phoneNumber);
        }
        return s.toString();
    }

    /**
     * Returns "" for an empty number or a missing permission, and the number itself when no
     * contact matches or the query throws. Otherwise it returns the display name on the first
     * PhoneLookup row. The number is URI-encoded so that characters such as "+" stay inside a
     * single path segment.
     */
    public static String getContactName(Context context, String number) {
        if (StringUtils.isEmpty(number)) {
            return "";
        }
        if (!hasContactsPermission(context)) {
            return "";
        }
        String name = number;
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = null;
        try {
            pCur = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                    .encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // A null cursor makes this line throw; the empty catch then leaves name set to the
            // number.
            if (pCur.moveToFirst()) {
                name = pCur.getString(pCur
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
        } finally {
            if (pCur != null && !pCur.isClosed()) {
                pCur.close();
            }
        }
        return name;
    }

    //convert "Friends" to resource string
    public static CharSequence getGroupDisplayName(Context context, String group) {
        // The comparison trims and ignores case, so " FRIENDS " matches, but a title that matches
        // nothing is returned untrimmed. "Coworkers" is shown with the group_classmates resource.
        // A null group throws.
        String groupDisplayName = group;
        if (group.trim().equalsIgnoreCase("family")) {
            groupDisplayName = context.getString(R.string.group_family);
        } else if (group.trim().equalsIgnoreCase("Friends")) {
            groupDisplayName = context.getString(R.string.group_friends);
        } else if (group.trim().equalsIgnoreCase("Coworkers")) {
            groupDisplayName = context.getString(R.string.group_classmates);
        } else if (group.trim().equalsIgnoreCase("ICE")) {
            groupDisplayName = context.getString(R.string.group_ice);
        }
        return groupDisplayName;
    }


    /**
     * String.split treats the separator as a regular expression, while joinGroupNames appends it
     * literally. Empty pieces are skipped, a non-numeric piece throws NumberFormatException out of
     * this method, and ids that resolve to no group are dropped. For "3,,7" with ",", where only
     * group 3 ("Family") exists, the result is the family string followed by ",".
     */
    public static String getGroupNamesFromIds(Context context, String groupIds, String separator) {
        if (groupIds == null) return null;
        String groups[] = groupIds.split(separator);
        List groupNames = new ArrayList();
        for (String groupId : groups) {
            if (!StringUtils.isEmpty(groupId)) {
                Long groupIdL = Long.parseLong(groupId);
                ContactGroup group = getGroupById(context, groupIdL);
                if (group != null) {
                    groupNames.add(group.getName());
                }
            }
        }
        return joinGroupNames(context, groupNames, separator);
    }

    /**
     * Each name goes through getGroupDisplayName and is followed by the separator, so a non-empty
     * result always ends with it. A null or empty list gives "".
     */
    public static String joinGroupNames(Context context, List<String> groupNames, String separator) {
        StringBuffer groupDisplayNames = new StringBuffer();
        if (groupNames != null) {
            for (String group : groupNames) {
                groupDisplayNames.append(getGroupDisplayName(context, group));
                groupDisplayNames.append(separator);
            }
        }
        return groupDisplayNames.toString();
    }


    private static boolean hasContactsPermission(Context context) {
        return PermissionUtils.hasAllPermissions(context, contactPermissions);

    }

    /**
     * findContactName treats the argument as a phone number. The permission check comes first
     * because, without the permission, findContactName returns its input, which is non-null and
     * would read as a match.
     */
    public static boolean isContactExists(Context context, String name) {
        return hasContactsPermission(context) && findContactName(context, name) != null;
    }

    /**
     * Exact string equality is tried first, then PhoneNumberUtils.compare, which tolerates
     * formatting differences such as spaces or a country prefix. getGroupMembers yields one entry
     * per phone number, so each number of a contact is tried.
     */
    public static boolean isNumberInGroup(Context context, String number, long groupId) {
        List<ContactPhone> groupMembers = getGroupMembers(context, groupId);
        if (groupMembers != null) {
            for (ContactPhone person : groupMembers) {
                if (person.getNumber().equals(number)) {
                    return true;
                } else if (PhoneNumberUtils.compare(context, person.getNumber(), number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false at once for an empty number or id list. Empty pieces are skipped and the first
     * group that holds the number ends the search. Each group tried costs one membership query
     * plus one phone query per member.
     */
    public static boolean isAnyNumberInGroups(Context context, String number, String groupIds, String separator) {
        if (StringUtils.isEmpty(number) || StringUtils.isEmpty(groupIds)) return false;
        String groupIdArray[] = groupIds.split(separator);
        for (String groupId : groupIdArray) {
            if (StringUtils.isEmpty(groupId)) continue;
            long groupIdL = Long.parseLong(groupId);
            if (isNumberInGroup(context, number, groupIdL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null without the permission, when no row has this id, or when the query throws. The
     * id is a long, so concatenating it into the selection gives a purely numeric clause.
     */
    public static ContactGroup getGroupById(Context context, long groupid) {
        if (!hasContactsPermission(context)) {
            return null;
        }
        ContactGroup group = null;
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr
                    .query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID,
                                    ContactsContract.Groups.TITLE},
                            ContactsContract.Groups._ID + "=" + groupid, null, null);
            // Only the first row is read; _ID is unique, so at most one is expected.
            if (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Groups._ID));
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Groups.TITLE));
                group = new ContactGroup();
                group.setId(Long.parseLong(id));
                group.setName(name);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }


    /**
     * Returns a raw List of ContactPhone, which is empty without the permission. Each membership
     * row of the group triggers a second query for that contact's phone numbers and adds one
     * ContactPhone per number, so a contact with no number adds nothing. A failure in one
     * contact's phone query is swallowed and the loop goes on. A failure in the outer query stops
     * the loop but keeps the members already collected.
     */
    public static List getGroupMembers(Context context, long groupId) {
        List<ContactPhone> members = new ArrayList<ContactPhone>();
        if (!hasContactsPermission(context)) {
            return members;
        }
        Cursor cursor = null;
        try {
            String groupMembersProjection[] = {ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};
            // The Data table holds rows of every kind, so the MIMETYPE clause limits matches to
            // group-membership rows.
            String groupMembersSelection = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "= ?" + " AND "
                    + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
            String groupMembersSelectionArgs[] = {String.valueOf(groupId)};
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    groupMembersProjection,
                    groupMembersSelection,
                    groupMembersSelectionArgs,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME));
                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID));
                    Cursor phones = null;
                    try {
                        phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                        // A null phones cursor throws here and lands in the inner catch, which
                        // skips only this contact.
                        if (phones.moveToFirst()) {
                            int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                            do {
                                String phoneNumber = phones.getString(index);
                                members.add(new ContactPhone(displayName, phoneNumber));

                            } while (phones.moveToNext());
                        }
                    } catch (Exception e) {

                    } finally {
                        if (phones != null) {
                            phones.close();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }

    /**
     * Reads every row of the Groups table without filtering. The list is empty without the
     * permission; if an error occurs mid-loop, the groups read before it are kept.
     */
    public static List<ContactGroup> getAllGroups(Context context) {
        List<ContactGroup> groups = new ArrayList<>();
        if (!hasContactsPermission(context)) {
            return groups;
        }
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr
                    .query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID,
                                    ContactsContract.Groups.TITLE},
                            null,
                            null, null);

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Groups._ID));
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Groups.TITLE));
                ContactGroup group = new ContactGroup();
                group.setId(Long.parseLong(id));
                group.setName(name);
                groups.add(group);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Returns null for a null number, and the number itself when the permission is missing.
     * Otherwise it returns the matched name, or null when nothing matches. For "+8615012345678"
     * the five spellings queried are the input, "15012345678", "+8615012345678",
     * "+86-150-1234-5678" and "+86 150 1234 5678".
     */
    public static String findContactName(Context context, String number) {
        if (number == null) {
            return null;
        }
        if (!hasContactsPermission(context)) {
            return number;
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.NUMBER + "=?" +
                            " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?" +
                            " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?" +
                            " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?" +
                            " or " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                    new String[]{number, stripCountryCode(number), prependCountryCode(number),
                            formatPhoneNumber(number, "-"), formatPhoneNumber(number, " ")},
                    null);
            if (cursor == null) return null;
            // Only the first matching row is used; if its NUMBER column is null, the name is
            // dropped.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int nameField = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberField = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                name = cursor.getString(nameField);
                String numberRepo = cursor.getString(numberField);
                if (numberRepo == null) {
                    name = null;
                }
                if (name != null) {
                    nameCache.put(number, name);
                }
            } else {
                // The fallback uses the provider's own number matching, which finds spellings the
                // five exact ones miss. A name found this way is not put into nameCache.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor phones = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if (phones.getCount() > 0) {
                    phones.moveToFirst();
                    int nameFieldColumnIndex = phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    name = phones.getString(nameFieldColumnIndex);
                }
                phones.close();
            }
        } catch (Exception e) {
            Log.e("base", e.getMessage());
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
        }
        return name;
    }

    /**
     * Matches DISPLAY_NAME by exact equality and returns the first row's number. It returns null
     * for a null name, without the permission, when nothing matches, or on error.
     */
    public static String findNumberByName(Context context, String name) {
        if (name == null) {
            return null;
        }
        if (!hasContactsPermission(context)) {
            return null;
        }
        String number = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[]{name}, null);
            if (cursor == null) return null;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int nameField = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberField = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                cursor.getString(nameField);
                String numberRepo = cursor.getString(numberField);
                if (numberRepo != null) {
                    number = numberRepo;
                }
            }
        } catch (Exception e) {
            Log.e("base", e.getMessage());
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
        }
        return number;
    }

    /**
     * The two prefixes are removed in order and both can apply: "+8612520150…" loses "+86" and
     * then "12520".
     */
    private static String stripCountryCode(String number) {
        if (number == null) {
            return null;
        }
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        //strip "12520" prefix
        if (number.startsWith("12520")) {
            number = number.substring(5);
        }
        return number;
    }

    /**
     * Items not already in source, compared after trimming, are appended trimmed, each followed by
     * the delimiter, after one extra delimiter; the whole result is then trimmed. For "a,b", items
     * ["b", " c"] and ",", the result is "a,b,c,". Duplicate items are each checked only against
     * source, so both get appended. A null source is returned as is when items are empty;
     * otherwise it throws during the split.
     */
    public static String appendMissingItems(String source, List<String> items, String delimiter) {
        if (items == null || items.size() == 0) return source;
        List<String> missingItems = new ArrayList<>();
        for (String item : items) {
            if (!containsItem(source, item, delimiter)) {
                missingItems.add(item);
            }
        }
        if (missingItems.size() == 0) {
            return source;
        }
        StringBuffer sb = new StringBuffer(source);
        sb.append(delimiter);
        for (String item : missingItems) {
            sb.append(item.trim() + delimiter);
        }
        // trim strips only whitespace, so a delimiter such as ", " loses just its trailing space
        // and the final "," stays.
        return sb.toString().trim();
    }

    private static boolean containsItem(String source, String item, String delimiter) {
        // Pattern.quote makes the delimiter match literally, unlike the regex split used for group
        // ids.
        for (String part : source.split(Pattern.quote(delimiter))) {
            if (part.trim().equals(item.trim())) {
                return true;
            }
        }
        return false;
    }
}
