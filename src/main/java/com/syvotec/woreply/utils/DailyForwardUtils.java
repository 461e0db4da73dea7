package com.syvotec.woreply.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;

import java.util.Calendar;

import app.background.SendMailThread;

/**
 * The daily e-mail digest of received SMS: its settings live in the "DB_FWDDAILY_MAP" map of
 * KeyValueStore, and its mails are SendMailRequests holding the inbox messages as one body.
 */
public class DailyForwardUtils {

    /** A daily digest is not sent twice within this many minutes. */
    private static final int DAILY_RESEND_MINUTES = 2;
    /** The whole inbox is not sent twice within this many minutes. */
    private static final int ALL_RESEND_MINUTES = 30;

    private DailyForwardUtils() {
    }

    /**
     * The saved hour of the day (0-23) for the digest, or -1 when none is saved.
     */
    public static int getDailyForwardHour(Context context) {
        String hour = KeyValueStore.getInstance(context).getFromMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_HOUR");
        if (StringUtils.isNotBlank(hour)) {
            try {
                return Integer.parseInt(hour.trim());
            } catch (NumberFormatException e) {
                AppLog.logException("bad daily forward hour " + hour, e);
            }
        }
        return -1;
    }

    /**
     * Sends the digest to the saved address once a day: while the switch is on, once the saved
     * hour has come today and no digest went out since then. The background service calls it on
     * each start, which the background job repeats; one call at a time, so two starts send one
     * mail.
     */
    public static synchronized void sendDailyIfDue(final Context context) {
        int hour = getDailyForwardHour(context);
        String on = KeyValueStore.getInstance(context).getFromMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_SWITCH");
        if (hour < 0 || !Boolean.parseBoolean(on)) {
            return;
        }
        long now = System.currentTimeMillis();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(now);
        due.set(Calendar.HOUR_OF_DAY, hour);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        String last = KeyValueStore.getInstance(context).getFromMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_LASTTIME");
        if (now < due.getTimeInMillis()
                || (StringUtils.isNotBlank(last) && Long.parseLong(last.trim()) >= due.getTimeInMillis())) {
            return;
        }
        SendMailRequest request = buildDailySmsRequest(context);
        if (request == null || StringUtils.isBlank(request.getTo())) {
            return;
        }
        new SendMailThread(context, request, new ExtendedCallback() {
            @Override
            public void onSuccess(String successMsg) {
                KeyValueStore.getInstance(context).putInMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_LASTTIME",
                        String.valueOf(System.currentTimeMillis()));
            }

            @Override
            public void onCode(String code) {
            }

            @Override
            public void onError(Exception e) {
                AppLog.logException("daily digest not sent", e);
            }
        }).run();
    }

    public static boolean wasForwardedRecently(Context context) {
        return isWithinMinutes(context, "DB_FWDDAILY_LASTTIME", DAILY_RESEND_MINUTES);
    }

    public static boolean wasAllForwardedRecently(Context context) {
        return isWithinMinutes(context, "DB_FWDDAILY_LASTTIME_ALL", ALL_RESEND_MINUTES);
    }

    private static boolean isWithinMinutes(Context context, String key, int minutes) {
        String last = KeyValueStore.getInstance(context).getFromMap("DB_FWDDAILY_MAP", key);
        if (StringUtils.isBlank(last)) {
            return false;
        }
        try {
            return System.currentTimeMillis() - Long.parseLong(last.trim()) < minutes * 60 * 1000L;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Every SMS in the inbox in one mail, or null when the inbox is empty.
     */
    public static SendMailRequest buildAllSmsRequest(Context context) {
        return buildRequest(context, 0, "all");
    }

    /**
     * The SMS received in the last 24 hours in one mail, or null when there are none.
     */
    public static SendMailRequest buildDailySmsRequest(Context context) {
        return buildRequest(context, System.currentTimeMillis() - 24 * 60 * 60 * 1000L, "daily");
    }

    /**
     * The mail goes to the saved digest address; the caller may set another one.
     */
    private static SendMailRequest buildRequest(Context context, long since, String kind) {
        StringBuilder body = new StringBuilder();
        int count = 0;
        long latest = 0;
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                Telephony.Sms.DATE + " >= ?", new String[]{String.valueOf(since)},
                Telephony.Sms.DATE + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                String text = cursor.getString(1);
                long date = cursor.getLong(2);
                latest = Math.max(latest, date);
                body.append(address).append("  ").append(TimeUtils.formatDateTimeWithContext(context, date))
                        .append("\n").append(text).append("\n\n");
                count++;
            }
        } finally {
            cursor.close();
        }
        if (count == 0) {
            return null;
        }
        long now = System.currentTimeMillis();
        String key = kind + "-" + now;
        SendMailRequest request = new SendMailRequest();
        request.setDeviceId(App.getDeviceId(context));
        request.setSmsId(key);
        request.setSmsKey(key);
        request.setReqId(String.valueOf(now + ((long) (Math.random() * 10000))));
        request.setSubject(context.getString(R.string.title_activity_fwd_daily) + " (" + count + ")");
        request.setDate(TimeUtils.formatDateTimeWithContext(context, now));
        request.setSmsRecvDate(latest);
        request.setBody(body.toString());
        request.setRealBody(body.toString());
        request.setTo(KeyValueStore.getInstance(context).getFromMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_EMAIL"));
        return request;
    }
}
