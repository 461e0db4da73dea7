package app.background;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.MessageTracker;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.intake.IntakeClaimDecider;
import com.syvotec.woreply.intake.MessageClaims;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.CallLogHelper;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.RemoteControlUtils;
import com.syvotec.woreply.utils.RemoteReplyUtils;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.TimeUtils;
import app.engine.AutoReplyEngine;
import app.reply.sms.SmsReplyHandler;

import java.util.concurrent.CountDownLatch;

/**
 * Handles one incoming SMS on its own thread, in this order: the duplicate claim, the
 * limited-channel handler, the auto-reply, the remote-control commands, then marking the message
 * processed.
 */
public class IncomingMessageThread extends Thread {
    private final App app;
    private final Context context;
    private MessageIn message;
    private boolean forceProcess;

    private static final Object lock = new Object();

    public IncomingMessageThread(App app, Context context, MessageIn message, boolean forceProcess) {
        this.context = context;
        this.app = app;
        this.message = message;
        this.forceProcess = forceProcess;
    }

    private void prepare() {

    }

    // 重试或强制处理时直接放行，否则认领失败视为重复消息
    private boolean shouldProcess() {
        if (message == null) {
            return true;
        }
        // Messages flagged "retry" or "force" bypass the claim, so they can be processed again
        // even if already seen.
        if (!hasProperty("retry") && !hasProperty("force")) {
            boolean claimHeld = hasProperty("claim_held");
            boolean claimed = IntakeClaimDecider.isAcquired(MessageClaims.claim(context, message, claimHeld));
            if (!claimed) {
                AppLog.logRemoteIfEnabled(context, "IMGT skip duplicate message key:" + message.getKey());
            }
            return claimed;
        }
        return true;
    }

    // 处理消息
    private boolean processMessage() {
        // The claim check sits outside the try. A duplicate therefore returns without running
        // finishMessage, and exceptions from claiming leave run uncaught.
        if (!shouldProcess()) {
            return false;
        }
        try {
            if (message == null) {
                return false;
            }
            AppLog.logRemoteIfEnabled(context, "IMGT start process message:" + "id:" + message.getMessageId() + "," + "key:" + message.getKey());
            dispatchMessage();
            return true;
        } catch (Exception e) {
            AppLog.logException("", e);
        } finally {
            finishMessage();
        }
        return false;
    }

