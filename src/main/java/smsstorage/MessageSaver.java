package smsstorage;

import android.content.Context;

import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.utils.AppLog;

/**
 * Saves one SMS in the phone's SMS store. A message that already has its row (an id given by
 * ThreadStore.insertSms) is not stored twice.
 */
public final class MessageSaver {

    private MessageSaver() {
    }

    public static void save(Context context, SMS sms) {
        if (sms == null || sms.get_id() > 0) {
            return;
        }
        long id = new ThreadStore(context).insertSms(sms);
        AppLog.logDebug("sms saved as " + id + " in thread " + sms.get_threadID());
    }
}
