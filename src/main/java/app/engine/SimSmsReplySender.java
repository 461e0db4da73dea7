/*
 * Sends the reply as a text message through Android SmsManager. doSend picks the SIM subscription
 * from the rule, and sendReplySms splits the text into parts. It creates one sent-status
 * PendingIntent per part and dispatches either through the default manager or through a
 * subscription-specific manager. Permission errors are shown as a broadcast and a notification.
 */
package app.engine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.utils.AndroidUtils;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.ReplyContentUtils;
import com.syvotec.woreply.utils.SimCardHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SimSmsReplySender extends AbstractReplySender {
    private static String buildReplyText(Context context, IncomingObject item, ReplyRule rule) {
        return ReplyContentUtils.buildReplyContent(context, rule, item);
    }

    /**
     * A non-blank note overrides the built reply text. Doing otherwise, the built text is used,
     * and the note variable carries whichever text was chosen.
     */
    private static boolean sendReplySms(IncomingObject item, String note, String toAddress,
                                        Context context, ReplyRule rule, boolean bRetry, int subId) {
        String replymsg = buildReplyText(context, item, rule);
        if (note != null && note.trim().length() > 0) {
            replymsg = note;
        }

        if (replymsg != null) {
            note = replymsg;
        }

        SmsManager smsm = SmsManager.getDefault();
        ArrayList<String> texts;
        try {
            // divideMessage splits the text into SMS-sized parts. If it throws, the whole text is
            // sent as a single part.
            texts = smsm.divideMessage(note);
            AppLog.logRemoteIfEnabled(context, "divided parts=" + texts.size() + ",for incoming object:" + item);
        } catch (Exception e) {
            texts = new ArrayList<>();
            texts.add(note);
            AppLog.logRemoteIfEnabled(context, "divided2 parts=" + texts.size() + ",for incoming object:" + item);
        }

        // Blank text sends nothing but still counts as success.
        if (StringUtils.isEmpty(note)) {
            return true;
        }

        AppLog.logRemoteIfEnabled(context, "really sending sms by incoming object "
                + item.getSourceNumber() + " to "
                + toAddress + ",content:" + note
        );
        int n = texts.size();
        ArrayList<PendingIntent> selvs = new ArrayList<>();
        // One PendingIntent per part. Only the last part carries LAST_PART, the message and the
        // number, so the SMS_SENT receiver gets full details once. The request code is current
        // millis cast to int, plus the part index.
        for (int i = 0; i < n; i++) {
            Intent select;
            select = new Intent("com.wozhuan.SMS_SENT").setPackage(context.getPackageName());

            if (i == n - 1) {
                select.putExtra("LAST_PART", "true");
                select.putExtra("message", note);
                select.putExtra("toPhoneNumber", toAddress);
            }
            Calendar cal = Calendar.getInstance();
            PendingIntent pi = AndroidUtils.createDefaultPendingIntent(context,
                    (int) (cal.getTimeInMillis()) + i, select,
                    AndroidUtils.PendingIntentType.broadcast);
            selvs.add(pi);
        }

        // A non-negative subscription id on API 22 or later goes through the subscription path; -1
        // or an older API uses the default manager.
        if (subId >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            sendMultipartViaSim(context, toAddress, texts, selvs, subId);
        } else {
            try {
                smsm.sendMultipartTextMessage(toAddress, null, texts,
                        selvs, null);
            } catch (SecurityException e) {
                BroadcastHelper.sendBroadcastWithExtra(context,
                        "com.brirodor.wozhuan3.notif_message",
                        context.getString(R.string.sendsms_label_smspermissiondenied));
                NotificationHelper.showNewMessageNotification(context,
                        context.getString(R.string.app_name),
                        context.getString(R.string.notif_replysmserror_permission));
            }
        }

        // Returns true once dispatch has been attempted. A caught SecurityException is shown to
        // the user, not reflected in the result.
        return true;
    }

    private static void sendMultipartViaSim(Context context,
                                            String toAddress,
                                            ArrayList texts,
                                            ArrayList selv, int subId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // When the rule's subscription is already the default one, the default manager is
                // used; otherwise a manager for that subscription id is created.
                if (subId != SmsManager.getDefaultSmsSubscriptionId()) {
                    AppLog.logRemoteIfEnabled(context, "sending reply sms via " + subId + " for " + toAddress);
                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
                    smsManager.sendMultipartTextMessage(toAddress, null, texts, selv, null);
                } else {
                    AppLog.logRemoteIfEnabled(context, "sending reply sms via default for " + toAddress);
                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendMultipartTextMessage(toAddress, null, texts, selv, null);
                }
            } catch (SecurityException e) {
                BroadcastHelper.sendBroadcastWithExtra(context, "com.brirodor.wozhuan3.notif_message",
                        context.getString(R.string.sendsms_label_smspermissiondenied));
                NotificationHelper.showNewMessageNotification(context,
                        context.getString(R.string.app_name),
                        context.getString(R.string.notif_replysmserror_permission));
            }
        }
    }

    @Override
    protected boolean doSend(Context context, ReplyRule rule, String toAddress, IncomingObject item, boolean retry, String replyContent) {
        // Rules not bound to a SIM card pass -1, which forces the default manager. The
        // replyContent argument is not used here.
        if (!rule.isBySimCard()) {
            return sendReplySms(item, null, toAddress, context, rule, retry, -1);
        } else {
            // The slot index is stored as text. A non-numeric value makes parseInt throw
            // NumberFormatException, which is not caught here.
            int subId = SimCardHelper.getSubscriptionIdForSlot(context,
                    Integer.parseInt(rule.getSimCardSlotIndex()));
            return sendReplySms(item, null, toAddress, context, rule, retry, subId);
        }
    }
}
