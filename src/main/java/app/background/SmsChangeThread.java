package app.background;

import android.content.Context;
import android.util.Log;

import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.SmsForwardHelper;

public class SmsChangeThread extends Thread {
    private static HttpTextClient client = new HttpTextClient();
    private final Context context;
    private final ISMS sms;

    public SmsChangeThread(ISMS sms, Context context) {
        this.sms = sms;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ISMS sms = this.sms;
            if (sms == null) {
                return;
            }
            int count = 0;
            // Deletes by message id when one is known. Otherwise it falls back to matching the
            // body and sender address.
            if (sms.getMessageId() != null) {
                count = SmsForwardHelper.deleteSmsByIdAndMessage(context, sms.getMessageId(), sms);
            } else {
                count = SmsForwardHelper.deleteSmsByBodyAndAddress(context, sms.getBody(), sms.getFromAddress());
            }
            // The broadcast and the deleted-list entry happen even when nothing was deleted (count
            // 0). count only decides whether the success line is logged.
            BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.BC_SMS_CHANGED");
            if (sms instanceof MessageIn) {
                SmsForwardHelper.addToDeletedList(context,
                        (MessageIn) sms);
            }
            if (count > 0) {
                AppLog.logDebug("delete ok, count is " + count);
            }

        } catch (Exception e) {
            // Any failure ends the thread with a log entry only, and nothing is reported back.
            Log.e("WoReply2", e.getMessage(), e);
        }
    }



}
