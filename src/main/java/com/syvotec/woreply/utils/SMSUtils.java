package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MessageOut;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Time-window reads of the phone's SMS store, and the inbox filter the forward retries use. Lists
 * are newest first.
 */
public final class SMSUtils {

    private SMSUtils() {
    }

    /**
     * Received and sent messages from sinceMillis on.
     */
    public static List<ISMS> getSmsSince(Context context, long sinceMillis) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(sinceMillis));
        return SmsReader.query(context, SmsReader.SMS_URI, "date >= ?", args, "date DESC, _id DESC");
    }

    public static List<MessageIn> getInboxSmsLastHours(Context context, int hours) {
        return getInboxSince(context, System.currentTimeMillis() - hours * 3600000L);
    }

    public static List<MessageIn> getInboxSmsLastMinutes(Context context, int minutes) {
        return getInboxSince(context, System.currentTimeMillis() - minutes * 60000L);
    }

    /**
     * Sent messages from fromMillis up to toMillis, both included.
     */
    public static List<MessageOut> getSentSmsBetween(Context context, long fromMillis, long toMillis) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(fromMillis));
        args.add(String.valueOf(toMillis));
        List<MessageOut> result = new ArrayList<MessageOut>();
        for (ISMS sms : SmsReader.query(context, SmsReader.SENT_URI, "date >= ? AND date <= ?", args, "date DESC, _id DESC")) {
            if (sms instanceof MessageOut) {
                result.add((MessageOut) sms);
            }
        }
        return result;
    }

    /**
     * The messages of inbox that the rule matches and that have not been forwarded yet: no
     * forward log of the same sender and text, and, for a rule with phone targets, some target
     * not yet reached. includeForwarded keeps the forwarded ones as well. A rule limited to
     * unread messages skips read ones.
     */
    public static List<MessageIn> filterUnforwardedInbox(Context context, Rule rule, List<SMSForwardLog> logs,
                                                         List<MessageIn> inbox, boolean includeForwarded) {
        List<MessageIn> result = new ArrayList<MessageIn>();
        if (rule == null || inbox == null) {
            return result;
        }
        RuleMatcher2 matcher = new RuleMatcher2(context);
        for (MessageIn mi : inbox) {
            if (rule.isOnlyFwdUnRead() && !mi.isUnRead()) {
                continue;
            }
            if (!matcher.matches(mi, rule)) {
                continue;
            }
            if (includeForwarded || !isForwarded(context, rule, logs, mi)) {
                result.add(mi);
            }
        }
        return result;
    }

    private static boolean isForwarded(Context context, Rule rule, List<SMSForwardLog> logs, MessageIn mi) {
        if (logs != null) {
            for (SMSForwardLog log : logs) {
                if (log != null && mi.getFromAddress() != null && mi.getFromAddress().equals(log.getFrom())
                        && mi.getBody() != null && mi.getBody().equals(log.getMsg())) {
                    return true;
                }
            }
        }
        String to = rule.getTo();
        if (to == null || to.trim().length() == 0) {
            return false;
        }
        for (String target : to.trim().split(" ")) {
            if (target.length() > 0 && !SmsForwardHelper.isAlreadyForwarded(context, mi, target)) {
                return false;
            }
        }
        return true;
    }

    private static List<MessageIn> getInboxSince(Context context, long sinceMillis) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(sinceMillis));
        List<MessageIn> result = new ArrayList<MessageIn>();
        for (ISMS sms : SmsReader.query(context, SmsReader.INBOX_URI, "date >= ?", args, "date DESC, _id DESC")) {
            if (sms instanceof MessageIn) {
                result.add((MessageIn) sms);
            }
        }
        return result;
    }
}
