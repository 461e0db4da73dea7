package com.syvotec.woreply.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.ProcessChecker;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.SmsObserver;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.db.ForwardLogDao;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.db.TaggedMessageDao;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MessageOut;
import com.syvotec.woreply.domain.NetMessageOut;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;
import app.util.CollectionUtils;
import common.DigestHelper;
import app.engine.AutoReplyEngine;
import intake.IntakeMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SmsForwardHelper {

    private static ReplyRuleStore replyRuleStore = new ReplyRuleStore();
    private static UnrepliedChecker checkTask = null;
    private static Gson gson = new Gson();
    final static IntentFilter smsReceivedFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Entry point after a forward succeeded. The forward log, the broadcast and the notify, read
     * and delete steps run for both SMS and network forwards; the three duplicate-guard marks are
     * written only for forwards sent by SMS.
     */
    public static void onSmsSent(Context context, long sentOccurTime, String fromAddress, String messageId, String msgKey, String toAddress, String body, boolean viaNet) {
        // A null key, recipient or body ends the call before anything is logged or marked.
        if (msgKey == null || toAddress == null || body == null) {
            return;
        }
        // Logged before the duplicate marks, so a log row exists even if a later step throws.
        logForward(fromAddress, toAddress, body, context, viaNet, "SENT_OK");
        if (!viaNet) {
            // All three marks feed isAlreadyForwarded: the per-recipient flag, the content digest
            // and the recipient list read back by getForwardedToAddresses and getForwardedToNames.
            markForwardedState(context, msgKey, toAddress);
            markProcessedByContent(context, sentOccurTime, fromAddress, msgKey, toAddress, body, viaNet);
            markForwardedByKey(context, sentOccurTime, fromAddress, toAddress, body);
            AppLog.logDebug("setforwarded to " + toAddress + " ok.");
        }
        broadcastForwarded(context, msgKey);
        String insertSMSBOX = KeyValueStore.getInstance(context).getValue("FWD_TO_SENTBOX");
        // The sent-box copy holds the text as built by buildForwardText, with source and signature
        // suffixes, not the bare body.
        if (insertSMSBOX != null && Boolean.valueOf(insertSMSBOX)) {
            if (!viaNet) {
                insertToSentBox(context, toAddress, buildForwardText(context, body, fromAddress));
            } else {
                MessageOut mo = new NetMessageOut();
                mo.setSentDate(System.currentTimeMillis());
                mo.setToAddress(toAddress);
                mo.setBody(buildForwardText(context, body, fromAddress));
            }
        }
        markReadIfEnabled(context, viaNet, messageId);
        notifyUser(context, fromAddress, toAddress, body, messageId);
        // Delete runs after marking read and notifying, so the message id still points at a row
        // for those steps.
        deleteIfEnabled(context, viaNet, messageId);
    }

    public static void forwardMessageIn(Context context, MessageIn mi, String toPhoneNumber) {
        // Uses the receive date as the occur time, so the content digest written here is built
        // from the receive date.
        onSmsSent(context, mi.getRecvDate(), mi.getFromAddress(), mi.getMessageId(), mi.getKey(), toPhoneNumber, mi.getBody(), false);
    }

    /**
     * Records a digest of the message content and recipient, for use when message keys differ but
     * the content is the same. Any digest or store failure is swallowed and leaves no mark.
     */
    private static void markProcessedByContent(Context context, long occurTime, String fromAddress, String msgKey, String toAddress, String msgContent, boolean forwardedByNet) {
        // The concatenation order must match isForwardedByContent or lookups never hit. Example:
        // time 1000, from "555", body "hi", to "777" gives "1000555hi777".
        String raw = occurTime + fromAddress + msgContent + toAddress;
        try {
            String digest = DigestHelper.getInstance().digest(raw);
            KeyValueStore.getInstance(context).putInMap("MSG_PROCESS_STATE_MAP_BY_CONTENT", digest, "true");
        } catch (Exception e) {
        }
    }

    /**
     * Keeps a comma-separated list of every recipient the message was forwarded to, keyed by the
     * message key.
     */
    private static void markForwardedByKey(Context context, long occurTime, String fromAddress, String toAddress, String msgContent) {

        String key = MessageIn.getKey(occurTime, fromAddress, msgContent);
        AppLog.logRemoteIfEnabled(context, "setForwardedByKey from " + fromAddress + ",body:" + msgContent + ",to " + toAddress + ",key:" + key);
        String msgids = KeyValueStore.getInstance(context).getFromMap("DB_MESSAGE_IN_FWD_STATE_MAP", key);
        // The first recipient is stored bare, e.g. "111"; a later one is appended as "111,222".
        if (msgids == null) {
            KeyValueStore.getInstance(context).putInMap("DB_MESSAGE_IN_FWD_STATE_MAP", key, toAddress);
        } else {

            boolean found = false;
            String[] strs = msgids.split(",");
            if (strs != null) {
                for (String s : strs) {
                    // Exact match only, so a recipient already in the list is not appended a
                    // second time.
                    if (s.equals(toAddress)) {
                        found = true;
                        break;
                    }

                }
            }
            if (found) {
                AppLog.logInfo("found fwdlog " + msgids + " for message:" + key + " to " + toAddress);
            } else {
                AppLog.logInfo("update message fwd state for message:" + key + " to " + toAddress);
                try {
                    KeyValueStore.getInstance(context).putInMap("DB_MESSAGE_IN_FWD_STATE_MAP", key, String.valueOf(msgids + "," + toAddress));

                } catch (Exception e) {
                    AppLog.logException("error update value of " + key, e);
                }
            }
        }
    }

    /**
     * The flag key is the message key followed by the recipient, the same form isAlreadyForwarded
     * builds from mi.getKey() + toAddress.
     */
    private static void markForwardedState(Context context, String key, String toAddress) {
        String mapKey = key + toAddress;
        KeyValueStore.getInstance(context).putInMap("FWD_STATE_MAP", mapKey, "true");
    }

    private static void markReadIfEnabled(Context context, boolean forwardedByNet, String messageId) {
        try {
            String flagAsReadStr = KeyValueStore.getInstance(context).getValue("fwd_set_read");
            if (flagAsReadStr != null && flagAsReadStr.equals("true")) {
                markSmsRead(context, messageId);
            }
        } catch (Exception e) {
        }
    }

    public static void markSmsRead(Context context, String id) {
        if (context == null || id == null) {
            return;
        }
        try {

            ContentValues values = new ContentValues();
            values.put("read", true);
            context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + id, null);
            Log.d("WoReply2", "update " + id + " message as read ok.");
            App.notifySmsChanged(context);
        } catch (Exception e) {
            Log.e("Mark Read", "Error in Read: " + e.toString());
        }
    }

    /**
     * A stored address may carry the forward indicator followed by extra text; only the part
     * before the last indicator is compared. Example: "555" + indicator + "Ann" matches "555".
     * dbAddress must not be null.
     */
    public static boolean matchesAddress(Context context, String fromAddress, String dbAddress) {

        String extraIndicator = context.getString(R.string.fwd_indicator);
        if (dbAddress.indexOf(extraIndicator) != -1) {
            String realDbAddress = dbAddress.substring(0, dbAddress.lastIndexOf(extraIndicator));
            return realDbAddress.equals(fromAddress);
        } else {
            return dbAddress.equals(fromAddress);
        }

    }

    public static void unregisterSmsObserver(App app, Context ctx) {
        if (app == null) {
            return;
        }
        try {
            SmsObserver smsObserver = app.getSmsObserver();
            if (smsObserver != null) {
                ctx.getContentResolver().unregisterContentObserver(smsObserver);
                app.setSmsObserver(null);
            }
        } catch (Exception e) {

        }
    }

    public static boolean copyToClipboard(Context context, ISMS transferObject) {
        String body = transferObject.getBody();
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Copied Text", body);
        cm.setPrimaryClip(clip);
        return true;
    }

    /**
     * Re-queues inbox messages from the last 24 hours (86,400,000 ms) that have no reply recorded.
     */
    public static void retryKilledMessages(Context context) {
        List<ReplyRule> rules = replyRuleStore.getAll(context);
        // Only an empty rule list aborts; a null list goes on to the inbox scan.
        if (rules != null && rules.size() <= 0) {
            AppLog.logRemoteIfEnabled(context, "reply rule is zero, checkAndRetryKilledNewMessages abort");
            return;
        }
        AppLog.logRemoteIfEnabled(context, "start checkAndRetryKilledNewMessages");
        List<ISMS> inboxSMS = SMSUtils.getSmsSince(context, System.currentTimeMillis() - 86400000L);
        if (CollectionUtils.isEmpty(inboxSMS)) {
            AppLog.logRemoteIfEnabled(context, "empty inbox checkAndRetryKilledNewMessages abort");
            return;
        }
        AppLog.logRemoteIfEnabled(context, "got " + inboxSMS.size() + " smses to checkAndRetryKilledNewMessages");
        List<MessageIn> killedInList = new ArrayList<MessageIn>();
        for (ISMS _mi : inboxSMS) {
            // Sent messages in the result are skipped; every other entry is cast to MessageIn.
            if (_mi instanceof MessageOut) {
                continue;
            }
            MessageIn mi = (MessageIn) _mi;
            if (!AutoReplyEngine.isObjectReplied(context, mi)) {

                if (mi.getProps() == null) {
                    mi.setProps(new HashMap<String, String>());
                }
                // The "retry" property travels in the JSON broadcast and in the scheduled message,
                // so consumers can tell a retry from a first delivery.
                mi.getProps().put("retry", "true");
                AppLog.logRemoteIfEnabled(context, "add retry mi:" + mi.getBody());
                killedInList.add(mi);

            }
        }
        if (CollectionUtils.isEmpty(killedInList)) {
            return;
        } else {
            AppLog.logRemoteIfEnabled(context, "There are " + killedInList.size() + " sms to retry after killed");
            for (MessageIn message : killedInList) {
                {
                    BroadcastHelper.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", gson.toJson(message));

                    ProcessChecker.scheduleMessage(context, message, true);
                }
            }
            AppLog.logRemoteIfEnabled(context, "done, " + killedInList.size() + " sms retry done after killed");
        }
    }

    /**
     * Forwards inbox messages from the last 6 hours that this rule has not yet forwarded, and only
     * while the "autoswitch" master switch is on.
     */
    public static void checkUnforwardedForRule(Context context, Rule rule) {
        String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (autoSwitch == null || !Boolean.valueOf(autoSwitch)) {
            AppLog.logDebug("forward is off,checkUnForwardedSMSForRule aborted.");
            return;
        }

        List<SMSForwardLog> logs = ForwardLogDao.getInstance(context).getAll();

        final int hours = 6;
        List<MessageIn> lastOneHourSMSin = SMSUtils.getInboxSmsLastHours(context, hours);

        AppLog.logDebug("there are " + lastOneHourSMSin.size() + " last one hour inbox sms to checkUnForwardedSMSForRule");

        List<MessageIn> realLastOneHourSMSin = new ArrayList<MessageIn>();
        long now = System.currentTimeMillis();
        for (MessageIn mi : lastOneHourSMSin) {
            // 6 hours is 21,600,000 ms. The loop stops at the first older message, so it relies on
            // the list being newest first; any in-window message after an older one is dropped.
            if (now - mi.getRecvDate() > 3600000L * hours) {
                break;
            } else {
                realLastOneHourSMSin.add(mi);
            }
        }
        List<MessageIn> filteredList = new ArrayList<MessageIn>();
        for (MessageIn mi : realLastOneHourSMSin) {
            // Drops messages received outside the configured forwarding time window.
            if (TimeUtils.isInForwardTime(context, mi)) {
                filteredList.add(mi);
            }
        }
        realLastOneHourSMSin = filteredList;

        AppLog.logDebug("there are " + realLastOneHourSMSin.size() + " last one hour inbox sms to real checkUnForwardedSMSForRule");
        // A disabled rule exits here, after the inbox has already been read and filtered.
        if (!rule.isEnable()) {
            return;
        }

        List<MessageIn> ins = SMSUtils
                .filterUnforwardedInbox(context, rule,
                        logs, realLastOneHourSMSin, false);
        if (ins != null) {
            if (ins.size() > 0) {
                for (MessageIn _in : ins) {
                    AppLog.logDebug("start fwd loudiao message " + _in.getMessageId() + " for rule:" + rule.getDescription());
                    SmsForwarder2.forwardMessage(context, _in, rule, false, true);
                }
            }
        }

    }

    public static void checkUnforwardedForRuleAsync(final Context context, final Rule rule) {
        // Queued on the serial executor so the scan runs off the calling thread.
        ThreadPoolHelper.getInstance().submitSerial(new Runnable() {
            @Override
            public void run() {
                checkUnforwardedForRule(context, rule);

            }
        });
    }

    /**
     * Runs auto-reply for inbox messages from the last given number of minutes that have no reply
     * recorded.
     */
    public static void checkUnrepliedSms(Context context, boolean force, int minutes) {

        // Intake-only mode is checked before the master switch and the rule list, so it wins over
        // both.
        if (IntakeMode.isIntakeOnly(context)) {
            AppLog.logRemoteIfEnabled(context, "checkUnRepliedSMS skipped,intake only mode is on");
            return;
        }
        String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (autoSwitch == null || !Boolean.valueOf(autoSwitch)) {
            AppLog.logDebug("master switch is off,retry aborted.");
            return;
        }
        List<ReplyRule> rules = replyRuleStore.getAll(context);
        if (rules == null || rules.size() == 0) {
            return;
        }

        List<MessageIn> lastOneHourSMSin = SMSUtils.getInboxSmsLastMinutes(context, minutes);

        AppLog.logRemoteIfEnabled(context, "there are " + lastOneHourSMSin.size() + "  inbox sms to check unreplied");
        if (checkTask == null) {
            checkTask = new UnrepliedChecker();
        }
        for (MessageIn mi : lastOneHourSMSin) {
            if (AutoReplyEngine.isObjectReplied(context, mi)) {

                continue;
            }
            // The true flag is passed to autoReply for every message that reaches this point.
            AutoReplyEngine.autoReply(context, mi, true);

        }
    }

    private static void deleteIfEnabled(Context context, boolean forwardedByNet, String messageId) {
        try {
            String deleteByForwardStr = KeyValueStore.getInstance(context).getValue("fwd_delete_sms");
            if (deleteByForwardStr != null && deleteByForwardStr.equals("true")) {
                deleteSmsById(context, messageId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The query filters by address, and each row is checked again with equals before it is
     * deleted.
     */
    public static void deleteSmsByAddress(Context context, String address) {

        try {
            Uri uri = Uri.parse("content://sms/inbox");
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { "_id", "thread_id", "address",
                            "person", "date", "body" },
                    " address=?", new String[] { address }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) { // must check the result to prevent exception
                    do {
                        long id = cursor.getLong(0);
                        String smsNumber = cursor.getString(2);
                        Log.i("WoReply2", "0>" + cursor.getString(0) + "1>" + cursor.getString(1) + "2>"
                                + cursor.getString(2) + "<-1>" + cursor.getString(3) + "4>" + cursor.getString(4) + "5>"
                                + cursor.getString(5));
                        Log.i("WoReply2", "date" + cursor.getString(0));
                        if (smsNumber.equals(address)) {
                            // The extra date condition limits each delete to the row read from the
                            // cursor.
                            context.getContentResolver()
                                    .delete(Uri.parse("content://sms/" + id), "date=?",
                                            new String[] { cursor.getString(4) });
                            Log.i("WoReply2", "Delete success.........");

                        }
                    } while (cursor.moveToNext());
                    // Called only when the query returned at least one row.
                    App.notifySmsChanged(context);
                }

            }
        } catch (Exception e) {
            Log.e("WoReply2", e.toString(), e);
        }
    }

    /**
     * Returns the number of rows deleted, or 0 when the delete throws.
     */
    public static int deleteSmsById(Context context, String messageId) {
        int count = 0;
        try {
            count = context.getContentResolver().delete(Uri.parse("content://sms/" + messageId), null, null);
            Log.i("WoReply2", "Delete success.........");
        } catch (Exception e) {
        }
        return count;
    }

    public static int deleteSmsByIdAndMessage(Context context, String messageId, ISMS sms) {
        int count = 0;
        try {
            count = context.getContentResolver().delete(Uri.parse("content://sms/" + messageId), null, null);
            Log.i("WoReply2", "Delete success.........");
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Deletes inbox rows whose address and body both match exactly.
     */
    public static int deleteSmsByBodyAndAddress(Context context, String bodyText, String address) {
        int count = 0;

        try {
            Uri uri = Uri.parse("content://sms/inbox");
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { "_id", "thread_id", "address",
                            "person", "date", "body" },
                    " address=?", new String[] { address }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) { // must check the result to prevent exception
                    do {
                        long id = cursor.getLong(0);
                        String smsNumber = cursor.getString(2);
                        String message = cursor.getString(5);
                        Log.i("WoReply2", "0>" + cursor.getString(0) + "1>" + cursor.getString(1) + "2>"
                                + cursor.getString(2) + "<-1>" + cursor.getString(3) + "4>" + cursor.getString(4) + "5>"
                                + cursor.getString(5));
                        Log.i("WoReply2", "date" + cursor.getString(0));
                        if (bodyText.equals(message) && smsNumber.equals(address)) {
                            // count is overwritten on each match, so the result is the row count
                            // of the last delete, not a total.
                            count = context.getContentResolver()
                                    .delete(Uri.parse("content://sms/" + id), "date=?",
                                            new String[] { cursor.getString(4) });
                            Log.i("WoReply2", "Delete success.........");

                        }
                    } while (cursor.moveToNext());
                    App.notifySmsChanged(context);
                }

            }
        } catch (Exception e) {
            Log.e("WoReply2", e.toString(), e);
        }

        return count;
    }

    public static void removeDbEntry(Context context, String key) {
        TaggedMessageDao.getInstance(context).removeTaggedMessages(key);

    }

    /**
     * Suffixes are added in a fixed order: owner phone number, then source number and/or contact
     * name, then signature.
     */
    public static String buildForwardText(Context context, String body, String fromPhoneNumber) {
        String containSourceNumber = KeyValueStore.getInstance(context)
                .getValue("contain_source_number");

        String containSourceName = KeyValueStore.getInstance(context)
                .getValue("contain_source_name");
        String fwdIndicator = context.getString(R.string.fwd_indicator);
        // get the contact name
        String contactName = ContactUtils.findContactName(context, fromPhoneNumber);
        String myPhoneNumber = RegisterManager.getMobile(context);

        if (StringUtils.isNotBlank(myPhoneNumber) && IncludeOwnerSettings.isIncludeOwner(context)) {
            body += context.getString(R.string.msg_by_phone) + myPhoneNumber;
        }

        // Any stored value other than the "not contain" tag adds the source number; when source
        // names are on and a contact is found, the name comes first with the number in
        // parentheses.
        if (containSourceNumber != null &&
                !containSourceNumber.equals(ServerUrls.notContainSourceNumberTag)) {
            if (containSourceName != null && containSourceName.equals(PermissionConfig.containSourceNameTag)) {
                if (contactName != null) {
                    body += fwdIndicator + contactName + "( " + fromPhoneNumber + " )";
                } else {
                    body += fwdIndicator + " " + fromPhoneNumber + " ";
                }
            } else {
                body += fwdIndicator + " " + fromPhoneNumber + " ";
            }
        } else {
            // With the source number off, only a contact name can be added; with no contact found,
            // nothing is added.
            if (containSourceName != null && containSourceName.equals(PermissionConfig.containSourceNameTag)) {
                if (contactName != null) {
                    body += fwdIndicator + contactName;
                }

            }
        }
        String fwdSigSwitch = KeyValueStore.getInstance(context).getValue("FWD_SIGNATURE_SWITCH");
        // The signature is added only when the switch is on and the suffix text is not empty, e.g.
        // "hi" becomes "hi -- sig".
        if (fwdSigSwitch != null && Boolean.parseBoolean(fwdSigSwitch)) {
            String sigSuffix = KeyValueStore.getInstance(context)
                    .getValue("FWD_SUFFIX_CONTENT");
            if (sigSuffix != null && sigSuffix.length() > 0) {
                body += " -- " + sigSuffix;
            }
        }
        return body;
    }

    /**
     * Returns recipients as a comma-joined string, using the contact name where one exists and the
     * raw address otherwise. Returns "" when the message has no recorded forwards.
     */
    public static String getForwardedToNames(Context context, MessageIn message) {

        String key = message.getKey();
        String msgids = KeyValueStore.getInstance(context).getFromMap("DB_MESSAGE_IN_FWD_STATE_MAP", key);

        StringBuffer sb = new StringBuffer();

        if (msgids != null) {
            List<String> fwdTos = new ArrayList<String>();
            if (msgids.indexOf(",") == -1) {
                fwdTos.add(msgids);
            } else {
                String strs[] = msgids.split(",");
                if (strs != null) {
                    for (String s : strs) {
                        fwdTos.add(s);
                    }
                }
            }
            for (String s : fwdTos) {
                String n = ContactUtils.findContactName(context, s);
                if (n == null || n.length() <= 0) {
                    n = s;
                }
                if (sb.length() > 0) {
                    sb.append("," + n);
                } else {
                    sb.append(n);
                }
            }

        }
        return sb.toString();
    }

    /**
     * Same recipient list as getForwardedToNames, returned as raw addresses.
     */
    public static String getForwardedToAddresses(Context context, MessageIn message) {

        String key = message.getKey();
        String msgids = KeyValueStore.getInstance(context).getFromMap("DB_MESSAGE_IN_FWD_STATE_MAP", key);
        StringBuffer sb = new StringBuffer();

        if (msgids != null) {
            List<String> fwdTos = new ArrayList<String>();
            if (msgids.indexOf(",") == -1) {
                fwdTos.add(msgids);
            } else {
                String strs[] = msgids.split(",");
                if (strs != null) {
                    for (String s : strs) {
                        fwdTos.add(s);
                    }
                }
            }
            for (String s : fwdTos) {
                String n = s;
                if (n != null && n.length() > 0) {

                }
                if (sb.length() > 0) {
                    sb.append("," + n);
                } else {
                    sb.append(n);
                }
            }

        }
        return sb.toString();
    }

    /**
     * Writes a copy into the sent box. A failed insert is retried once after 1 second; a second
     * failure is ignored.
     */
    public static void insertToSentBox(Context context, String to, String body) {
        ContentValues sentSms = new ContentValues();
        sentSms.put("address", to);
        sentSms.put("body", body);

        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            Uri uri = Uri.parse("content://sms/sent");
            contentResolver.insert(uri, sentSms);
            AppLog.logRemoteIfEnabled(context, "fwdok:inserting to sentbox ok");
        } catch (Exception e) {
            try {
                Thread.currentThread().sleep(1000);

                ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                Uri uri = Uri.parse("content://sms/sent");
                contentResolver.insert(uri, sentSms);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Three checks in order: the per-recipient flag, then the content digest when
     * FWDSTATE_BY_CONTENT_SWITCH is on, then a scan of sent messages.
     */
    public static boolean isAlreadyForwarded(Context context, MessageIn mi, String toAddress) {
        String key = mi.getKey() + toAddress;
        String result = KeyValueStore.getInstance(context).getFromMap("FWD_STATE_MAP", key);

        if (StringUtils.isNotEmpty(result)) {
            if (result.equals("true")) {

                return true;
            }
        }
        try {
            String autoSwitch = KeyValueStore.getInstance(context)
                    .getValue("FWDSTATE_BY_CONTENT_SWITCH");
            if (autoSwitch != null && Boolean.parseBoolean(autoSwitch)) {

                boolean fwded = isForwardedByContent(context, mi, toAddress);
                if (fwded) {
                    AppLog.logRemoteIfEnabled(context,
                            "this sms is fwded by content:" + mi.getFromAddress() + "," + mi.getBody() + ","
                                    + mi.getToAddress());
                    return true;
                }
            }
        } catch (Exception e) {

        }
        // Without a message id, the sent-box scan is skipped and the answer is false.
        if (mi.getMessageId() == null) {
            return false;
        }
        // Only messages sent from the receive time up to now are scanned.
        List<MessageOut> sentSms = SMSUtils.getSentSmsBetween(context, mi.getRecvDate(), System.currentTimeMillis());
        if (sentSms != null && sentSms.size() > 0) {
            for (MessageOut messageOut : sentSms) {
                if (messageOut.getToAddress().equals(toAddress)) {
                    // Uses contains rather than equals because forwarded text carries suffixes
                    // added by buildForwardText.
                    if (messageOut.getBody().contains(mi.getBody())) {
                        AppLog.logRemoteIfEnabled(context, "found sent sms in out box,body:" + messageOut.getBody());
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * Rebuilds the digest with the same field order as markProcessedByContent; any error reads as
     * not forwarded.
     */
    private static boolean isForwardedByContent(Context context, ISMS mi, String toAddress) {

        String raw = mi.getOccurTime() + mi.getFromAddress() + mi.getBody() + toAddress;
        try {
            String digest = DigestHelper.getInstance().digest(raw);
            String s = KeyValueStore.getInstance(context).getFromMap("MSG_PROCESS_STATE_MAP_BY_CONTENT", digest);
            if (s != null) {
                boolean stored = Boolean.parseBoolean(s);
                return stored;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * True only when an inbox row with this id is still unread.
     */
    public static boolean hasUnreadSms(Context ctx, String messageId) {
        Uri uri = Uri.parse("content://sms/inbox");
        String where = " read=0 and _id=" + messageId;
        Cursor cursor = ctx.getContentResolver().query(uri, null, where, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return false;
                }
                if (cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return false;
    }

    private static void notifyUser(Context context, String fromPhoneNumber, String toPhoneNumber, String body,
            String messageId) {
        String dbNotifyMethod = KeyValueStore.getInstance(context)
                .getValue("notify_method");
        AppLog.logRemoteIfEnabled(context, "SMSDS:dbNotifyMethod=" + dbNotifyMethod);

        // No stored method falls back to the standard notification; values other than "tan" or
        // "notif" show nothing.
        if (dbNotifyMethod == null) {

            NotificationHelper.showSmsNotification(context, fromPhoneNumber, toPhoneNumber, body);

        } else if (dbNotifyMethod.equals("tan")) {
            NotificationHelper.showPlaceholderNotification(context, fromPhoneNumber, toPhoneNumber, body, messageId);

        } else if (dbNotifyMethod.equals("notif")) {
            NotificationHelper.showSmsNotification(context, fromPhoneNumber, toPhoneNumber, body);
        }

        String dbNotifyVibrate = KeyValueStore.getInstance(context)
                .getValue("notify_vibrate");
        if (dbNotifyVibrate != null && dbNotifyVibrate.equals("true")) {
            // The 1-second pause happens only when vibration is enabled and the ringer is in
            // normal or vibrate mode.
            if (RingerModeUtils.isNormalMode(context) || RingerModeUtils.isVibrateMode(context)) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

            }
        }

    }

    /**
     * Appends the message to the JSON list stored under "deleted_SMS", starting a new list when
     * nothing is stored or the stored list is empty.
     */
    public static void addToDeletedList(Context ctx, MessageIn mi) {

        if (mi == null) {
            return;
        }
        final String deletedSMSKey = "deleted_SMS";
        String dbValue = KeyValueStore.getInstance(ctx).getValue(deletedSMSKey);
        List<MessageIn> mis = null;
        if (dbValue == null || dbValue.length() <= 0) {
            mis = new ArrayList<MessageIn>();
        } else {
            try {
                mis = JsonUtils.parseMessageIns(dbValue);
                if (mis == null || mis.size() <= 0) {

                    mis = new ArrayList<MessageIn>();
                }
            } catch (Exception e) {

            }

        }
        if (mis != null) {
            mis.add(mi);
        }
        KeyValueStore.getInstance(ctx).putValue(deletedSMSKey, JsonUtils.toJsonMessageIns(mis));

    }

    public static void doNothing(Context context) {

    }

    /**
     * Receives the radio's result for each SMS the app sends (action com.wozhuan.SMS_SENT, on
     * intents that carry the app's package). A failed last part, the one that names the number,
     * is told to the user; a sent one needs nothing more, as the senders record their own sends.
     */
    public static void registerSmsSentReceiver(Context context) {
        android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getResultCode() == android.app.Activity.RESULT_OK || !"true".equals(intent.getStringExtra("LAST_PART"))) {
                    return;
                }
                String to = intent.getStringExtra("toPhoneNumber");
                AppLog.logRemoteIfEnabled(context, "sms to " + to + " not sent, result " + getResultCode());
                NotificationHelper.showNewMessageNotification(context, context.getString(R.string.notification_title_message_sending_failed),
                        context.getString(R.string.sms_not_sent_to, to, getResultCode()));
            }
        };
        IntentFilter filter = new IntentFilter("com.wozhuan.SMS_SENT");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Simulates receiving message from source, as the rule test screens do, so the enabled reply
     * rules answer it.
     */
    public static void sendTestSms(Context context, String message, String source) {
        MessageBroadcastHelper.broadcastMessage(context, source, message);
    }

    /**
     * Intake-only mode removes any existing observer instead of adding one.
     */
    public static void registerSmsObserver(App app, Context context) {
        if (IntakeMode.isIntakeOnly(context)) {
            unregisterSmsObserver(app, context);
            AppLog.logRemoteIfEnabled(context, "registerSMSObserver skipped,intake only mode is on");
            return;
        }
        if (!PermissionUtils.hasAllPermissions(context, new String[] { Manifest.permission.READ_SMS })) {
            AppLog.logInfo("registerSMSObserver abort due to lack of the read sms permission");
            return;
        }
        try {

            // The old observer is removed first so that no more than one stays registered.
            unregisterSmsObserver(app, context);
        } catch (Exception e) {

        } finally {
            // Registration sits in finally, so it still runs if unregistering throws. The true
            // argument also watches descendant URIs.
            SmsObserver observer = new SmsObserver(context);
            context.getContentResolver().registerContentObserver(ServerUrls.smsUri, true,
                    observer);
            app.setSmsObserver(observer);

            AppLog.logDebug("sms observer registered ok ");
        }
    }

    private static void logForward(String fromAddress, String toAddress, String body, Context context,
            boolean forwardByNet, String forwardLog) {
        SMSForwardLog smsForwardLog = new SMSForwardLog();
        smsForwardLog.setFrom(fromAddress);
        smsForwardLog.setTo(toAddress);
        smsForwardLog.setMsg(body);
        smsForwardLog.setTime(System.currentTimeMillis());
        smsForwardLog.setSentResult(forwardLog);
        // ext1 records the channel as "true" for network forwards and "false" for SMS forwards.
        smsForwardLog.setExt1(String.valueOf(forwardByNet));
        ForwardLogDao.getInstance(context).insert(smsForwardLog);
        StatUtils.recordFwdLogStat(context, smsForwardLog);
    }

    /**
     * Local broadcast, seen only by receivers inside this app process; the message key uses the
     * action name as its extra key.
     */
    private static void broadcastForwarded(Context context, String msgKey) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent localIntent = new Intent("com.syvotec.wozhuan3.FWD_BYNET_OK");
            localIntent.putExtra("com.syvotec.wozhuan3.FWD_BYNET_OK", msgKey);
            localBroadcastManager.sendBroadcast(localIntent);
            AppLog.logDebug("broadcast new message fwded:" + msgKey);
        } catch (Exception e) {
            AppLog.logException("", e);

        }

    }

    public static void sendLongSms(Context context, String message, String toAddress) {
        SmsManager smsManager = SmsManager.getDefault();

        ArrayList<String> parts = smsManager.divideMessage(message);
        int numParts = parts.size();

        ArrayList<PendingIntent> sendIntentLists = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveryIntentLists = new ArrayList<PendingIntent>();

        // Only the last part carries LAST_PART and the full message, so the sent receiver can act
        // once per message instead of once per part.
        for (int i = 0; i < numParts; i++) {
            Intent _intent = new Intent("com.wozhuan.SMS_SENT").setPackage(context.getPackageName());
            if (i == numParts - 1) {
                _intent.putExtra("LAST_PART", "true");
                _intent.putExtra("message", message);
                _intent.putExtra("toPhoneNumber", toAddress);
            }
            // The request code is the current time in milliseconds cast to int, plus the part
            // index, so each part gets its own code.
            PendingIntent sentIntent = AndroidUtils.createDefaultPendingIntent(context,
                    (int) Calendar.getInstance().getTimeInMillis() + i, _intent, AndroidUtils.PendingIntentType.broadcast);

            sendIntentLists.add(sentIntent);

            // Every delivery intent carries the recipient and full message, so each part's
            // delivery report has them.
            Intent deliveryIntent = new Intent("com.wozhuan.SMS_DELIVERED");
            deliveryIntent.putExtra("toPhoneNumber", toAddress);
            deliveryIntent.putExtra("message", message);

            PendingIntent deliveredIntent = AndroidUtils.createDefaultPendingIntent(context,
                    (int) Calendar.getInstance().getTimeInMillis() + i, deliveryIntent,
                    AndroidUtils.PendingIntentType.broadcast);
            deliveryIntentLists.add(deliveredIntent);

        }
        smsManager.sendMultipartTextMessage(toAddress, null, parts, sendIntentLists, deliveryIntentLists);
        ContentValues sentSms = new ContentValues();
        sentSms.put("address", toAddress);
        sentSms.put("body", message);

        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Uri uri = Uri.parse("content://sms/sent");
        contentResolver.insert(uri, sentSms);
        App.notifySmsChanged(context);
    }

    public static void sendSms(Context context, String message, String toAddress) {
        SmsManager smsManager = SmsManager.getDefault();

        ArrayList<String> parts;
        // If splitting fails, the whole text is sent as one part.
        try {
            parts = smsManager.divideMessage(message);
        } catch (Exception e) {
            parts = new ArrayList<String>();
            parts.add(message);
        }
        int numParts = parts.size();

        ArrayList<PendingIntent> sendIntentLists = new ArrayList<PendingIntent>();

        for (int i = 0; i < numParts; i++) {
            Intent _intent = new Intent("com.wozhuan.SMS_SENT").setPackage(context.getPackageName());
            if (i == numParts - 1) {
                _intent.putExtra("LAST_PART", "true");
                _intent.putExtra("message", message);
                _intent.putExtra("toPhoneNumber", toAddress);
            }
            PendingIntent sentIntent = AndroidUtils.createDefaultPendingIntent(context,
                    (int) Calendar.getInstance().getTimeInMillis() + i, _intent, AndroidUtils.PendingIntentType.broadcast);

            sendIntentLists.add(sentIntent);

        }
        // No delivery intents are passed, so this path asks for no delivery reports.
        smsManager.sendMultipartTextMessage(toAddress, null, parts, sendIntentLists, null);

        try {
            ContentValues sentSms = new ContentValues();
            sentSms.put("address", toAddress);
            sentSms.put("body", message);

            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            Uri uri = Uri.parse("content://sms/sent");
            contentResolver.insert(uri, sentSms);

        } catch (SecurityException e) {
            BroadcastHelper.sendBroadcastWithExtra(context, "com.brirodor.wozhuan3.notif_message",
                    context.getString(R.string.message_sending_failing_permission_reason));
            NotificationHelper.showNewMessageNotification(context, context.getString(R.string.notification_title_message_sending_failed),
                    context.getString(2131821652));
        } catch (Exception e) {
        }
        // Runs whether or not the sent-box insert worked.
        App.notifySmsChanged(context);
    }

}
