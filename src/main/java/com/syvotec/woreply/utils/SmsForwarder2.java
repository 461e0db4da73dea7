package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.google.gson.Gson;
import com.syvotec.woreply.App;
import com.syvotec.woreply.db.ForwardLogDao;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;

import java.util.Collections;
import java.util.List;

/**
 * Forwards one received SMS to the targets of a forward rule.
 */
public final class SmsForwarder2 {
    private static final Object lock = new Object();

    private SmsForwarder2() {
    }

    /**
     * Forwards a message as it comes in, by each enabled rule that matches it and has not
     * forwarded it yet, while the master switch is on and within the forwarding hours. Runs on the
     * same serial queue as the rule scans, so a message is not sent twice.
     */
    public static void forwardByRulesAsync(final Context context, final MessageIn mi) {
        if (mi == null) {
            return;
        }
        ThreadPoolHelper.getInstance().submitSerial(new Runnable() {
            @Override
            public void run() {
                if (App.isAppDisabled(context) || !ServiceConsent.isAutoSwitchOn(context) || !TimeUtils.isInForwardTime(context, mi)) {
                    return;
                }
                List<Rule> rules = RuleStore.getAll(context);
                if (rules == null) {
                    return;
                }
                List<SMSForwardLog> logs = ForwardLogDao.getInstance(context).getAll();
                for (Rule rule : rules) {
                    if (rule.isEnable() && !SMSUtils.filterUnforwardedInbox(context, rule, logs,
                            Collections.singletonList(mi), false).isEmpty()) {
                        forwardMessage(context, mi, rule, false, true);
                    }
                }
            }
        });
    }

    /**
     * Sends mi to each channel the rule ticks: its phone numbers by SMS, e-mail addresses, the
     * web account, WeChat, network push and Telegram targets, each in the rule's own template when
     * it has one. Nothing goes while the server has disabled this version, nor, unlicensed, once 6
     * forwards were made this month. With checkForwarded a phone number already reached is
     * skipped; force sends e-mail even when it was sent before.
     */
    public static void forwardMessage(Context context, MessageIn mi, Rule rule, boolean force, boolean checkForwarded) {
        if (context == null || mi == null || rule == null) {
            return;
        }
        if (App.isAppDisabled(context)) {
            AppLog.logRemoteIfEnabled(context, "app disabled ,rule fwd aborted");
            return;
        }
        int count = StatUtils.getFwdCountThisMonth(context);
        if (!LicenseManager.isLicenseActive(context) && count >= 3 * 2) {
            AppLog.logRemoteIfEnabled(context, "exceed month fwd count,rule fwd aborted." + count);
            return;
        }
        String text = SmsForwardHelper.buildForwardText(context, mi.getBody(), mi.getFromAddress());
        if (rule.isCustomTemplate() && StringUtils.isNotBlank(rule.getCustomTemplateContent())) {
            text = SmsTemplateFormatter.formatSms(context, mi, new Gson().fromJson(rule.getCustomTemplateContent(), CustomTemplateRule.class));
        }
        String to = rule.getTo();
        if (rule.isToSms() && to != null && to.trim().length() > 0) {
            for (String target : to.trim().split(" ")) {
                if (target.length() == 0) {
                    continue;
                }
                if (checkForwarded && SmsForwardHelper.isAlreadyForwarded(context, mi, target)) {
                    AppLog.logDebug("already forwarded " + mi.getKey() + " to " + target);
                    continue;
                }
                synchronized (lock) {
                    SmsForwardHelper.sendSms(context, text, target);
                    SmsForwardHelper.forwardMessageIn(context, mi, target);
                }
            }
        }
        String emails = rule.getToEmailAddresses();
        if (emails != null && emails.trim().length() > 0) {
            for (String email : emails.trim().split(" ")) {
                if (email.length() > 0) {
                    EmailHelper.sendSms(context, mi, email, text, false, force);
                }
            }
        }
        if (rule.isToWeb()) {
            MsgFwdRequest request = new MsgFwdRequest();
            request.setContent(mi.getBody());
            request.setFrom(mi.getFromAddress());
            request.setRecvTime(mi.getRecvDate());
            WebForwardUtils.sendWebRequest(context, request, text);
        }
        if (rule.isFwdWx() && StringUtils.isNotBlank(rule.getFwdWxNumbersJson())) {
            WxForwarder.forwardMessageTo(context, mi, rule.getFwdWxNumbersJson(), text, false);
        }
        if (rule.isFwdByNet() && StringUtils.isNotBlank(rule.getFwdByNetNumberJson())) {
            List<String> numbers = JsonUtils.parseStringList(rule.getFwdByNetNumberJson());
            if (numbers != null) {
                for (String number : numbers) {
                    NetPushForwarder.forward(context, mi, number, text);
                }
            }
        }
        if (rule.isFwdTelegram() && StringUtils.isNotBlank(rule.getFwdTelegramTargetUsernames())) {
            TelegramForwarder.forwardMessage(context, mi, rule.getFwdTelegramTargetUsernames(), text);
        }
    }

    /**
     * Sends body as it is to one number and records the forward of the message smsKey from from.
     */
    public static void forwardRawSms(String from, String to, String body, String smsKey, Context context, boolean viaNet) {
        if (context == null || to == null || body == null) {
            return;
        }
        synchronized (lock) {
            SmsForwardHelper.sendSms(context, body, to);
            SmsForwardHelper.onSmsSent(context, System.currentTimeMillis(), from, smsKey, smsKey, to, body, viaNet);
        }
    }
}
