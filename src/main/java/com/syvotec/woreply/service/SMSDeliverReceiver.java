package com.syvotec.woreply.service;

import smsstorage.MessageSaver;
import smsstorage.ThreadStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsMessage;

import com.google.gson.Gson;
import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * For each sender, stores the incoming SMS, saves it, notifies the user and rebroadcasts it as a
 * MessageIn.
 */
public class SMSDeliverReceiver extends BroadcastReceiver {
    private static Gson gson = new Gson();

    private void broadcastSms(Context context, SMS sms) {
        // send wozhuan3 broadcast
        MessageIn m = new MessageIn();

        // The SMS time is the formatNow text, so precision is whole seconds.
        m.setRecvDate(TimeUtils.parseDateTime(sms.get_datetime()));
        m.setMyRecvDate(m.getRecvDate());

        m.setBody(sms.get_msg_body());
        m.setFromAddress(sms.get_address());
        m.setMessageId(String.valueOf(sms.get_id()));
        m.setType(0);
        AppLog.logRemoteIfEnabled(context,
                "sms receiver got SMS change:" + m.getMessageId() +
                ",key:" + m.getKey() + ",from:" + m.getFromAddress() + "," + m.getBody() +
                ",recvDate:" + m.getRecvDate());

        String json = gson.toJson(m);

        BroadcastHelper.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", json);
        BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.BC_SMS_CHANGED");
    }

    // Joins the PDU parts of each sender into one message body.
    private static Map extractMessages(Intent intent) {
        BaseBundle pudsBundle = intent.getExtras();
        if (pudsBundle == null || !pudsBundle.containsKey("pdus")) {
            // Null means there are no usable PDUs; onReceive treats it the same as an empty
            // result.
            return null;
        }

        Object[] pdus = (Object[]) pudsBundle.get("pdus");

        if (pdus == null) {
            return null;
        }

        final int length = pdus.length;
        // Keys are sender addresses; values are the joined bodies.
        Map msgs = new HashMap(length);

        SmsMessage[] messages = new SmsMessage[length];

        for (int i = 0; i < length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

            String senderNumber = messages[i].getOriginatingAddress();
            // Parts from one sender are appended in PDU order, so a multipart SMS becomes one
            // body; a null address would group under the null key.
            if (!msgs.containsKey(senderNumber)) {
                msgs.put(messages[i].getOriginatingAddress(), messages[i].getMessageBody());
            } else {
                String previousparts = (String) msgs.get(senderNumber);
                String msgString = previousparts + messages[i].getMessageBody();
                msgs.put(senderNumber, msgString);
            }
        }

        return msgs;
    }

    public String formatNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
    }

    void notifyUser(Context context, String sender, String body) {
        final String contactName = ContactUtils.getContactName(context, sender);

        NotificationHelper.showReplyNotification(context, contactName, body, MainActivity.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map msgs = extractMessages(intent);
        if (msgs == null || msgs.size() < 1) {
            String s = "no data received";
            AppLog.logRemoteIfEnabled(context, s);
            return;
        }

        final ThreadStore threadStore = new ThreadStore(context);

        for (Object o : msgs.keySet()) {
            String sender = (String) o;
            String body = (String) msgs.get(sender);
            // The thread id is looked up per sender before the SMS is stored.
            SMS s = new SMS(sender, body, threadStore.getThreadId(sender), formatNow());
            // Store, save, notify, then broadcast; broadcastSms reads its id and time from s after
            // insertion.
            threadStore.insertSms(s);
            MessageSaver.save(context, s);
            notifyUser(context, sender, body);
            broadcastSms(context, s);
        }
    }
}