    // 处理消息
    private void dispatchMessage() {
        AppLog.logRemoteIfEnabled(context, "start real process msg " + message.getKey() + ",key=" + message.getKey());
        try {
            // This handler runs before the disabled and monthly-limit checks, so it sees messages
            // even when the app is disabled. Its failures are logged and do not stop the later
            // steps.
            if (AppStateUtils.isProEnLimitedChannel(context)) {
                if (message instanceof MessageIn) {
                    SMS sms = new SMS();
                    sms.set_address(message.getFromAddress());
                    sms.set_msg_body(((MessageIn) message).getBody());
                    sms.set_datetime(SmsReplyHandler.formatTime(((MessageIn) message).getOccurTime()));
                    SmsReplyHandler.handleIncomingSms(context, sms);
                }
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        if (App.isAppDisabled(context)) {
            AppLog.logRemoteIfEnabled(context, "app disabled ,new message process aborted");
            return;
        }
        try {
            //进行状态和数量的验证
            int cnt = StatUtils.getAutoReplyCountThisMonth(context);
            // Same rule as for calls: unlicensed, stop at 6 replies this month. Returning here, or
            // on the disabled check above, also skips every remote-control command below.
            if (!LicenseManager.isLicenseActive(context) && cnt >= 3 * 2) {
                AppLog.logRemoteIfEnabled(context, "exceed month reply count,this reply aborted." + cnt);
                return;
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }

        //进行自动回复处理
        try {
            //重要提示，下面这行代码触发实际的回复程序。
            AppLog.logRemoteIfEnabled(context, "start real reply msg:" + message.getKey());
            AutoReplyEngine.autoReply(context, message, false);
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        // Each command handler has its own try, so a failure in one does not stop the next. Order:
        // rule switches, send SMS, place call, remote reply.
        try {
            handleRuleCommands(message);
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        try {
            handleSendSmsCommand(message);
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        try {
            handleSendCallCommand(message);
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        try {
            // Unlike the handlers above, exceptions from the remote reply are dropped without a
            // log entry.
            handleRemoteReplyCommand(message);
        } catch (Exception e) {

        }
    }

    /**
     * The body must parse into exactly two parts: the password, then the number to dial.
     * isSentCall before and markSentCall after keep one message from dialing twice.
     */
    private void handleSendCallCommand(MessageIn message) {
        if (!RemoteControlUtils.isSendCallEnabled(context)) {
            return;
        }
        if (!RemoteControlUtils.isCallCommand(context, message.getBody())) {
            AppLog.logDebug("rcsmssendcall pattern not match:" + message.getBody());
            return;
        }
        String[] parts = RemoteControlUtils.parseCallCommand(context, message.getBody());
        if (parts == null || parts.length != 2) {
            AppLog.logDebug("rcsmssendcall pattern not match:" + message.getBody());
            return;
        }
        if (!parts[0].equals(RemoteControlUtils.getSendCallPassword(context))) {
            AppLog.logDebug("rcsmssendcall password not match:" + message.getBody());
            return;
        }
        AppLog.logDebug("rc sendsmscall switch on,start process " + this.message);
        try {
            if (RemoteControlUtils.isSentCall(context, this.message, parts[1])) {
                AppLog.logDebug("rc sendcall call abort, already rcSentCall " + this.message);
                return;
            }
            // An interrupt during this 400 ms wait is ignored and the call still goes out.
            Thread.sleep(400);
        } catch (InterruptedException ignored) {
        }

        CallLogHelper.call(context, parts[1]);
        RemoteControlUtils.markSentCall(context, this.message, parts[1]);
        AppLog.logDebug("rcsendcall ok " + parts[1]);
    }

    /**
     * The body must parse into exactly three parts. parts[1] goes to sendSms as the text and
     * parts[2] as the destination, the same argument order applyAutoSwitch uses.
     */
    private void handleSendSmsCommand(MessageIn message) {
        if (!RemoteControlUtils.isSendSmsEnabled(context)) {
            return;
        }
        if (!RemoteControlUtils.isSendSmsCommand(context, message.getBody())) {
            AppLog.logDebug("rcsmssend pattern not match:" + message.getBody());
            return;
        }
        String[] parts = RemoteControlUtils.parseSendSmsCommand(context, message.getBody());
        if (parts == null || parts.length != 3) {
            AppLog.logDebug("rcsmssend pattern not match:" + message.getBody());
            return;
        }
        if (!parts[0].equals(RemoteControlUtils.getSendSmsPassword(context))) {
            AppLog.logDebug("rcsmssend password not match:" + message.getBody());
            return;
        }
        AppLog.logDebug("rc sendms switch on,start process " + this.message);
        // lock is shared by all instances, so only one thread at a time checks, sends and marks.
        // Keeping two threads from sending the same command relies on isSentSms and markSentSms.
        synchronized (lock) {
            //进入发送状态
            try {
                if (RemoteControlUtils.isSentSms(context, this.message, parts[1], parts[2])) {
                    AppLog.logDebug("rc sendms abort, already rcSent " + this.message);
                    return;
                }
                Thread.sleep(400);
            } catch (InterruptedException ignored) {
            }
            //进行发送操作
            SmsForwardHelper.sendSms(context, parts[1], parts[2]);
            //标记为已经发送过了
            RemoteControlUtils.markSentSms(context, this.message, parts[1], parts[2]);
            AppLog.logDebug("rcsendsms ok " + parts[1] + "," + parts[2]);
        }
    }

    private void handleRemoteReplyCommand(MessageIn message) {
        if (!RemoteReplyUtils.isSwitchOn(context)) {
            return;
        }
        //休眠片刻，给前面的操作一点时间
        try {
            if (RemoteReplyUtils.isMessageReplied(context, this.message)) {
                return;
            }
            Thread.sleep(400);
        } catch (InterruptedException ignored) {
        }
        // The message is marked replied before parsing, so a body that fails the pattern or the
        // password is never examined again.
        RemoteReplyUtils.markMessageReplied(context, this.message);

        String body = message.getBody();
        RemoteReplyUtils.RemoteReplyResult rr = RemoteReplyUtils.parseReply(context, body);
        if (rr.isMatched()) {
            if (rr.getPassword().equals(RemoteReplyUtils.getPassword(context))) {
                // The parsed content is sent as the text, and the parsed id as the destination.
                SmsForwardHelper.sendSms(context, rr.getContent(), rr.getId());
            } else {
                AppLog.logRemoteIfEnabled(context, "body " + body + "  match remotereply pattern,but password is not ok.");
            }
        } else {
            AppLog.logRemoteIfEnabled(context, "body " + body + " not match remotereply pattern.");
        }
    }

    /**
     * Without allowNumber, the whole trimmed body must equal the on or off password. With it,
     * "<password> ... <phone>" turns a type-3 rule for that phone on or off.
     */
    private void handleRuleCommands(MessageIn message) {
        if (!RemoteControlUtils.isRemoteControlEnabled(context)) {
            return;
        }
        boolean allowNumber = RemoteControlUtils.isAllowNumber(context);
        String rcPasswordOn = RemoteControlUtils.getRemoteControlPasswordOn(context);
        String rcPasswordOff = RemoteControlUtils.getRemoteControlPasswordOff(context);
        //精准匹配
        if (!allowNumber) {
            applyAutoSwitch(true, message.getBody().trim(), rcPasswordOn, rcPasswordOff, message.getSourceNumber());
        } else {
            //不是精准匹配，这时要特殊解析一下规则匹配的操作了。
            String[] splits = message.getBody().split(" ");
            // split never returns null. An all-space body gives an empty array and is ignored, and
            // a body without spaces takes the exact-match path.
            if (splits == null || splits.length == 0) {
                return;
            } else if (splits.length == 1) {
                applyAutoSwitch(true, message.getBody().trim(), rcPasswordOn, rcPasswordOff, message.getSourceNumber());
                return;
            }
            String ele = splits[0];
            String lastEle = splits[splits.length - 1];
            if (StringUtils.isPhoneNumber(lastEle)) {
                Rule rule = RuleStore.findByTo(context, lastEle);
                if (ele.equals(rcPasswordOn)) {
                    try {
                        // Creating a rule or re-enabling a disabled one returns here, so no switch
                        // status is sent back. Other cases fall through to applyAutoSwitch with
                        // the full body, which only acts if that whole body equals a password.
                        if (rule == null) {
                            rule = new Rule();
                            rule.setType(3);
                            // The description is the rule-type name followed by the current date
                            // and time.
                            rule.setDescription(Rule.getRuleTypeString(context, rule.getType()) + TimeUtils.formatDateTimeWithContext(context, System.currentTimeMillis()));
                            rule.setTo(lastEle);
                            rule.setEnable(true);
                            rule.setCreateTime(System.currentTimeMillis());
                            rule.setUpdateTime(System.currentTimeMillis());
                            RuleStore.add(context, rule, "user.rules");
                            return;
                        } else {
                            if (!rule.isEnable()) {
                                rule.setEnable(true);
                                rule.setUpdateTime(System.currentTimeMillis());
                                RuleStore.replace(context, rule.getRuleMD5(), rule);
                                return;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
                if (ele.equals(rcPasswordOff) && rule != null) {
                    if (rule.isEnable()) {
                        try {
                            rule.setEnable(false);
                            rule.setUpdateTime(System.currentTimeMillis());
                            RuleStore.replace(context, rule.getRuleMD5(), rule);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            applyAutoSwitch(true, message.getBody(), rcPasswordOn, rcPasswordOff, message.getSourceNumber());
        }
    }

    private boolean hasProperty(String propertyName) {
        // Only the string "true", in any case, counts. A missing props map or key reads as false.
        // message must be non-null.
        if (message.getProps() == null) {
            return false;
        }
        String shouldProcess = message.getProps().get(propertyName);
        return Boolean.parseBoolean(shouldProcess);
    }

    /**
     * The on password is tested first, so if both passwords match, the switch turns on. The new
     * state is stored under "autoswitch" as "true" or "false", and the status text is sent back to
     * sourceNumber. exact=false matches by containment instead, but every caller here passes true.
     */
    private void applyAutoSwitch(boolean exact, String inBody, String switchOnPwd,
                                 String switchOffPwd, String sourceNumber) {
        String currentStatus = null;
        String text = null;
        if (exact) {
            if (inBody.equals(switchOnPwd)) {
                currentStatus = "true";
                text = context.getString(R.string.sys_reply_switch_is_on);
            } else {
                if (inBody.equals(switchOffPwd)) {
                    currentStatus = "false";
                    text = context.getString(R.string.sys_reply_switch_is_off);
                }
            }
        } else {
            if (inBody.contains(switchOnPwd)) {
                currentStatus = "true";
                text = context.getString(R.string.sys_reply_switch_is_on);
            } else {
                if (inBody.contains(switchOffPwd)) {
                    currentStatus = "false";
                    text = context.getString(R.string.sys_reply_switch_is_off);
                }
            }
        }
        if (currentStatus != null) {
            KeyValueStore.getInstance(context).putValue("autoswitch", currentStatus);
            //把开关状态回复给发送方。
            SmsForwardHelper.sendSms(context, text, sourceNumber);
        }
    }
    // 收尾处理消息
    private void finishMessage() {
        try {
            if (this.message != null && this.message.getMessageId() != null) {
                // This stores the message id, whereas the call thread stores the sender address
                // under the same key.
                KeyValueStore.getInstance(context).putValue("last_incoming_message", this.message.getMessageId());
            }
            if (app != null) {
                app.onIncomingProcessed(context);
            }
        } catch (Exception e) {

        } finally {
            // Kept in finally so that a failure storing the id or notifying the app still leaves
            // the message marked processing and then processed.
            if (this.message != null) {
                MessageTracker.getInstance(context).markProcessing(this.message.getKey());
                MessageTracker.getInstance(context).markProcessed(context, this.message);
                AppLog.logDebug("message " + this.message.getKey() + " processed.");
            }
        }
    }

    @Override
    public void run() {
        prepare();
        processMessage();
    }

    public IncomingMessageThread(App app, Context context, MessageIn message, boolean forceProcess, CountDownLatch latch) {
        this(app, context, message, forceProcess);
        // The latch is not stored. This constructor only names the thread, so message must be
        // non-null here.
        this.setName("IMGT of " + message.getKey());
    }
}
