package loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import smsstorage.ThreadStore;

/**
 * Reads one page of the phone's SMS store, newest first, for the paged SMS lists.
 */
public final class MessageLoader {

    private MessageLoader() {
    }

    /**
     * At most pageSize messages from the second given by since ("yyyyMMddHHmmss") and older.
     * That second is included, so a message stored in the same second as the request is listed;
     * the list adapter drops rows it already shows when a following page repeats that second.
     */
    public static List<SMS> load(Context context, String since, int pageSize) {
        long cutoff = TimeUtils.parseCompactDateTime(since);
        if (cutoff < 0) {
            cutoff = System.currentTimeMillis();
        }
        List<SMS> messages = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, ThreadStore.columns(),
                Telephony.Sms.DATE + "<?", new String[]{String.valueOf(cutoff + 1000)},
                Telephony.Sms.DATE + " DESC");
        try {
            while (cursor != null && messages.size() < pageSize && cursor.moveToNext()) {
                messages.add(ThreadStore.readSms(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }
}
