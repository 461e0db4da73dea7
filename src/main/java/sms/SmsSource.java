package sms;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.brirodor.base.utils.PermissionUtils;

/**
 * Whether the phone's SMS store can be listed: SMS may be read and it holds at least one message.
 */
public final class SmsSource {

    private SmsSource() {
    }

    public static boolean isAvailable(Context context) {
        if (context == null || !PermissionUtils.hasPermission(context, Manifest.permission.READ_SMS)) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
