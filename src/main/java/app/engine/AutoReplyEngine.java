/*
 * Decides which rules answer an incoming call or SMS and carries each reply out. The entry point
 * reads the "autoswitch" setting, asks a shared UnrepliedChecker for matching rules, and applies
 * the monthly free quota once for the whole batch. Each enabled rule is then replied to at once or
 * delayed: through DelayReplyScheduler when it accepts the job, otherwise through the rule's Timer
 * from ReplyRuleTimerStatusManager. performReply is where both paths meet. It cancels any pending
 * timer task for the rule, rejects items that arrived before the rule was last changed, skips
 * pairs already marked replied, and hands off to a ReplySender, followed by optional emails.
 */
package app.engine;

import android.Manifest;
import android.content.Context;

import app.util.CollectionUtils;
import common.DigestHelper;

import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.ReplyRuleTimerStatusManager;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.ContactLookup;
import com.syvotec.woreply.utils.DelayReplyScheduler;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.EmailReplySettings;
import com.syvotec.woreply.utils.EmailSender;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.NamedTimerTask;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.ReplyContentUtils;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.TimeUtils;
import com.syvotec.woreply.utils.UnrepliedChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class AutoReplyEngine {
    private static Object lock = new Object();

    /**
     * Used whenever a caller passes a null sender; shouldUseSender treats this same instance as
     * SIM-based.
     */
    private static ReplySender defaultSender = new SimSmsReplySender();

    /**
     * Shared across all calls. The matcher is created once and its context is replaced on every
     * call.
     */
    static UnrepliedChecker ruleMatcher;

    /**
     * Uses the default SIM sender.
     */
    public static void autoReply(Context context, IncomingObject item, boolean retry) {
        autoReplyWithSender(context, item, retry, null);
    }

    /**
     * The sender argument may be null, which selects defaultSender inside performReply.
     */
    public static void autoReplyWithSender(Context context, IncomingObject item, boolean retry, ReplySender sender) {
        if (lock == null) {
            lock = new Object();
        }
        AppLog.logRemoteIfEnabled(context, "start auto reply incoming object:" + item + ",retry=" + retry);
        if (context != null) {
            if (ruleMatcher == null) {
                ruleMatcher = new UnrepliedChecker();
            }
        }
        ruleMatcher.setContext(context);
        // Boolean.valueOf yields true only for "true" in any case. A missing or other value
        // normalizes to "false", which turns the whole auto-reply off.
        String autoreply = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (autoreply == null || !Boolean.valueOf(autoreply)) {
            autoreply = "false";
        } else {
            autoreply = "true";
        }

        if ("true".equalsIgnoreCase(autoreply)) {
            List<ReplyRule> ruleGroup = ruleMatcher.findMatchingRules(item);
            int rules = ruleGroup == null ? 0 : ruleGroup.size();
            AppLog.logRemoteIfEnabled(context, "find " + rules + " match rules for incoming object " + item);
            // An empty match list reports a failure only when hasApplicableRule says some rule
            // could have applied. Otherwise the item is ignored and only a debug line is logged.
            if (CollectionUtils.isEmpty(ruleGroup)) {
                if (ruleMatcher.hasApplicableRule(item)) {
                    ReplyFailures.reportFailedReply(context, item, context.getString(R.string.replyfailed_caution));
                } else {
                    AppLog.logRemoteIfEnabled(context, "no enabled rule applies to incoming object " + item + ",failure log skipped");
                }
                return;
            }

            // Checked once per incoming item before the loop. When over quota, no rule in the
            // group replies, and the user sees both a failure entry and a notification.
            if (isFreeQuotaExceeded(context)) {
                ReplyFailures.reportFailedReply(context, item, context.getString(R.string.replyfailed_caution2));
                NotificationHelper.showNewMessageNotification(context, context.getString(R.string.app_name),
                        context.getString(R.string.replyfailed_caution3));
                AppLog.logDebug("month free count exceeded.");
                return;
            }

            for (final ReplyRule rule : ruleGroup) {
                if (!rule.isEnable()) {
                    AppLog.logRemoteIfEnabled(context, "ReplyRule " + rule.getDescription() + " is not enabled.");
                    continue;
                }
                // Immediate replies always check the arrival time and pass an empty task name.
                if (!rule.isReplyDelay()) {
                    performDefaultReply(rule, item, context, retry, true, sender);
                } else {
                    // The default or SIM sender tries DelayReplyScheduler first. A non-empty
                    // result means that scheduler took the job and the rule is flagged as
                    // delaying. An empty result, or any other sender, falls back to the in-process
                    // Timer.
                    if (shouldUseSender(sender)) {
                        String result = DelayReplyScheduler.scheduleDelayedReply(context, rule, item);
                        if (StringUtils.isNotEmpty(result)) {
                            ReplyRuleTimerStatusManager.getInstance().setDelaying(rule, true);
                        } else {
                            scheduleDelayedReply(rule, item, context, retry, sender);
                        }
                    } else {
                        scheduleDelayedReply(rule, item, context, retry, sender);
                    }
                }
            }
        } else {
            AppLog.logRemoteIfEnabled(context, "auto reply switch is off,forward cancelled");
        }
    }

    /**
     * Public entry for replying with one rule. replyTo names the pending timer task to cancel, and
     * the reply itself goes to the item's source number through the default sender.
     */
    public static void replyWithRule(ReplyRule rule, IncomingObject item, Context context, String replyTo) {
        performReply(rule, item, context, false, true, replyTo, null);
    }

    private static void performDefaultReply(ReplyRule rule, IncomingObject item, Context context, boolean retry, boolean checkTime, ReplySender sender) {
        performReply(rule, item, context, retry, checkTime, "", sender);
    }

    /**
     * replyTo is a timer task name, not a destination. The reply always goes to the item's source
     * number.
     */
    private static void performReply(ReplyRule rule, IncomingObject item, Context context, boolean retry, boolean checkTime, String replyTo, ReplySender sender) {
        // Any reply for the rule clears its delaying flag and cancels the task named replyTo. When
        // a delayed task fires, this removes its own entry.
        if (ReplyRuleTimerStatusManager.getInstance().isDelaying(rule)) {
            ReplyRuleTimerStatusManager.getInstance().setDelaying(rule, false);
            ReplyRuleTimerStatusManager.getInstance().cancelTimerTask(rule, replyTo);
        }

        if (!rule.isEnable()) {
            AppLog.logDebug("rule " + rule.getName() + " is not enabled, abort");
            return;
        }

        String fromAddr = item.getSourceNumber();
        AppLog.logRemoteIfEnabled(context, "start reply on rule " + rule.getName() + ",retry=" + retry + ",checkRecvTime=" + checkTime + ",toAddress=" + fromAddr);
        if (checkTime) {

            // Takes the later of update and create time. For example, create 1000 and update 5000
            // give 5000; an item with occur time 3000 is then skipped as older than the rule.
            long updateTime = rule.getUpdateTime()
                    > rule.getCreateTime() ? rule.getUpdateTime()
                    : rule.getCreateTime();

            if (item.getOccurTime() < updateTime) {
                AppLog.logRemoteIfEnabled(context, "incomingobject recved before rule time,reply aborted,"
                        + updateTime + "," + item.getOccurTime()
                        + "--createtime:" + rule.getCreateTime() + "--updatetime:" + rule.getUpdateTime());
                return;

            } else {
                AppLog.logDebug("incomingobject after rule time:" + updateTime + ",incomingobject time:" + item.getOccurTime());
            }
        }

        // Engine-level duplicate check. AbstractReplySender.sendReply checks the same flag again,
        // and it also checks the quota again.
        if (!isRuleReplied(context, item, rule)) {
            AppLog.logRemoteIfEnabled(context, "IncomingObject " + item.getKey() + " has not been replied to " + fromAddr + ",start real auto reply with rule " + rule.getName());
            try {
                ReplySender realSender = sender == null ? defaultSender : sender;
                realSender.sendReply(context, rule, fromAddr, item, retry);
                AppLog.logRemoteIfEnabled(context, "send reply message ok for caller:" + item.getSourceNumber());
                // For once-per-caller rules, a digest of the reply content is stored against the
                // caller's number, the same digest UnrepliedChecker looks up.
                if (rule.isSameCallerReplyOnce()) {
                    // sendReply returns nothing, so this runs whenever it returns without
                    // throwing, whether doSend succeeded or not.
                    AppStateUtils.saveSameUserReplyStatus(context, item.getSourceNumber(), DigestHelper.getInstance().digest(rule.getReplyContent()));
                }
            } catch (Exception e) {
                AppLog.logException("send sms failed.", e);
            }
            //send message to email for reply
            try {
                // Forward email is sent only if enabled, contacts are readable, and the contact
                // has a valid address. Any exception here is logged and not rethrown.
                if (EmailReplySettings.isReplyToEmailEnabled(context)) {
                    if (PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_CONTACTS})) {
                        String email = ContactLookup.getContactEmail(context, item.getSourceNumber());
                        AppLog.logDebug("got reply to email:" + email);
                        if (StringUtils.isNotEmpty(email)) {
                            if (EmailHelper.isValidEmail(email)) {
                                sendForwardEmail(context, rule, item, email);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.logException("send forward email failed", e);
            }

            //send email
            try {
                // Independent of the forward email above. Each part has its own try, so a failure
                // in one does not stop the other.
                sendEmail(context, rule, item, fromAddr);
            } catch (Exception e) {
                AppLog.logException("send email failed", e);
            }
            return;
        } else {
            AppLog.logRemoteIfEnabled(context,
                    "IncomingObject " + item.getKey()
                            + " is already replied to " + fromAddr
                            + " with rule " + rule.getName());
        }
    }

    /**
     * Builds the email that forwards the reply to the caller's contact address: the configured
     * reply email fills the subject, body and sender fields, and forwardTo is the recipient.
     */
    private static SendMailRequest buildForwardRequest(Context context, ReplyRule rule, IncomingObject incomingData, String forwardTo) {
        SendMailRequest mailRequest = new SendMailRequest();
        mailRequest.setDeviceId(App.getDeviceId(context));
        mailRequest.setSmsId(incomingData.getKey());
        mailRequest.setSmsKey(incomingData.getKey());
        // The request id is current millis plus a random value under 10000, added as numbers
        // before becoming text. For example, 1700000000000 + 1234 gives "1700000001234".
        String reqId = System.currentTimeMillis() + (long) (Math.random() * 1e4) + "";
        mailRequest.setReqId(reqId);

        String date = TimeUtils.formatDateTimeWithContext(context, incomingData.getOccurTime());
        String emailAddr = EmailReplySettings.getReplyEmail(context);
        String replyContent = ReplyContentUtils.buildReplyContent(context, rule, incomingData);
        String subject = String.format(context.getString(R.string.autoreply_email_subject), emailAddr);
        String body = String.format(context.getString(R.string.autoreply_content), emailAddr, replyContent);
        mailRequest.setSubject(subject);
        mailRequest.setDate(date);
        mailRequest.setSmsRecvDate(incomingData.getOccurTime());
        mailRequest.setBody(body);
        mailRequest.setRealBody(mailRequest.getBody());
        mailRequest.setSmsFrom(emailAddr);
        mailRequest.setTo(forwardTo);
        Map<String, String> props = new HashMap<>();
        props.put("useMySubject", "true");
        props.put("autoreply", "true");
        mailRequest.setProps(props);
        return mailRequest;
    }

    /**
     * A call that is neither missed nor received drops through to "UNKNOWN TYPE", the same result
     * as a null item.
     */
    private static String describeIncoming(Context context, IncomingObject item) {
        if (item == null) {
            return "UNKNOWN TYPE";
        } else if (item instanceof IncomingCall) {
            IncomingCall call = (IncomingCall) item;
            if (call.isMissed()) {
                return String.format(context.getString(R.string.app_missedcall), item.getSourceNumber(),
                        TimeUtils.formatDateTime(item.getOccurTime()));
            } else if (call.isReceived()) {
                return String.format(context.getString(R.string.app_receivedcall), item.getSourceNumber(),
                        TimeUtils.formatDateTime(item.getOccurTime()));
            }
        } else if (item instanceof MessageIn) {
            MessageIn sms = (MessageIn) item;
            return String.format(context.getString(R.string.app_receivedsms), item.getSourceNumber(),
                    TimeUtils.formatDateTime(item.getOccurTime()), sms.getBody());
        }
        return "UNKNOWN TYPE";

    }

    /**
     * Reads the same hashed key and map that AbstractReplySender writes.
     */
    private static boolean isRuleReplied(Context context, IncomingObject item, ReplyRule rule) {
        String ruleIncomingId = StringUtils.hash(ruleKey(item, rule));
        String replied = KeyValueStore.getInstance(context)
                .getFromMap("DB_REPLY_STATUS_MAP", ruleIncomingId);
        return replied != null && Boolean.parseBoolean(replied);
    }

    /**
     * A separate copy from the one in AbstractReplySender. Changing the limit here does not change
     * the per-send check there.
     */
    private static boolean isFreeQuotaExceeded(Context context) {
        // Licensed users never hit the limit. Otherwise a count of 6 refuses the 7th reply, as the
        // SMS and call threads do.
        if (LicenseManager.isLicenseActive(context)) {
            return false;
        }

        long replyCount = StatUtils.getAutoReplyCountThisMonth(context);
        // monthly limit for unlicensed use
        return replyCount >= 6;
    }

    /**
     * True for null, for defaultSender, or for any SimSmsReplySender. Only these senders may use
     * DelayReplyScheduler.
     */
    private static boolean shouldUseSender(ReplySender sender) {
        if (sender == null) {
            return true;
        }
        if (sender == defaultSender) {
            return true;
        }
        return sender instanceof SimSmsReplySender;
    }

    private static String incomingTypeLabel(Context context, IncomingObject item) {
        if (item == null) {
            return "UNKNOWN TYPE";
        } else if (item instanceof IncomingCall) {
            return context.getString(R.string.app_incomingcall);
        } else if (item instanceof MessageIn) {
            return context.getString(R.string.app_incomingsms);
        }
        return "UNKNOWN TYPE";
    }

    /**
     * Builds the notification email about the auto-reply. Sender and recipient are both the
     * configured reply email, and the smsId is "replyemail" plus current millis.
     */
    private static SendMailRequest buildEmailRequest(Context context, ReplyRule rule, IncomingObject item, String toAddress) {
        String recvEmail = EmailReplySettings.getReplyEmail(context);

        SendMailRequest mailRequest = new SendMailRequest();
        mailRequest.setDeviceId(App.getDeviceId(context));
        mailRequest.setSmsId("replyemail" + System.currentTimeMillis());
        mailRequest.setSmsKey(mailRequest.getSmsId());
        long req_id = System.currentTimeMillis() + ((long) (Math.random() * 1e4));
        mailRequest.setReqId(req_id + "");

        String sms_recv_time_str = TimeUtils.formatDateTimeWithContext(context, item.getOccurTime());
        String smsType = incomingTypeLabel(context, item);
        String desc = describeIncoming(context, item);
        String mail_subject = context.getString(R.string.app_autoreply);
        String mail_body = String.format(context.getString(R.string.replyemail_body),
                smsType, item.getSourceNumber(), TimeUtils.formatDateTime(item.getOccurTime()), desc);

        mailRequest.setSubject(mail_subject);
        mailRequest.setDate(sms_recv_time_str);
        mailRequest.setSmsRecvDate(item.getOccurTime());
        mailRequest.setBody(mail_body);
        mailRequest.setRealBody(mailRequest.getBody());
        mailRequest.setSmsFrom(recvEmail);
        mailRequest.setTo(recvEmail);

        Map<String, String> props = new HashMap<>();
        props.put("useMySubject", "true");
        props.put("autoreply", "true");
        mailRequest.setProps(props);
        return mailRequest;
    }

    /**
     * Gated by isReplyEmailEnabled. This is a different setting from isReplyToEmailEnabled, which
     * controls the forward email.
     */
    private static void sendEmail(final Context context,
                                  final ReplyRule replyRule,
                                  final IncomingObject item,
                                  final String toAddress) {
        if (!EmailReplySettings.isReplyEmailEnabled(context)) {
            return;
        }
        AppLog.logDebug("start send email");
        SendMailRequest mailRequest = buildEmailRequest(context, replyRule, item, toAddress);
        EmailSender.sendWithFlags(context, mailRequest, false, true);
    }

    private static void sendForwardEmail(Context context, final ReplyRule rule, final IncomingObject item, final String forwardTo) {
        SendMailRequest mailRequest = buildForwardRequest(context, rule, item, forwardTo);
        // buildForwardRequest always returns a new request, so this branch is always taken.
        if (mailRequest != null) {
            EmailSender.sendWithFlags(context, mailRequest, false, true);
        }
    }

    /**
     * True when any rule has replied to this item. markReplied sets the key in
     * DB_REPLY_STATUS_MAP_MI, and the value is compared ignoring case.
     */
    public static boolean isObjectReplied(Context context, IncomingObject item) {
        String replied = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_STATUS_MAP_MI", item.getKey());
        return replied != null && replied.equalsIgnoreCase("true");
    }

    private static String ruleKey(IncomingObject item, ReplyRule rule) {
        return item.getKey() + " " + rule.getId();
    }

    /**
     * The task is named after current millis, and that name is later passed back as replyTo so
     * performReply can cancel it. For example, a 5-minute delay schedules the task 300000 ms ahead
     * on the rule's own Timer.
     */
    private static void scheduleDelayedReply(final ReplyRule rule, final IncomingObject item, final Context context, final boolean retry, final ReplySender sender) {
        String name = String.valueOf(System.currentTimeMillis());
        NamedTimerTask task = new NamedTimerTask(name) {
            @Override
            public void run() {
                // Runs on the Timer thread with checkTime true, so the arrival-time and duplicate
                // checks are applied again when the task fires.
                dispatchReply(rule, item, context, retry, true, getName(), sender);
            }
        };
        Timer timer = ReplyRuleTimerStatusManager.getInstance().getTimer(rule);
        timer.schedule(task, rule.getReplyDelayMins() * 60 * 1000);
        ReplyRuleTimerStatusManager.getInstance().setDelaying(rule, true);
        ReplyRuleTimerStatusManager.getInstance().addTimerTasks(rule, task);
    }

    /**
     * Package-level entry that goes straight to performReply, for callers outside the immediate
     * and Timer paths.
     */
    static void dispatchReply(ReplyRule rule, IncomingObject item, Context context, boolean retry, boolean checkTime, String replyTo, ReplySender sender) {
        performReply(rule, item, context, retry, checkTime, replyTo, sender);
    }
}
