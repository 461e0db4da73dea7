/*
 * Stores an incoming SMS and notifies listeners. It also formats timestamps for display.
 */
package app.reply.sms;

import smsstorage.ThreadStore;

import android.content.Context;

import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.utils.BroadcastHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SmsReplyHandler {

    /**
     * The message is stored before the change and notification broadcasts are sent. The
     * notification text is the address, then "-->", then the body. It always returns true.
     */
    public static boolean handleIncomingSms(Context context, SMS message) {
        new ThreadStore(context).insertSms(message);
        BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.BC_SMS_CHANGED");
        BroadcastHelper.sendBroadcastWithExtra(context, "com.brirodor.wozhuan3.notif_message",
                message.get_address() + "-->" + message.get_msg_body());
        return true;
    }

    /**
     * Formats milliseconds as "yyyy-MM-dd HH:mm:ss" in the default locale and the default time
     * zone.
     */
    public static String formatTime(long timeMillis) {
        java.text.DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return formatter.format(calendar.getTime());
    }
}
