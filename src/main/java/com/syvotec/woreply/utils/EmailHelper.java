/*
 * Builds outgoing mail requests from received SMS messages and forward requests, and keeps their
 * delivery state in KeyValueStore maps. sendSms and sendForward turn a message into a
 * SendMailRequest with a truncated subject and an HTML body, then pass it to EmailSender, which
 * may queue it under EMAIL_TODO_REQS and then delivers it. markSent and markSending record the
 * outcome, which later sends check through isEmailSent and isNoTargetSent. SMTP user, host, the
 * cloud and Wi-Fi switches and a per-month send count are read from the same store, and
 * retryTodoEmails replays the queue and prunes entries older than two days.
 */
package com.syvotec.woreply.utils;

import android.content.Context;


import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.domain.SendMailRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 短信转发邮件帮助类
 * forward
 */
public class EmailHelper {

    /**
     * Formats the receive time in both mail bodies with a dash-separated, second-resolution
     * pattern.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Gson gson = new Gson();

    /**
     * Removes, in place, every non-null request whose date parses to more than 48 hours before
     * now: 2 * 24 * 3600000 = 172800000 ms, which still fits in an int. Null entries are kept.
     */
    private static void clearExpiredTodos(List<SendMailRequest> emails) {
        AppLog.logDebug("before ClearTooOldTodos emails:" + emails.size());
        Iterator<SendMailRequest> iterator = emails.iterator();
        while (iterator.hasNext()) {
            SendMailRequest email = iterator.next();
            if (email != null) {
                long dtime = TimeUtils.parseDashedDateTime(email.getDate());
                if (System.currentTimeMillis() - dtime > 2 * 24
                        * 3600000) {
                    iterator.remove();
                }
            }
        }
        AppLog.logDebug("after ClearTooOldTodos emails:" + emails.size());
    }

    /**
     * Removes the key from the DB_FWD_EMAIL_SENDING_STATEMAP map; sendMailDirect and
     * EmailSender.sendViaSmtp call it after an attempt on success and failure alike.
     */
    public static void markSending(Context context, String key) {
        KeyValueStore.getInstance(context).removeFromMap("DB_FWD_EMAIL_SENDING_STATEMAP", key);
    }

    /**
     * Splits the forward text on the forward_sms_template2 string, which String.split treats as a
     * regular expression. Only when that yields exactly two parts does it build an HTML body of
     * content, sender, formatted receive time and a signature line. Any other split, or blank
     * input, returns strBody2 unchanged, which may itself be null or blank. Because split drops
     * trailing empty parts, text ending with the separator gives one part and also falls back.
     */
    private static String getEmailBody(Context context, ISMS sms, String strBody2) {

        StringBuffer sb = new StringBuffer();
        if (StringUtils.isNotBlank(strBody2)) {
            String[] bodyParts = strBody2.split(context.getString(R.string.forward_sms_template2));
            if (bodyParts != null && bodyParts.length == 2) {
                sb.append(context.getString(R.string.sms_cn) + bodyParts[0]);
                sb.append("<br><br>" + context.getString(R.string.sms_from) + bodyParts[1]);
                sb.append("<br><br>" + context.getString(R.string.recv_time)
                        + sdf.format(sms.getOccurTime()));
                sb.append("<br>---<br> " + context.getString(R.string.sign_by_clever));
            }
        }
        String text = sb.toString();
        if (text.length() == 0) {
            text = strBody2;
        }
        return text;
    }

    /**
     * Same two-part split as getEmailBody but on forward_sms_tmpl4. It fills the
     * forward_mail_template_body format with the content part, the sender part and the formatted
     * receive time, in that order. Otherwise it returns the built forward text as is.
     */
    private static String getForwardBody(Context context, MsgFwdRequest msgFwdRequest) {
        String strBody2 = SmsForwardHelper.buildForwardText(context, msgFwdRequest.getContent(),
                msgFwdRequest.getFrom());

        StringBuffer sb = new StringBuffer();
        if (StringUtils.isNotBlank(strBody2)) {
            String[] bodyParts = strBody2.split(context.getString(R.string.forward_sms_tmpl4));
            if (bodyParts != null && bodyParts.length == 2) {
                sb.append(String.format(context.getString(R.string.forward_mail_template_body), bodyParts[0], bodyParts[1], sdf.format(msgFwdRequest.getRecvTime()))
                );
            }
        }
        String text = sb.toString();
        if (text.length() == 0) {
            text = strBody2;
        }
        return text;
    }

    /**
     * Reads this month's entry from the EMAIL_SMTP_COUNT map, keyed by
     * TimeUtils.currentMonthString, so a month with no entry reads as 0. A stored value that is
     * not an integer also yields 0.
     */
    public static int getSmtpCount(Context context) {
        String currentMonth = TimeUtils.currentMonthString();
        String currentMonthCount = KeyValueStore.getInstance(context).getFromMap("EMAIL_SMTP_COUNT", currentMonth);
        if (currentMonthCount == null) {
            currentMonthCount = "0";
        }
        int count = 0;
        try {
            count = Integer.parseInt(currentMonthCount);
        } catch (Exception ignore) {
        }
        return count;
    }

    /**
     * Subtracts the count from a fixed allowance of 6: with 4 sends recorded it returns 2, and
     * once more than 6 are counted it returns a negative number.
     */
    public static int getRemainingSmtpCount(Context context) {
        return 6 - getSmtpCount(context);
    }

    /**
     * Returns a two-element array of user name then password, either of which may be null when not
     * stored; callers test both with isNotBlank.
     */
    public static String[] getSmtpCredentials(Context context) {
        String smtpEmail = KeyValueStore.getInstance(context).getValue("EMAIL_SMTP_USER_NAME");
        String smtpPasswd = KeyValueStore.getInstance(context).getValue("EMAIL_SMTP_USER_PASSWD");
        return new String[]{smtpEmail, smtpPasswd};
    }

    public static String getSmtpHost(Context context) {
        return KeyValueStore.getInstance(context).getValue("DB_SMTP_HOSTADDR");
    }

    /**
     * Read-modify-write of this month's count, so a stored "3" becomes "4" and a missing entry
     * becomes "1". If the stored value does not parse, the exception is swallowed and nothing is
     * written.
     */
    public static void incrementSmtpCount(Context context) {
        String currentMonth = TimeUtils.currentMonthString();
        String currentMonthCount = KeyValueStore.getInstance(context).getFromMap("EMAIL_SMTP_COUNT", currentMonth);
        if (currentMonthCount == null) {
            currentMonthCount = "0";
        }
        try {
            int smtpCount = Integer.parseInt(currentMonthCount);
            KeyValueStore.getInstance(context).putInMap("EMAIL_SMTP_COUNT", currentMonth, String.valueOf(smtpCount + 1));
        } catch (Exception ignore) {
        }
    }

    public static boolean isNoTargetSent(Context context, MessageIn messageIn, String to) {
        boolean result = false;
        try {
            String key2 = messageIn.getKey() + to;
            String isSent2 = KeyValueStore.getInstance(context).getFromMap("DB_FWD_EMAIL_STATEMAP_NOTARGET", key2);
            if (isSent2 != null && isSent2.equals("true")) {
                result = true;
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    public static boolean isEmailSent(Context context, String emailKey) {
        // Keyed by the request key, while isNoTargetSent uses the SMS key and the address in a
        // separate map. markSent sets both.
        String isSent = KeyValueStore.getInstance(context).getFromMap("EMAIL_FWD_STATE_MAP", emailKey);
        return isSent != null && isSent.equals("true");
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case and treats everything else, including
     * a missing value, as off.
     */
    public static boolean isCloudForwardEnabled(Context context) {
        try {
            String fwdCloudStr = KeyValueStore.getInstance(context).getValue("DB_EMAIL_FWDBYCLOUD_SWITCH");
            if (fwdCloudStr != null && Boolean.parseBoolean(fwdCloudStr)) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * EmailSender.deliver uses this to choose its own SMTP path. It returns false whenever cloud
     * forwarding is switched on, even with both values stored, so mail then goes through
     * SendMailThread.
     */
    public static boolean hasValidCredentials(Context context) {
        if (isCloudForwardEnabled(context)) {
            return false;
        }
        String[] strings = getSmtpCredentials(context);
        if (strings != null) {
            return StringUtils.isNotBlank(strings[0]) && StringUtils.isNotBlank(strings[1]);
        }
        return false;
    }

    /**
     * Unlike hasValidCredentials, ignores the cloud switch and only checks that both stored values
     * are non-blank.
     */
    public static boolean hasCompleteCredentials(Context context) {
        String[] credentials = getSmtpCredentials(context);
        return credentials != null && credentials.length == 2
                && StringUtils.isNotBlank(credentials[0])
                && StringUtils.isNotBlank(credentials[1]);
    }

    public static boolean hasTestTarget(Context context) {
        String testTarget = KeyValueStore.getInstance(context).getValue("DB_SMTP_TEST_TARGET");
        return StringUtils.isNotBlank(testTarget);
    }

    public static boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return pattern.matcher(email).matches();
    }

    /**
     * When this switch is on, EmailSender.sendWithFlags delivers only over Wi-Fi unless directSend
     * is set; parsing works as in isCloudForwardEnabled.
     */
    public static boolean isWifiForwardEnabled(Context context) {
        try {
            String fwdWifiStr = KeyValueStore.getInstance(context).getValue("FWD_BY_EMAIL_WIFI");
            if (fwdWifiStr != null && Boolean.parseBoolean(fwdWifiStr)) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 重试未处理完的邮件
     */
    public static void retryTodoEmails(Context context) {
        AppLog.logInfo("start retry emails...");
        String todos = KeyValueStore.getInstance(context).getValue("EMAIL_TODO_REQS");
        if (todos != null) {
            List<SendMailRequest> emails = JsonUtils.parseSendMailRequests(todos);
            if (emails != null && emails.size() > 0) {
                // Each queued request is sent with ignoreCheck true so it is not queued a second
                // time, and with directSend false so the Wi-Fi rule applies. An exception from one
                // request is swallowed so the rest are still tried.
                for (SendMailRequest sendMailRequest : emails) {
                    try {
                        EmailSender.send(context, sendMailRequest, true);
                    } catch (Exception ignore) {
                    }
                }
                try {
                    // Expired entries are removed from the stored EMAIL_TODO_REQS value, read
                    // again so that requests removed while sending stay removed.
                    String latest = KeyValueStore.getInstance(context).getValue("EMAIL_TODO_REQS");
                    List<SendMailRequest> stored = latest != null ? JsonUtils.parseSendMailRequests(latest) : null;
                    if (stored != null) {
                        // Pruning goes by age only. A request already sent stays in the queue here
                        // until it is 48 hours old, although sendWithFlags drops it on each retry
                        // once isEmailSent reports its key.
                        clearExpiredTodos(stored);
                        KeyValueStore.getInstance(context).putValue("EMAIL_TODO_REQS", JsonUtils.toJsonSendMailRequests(stored));
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Normal path: ignoreCheck and sendWithWait are both false, so the request is queued and then
     * sent under the network and Wi-Fi rules.
     */
    public static void sendSmsByEmail(Context context, ISMS sms, String to) {
        sendSms(context, sms, to, SmsForwardHelper.buildForwardText(context, sms.getBody(), sms.getFromAddress()), false, false);
    }

    /**
     * sms must be a MessageIn: the cast inside the isNoTargetSent call sits outside any try, so
     * another ISMS type throws ClassCastException to the caller. A blank target or blank body
     * returns quietly, and a message already marked for this address is only logged. sendWithWait
     * is passed on as EmailSender's directSend flag.
     */
    public static void sendSms(Context context, ISMS sms, String to, String text, boolean sendWithWait, boolean ignoreCheck) {
        if (to == null || to.trim().length() == 0) {
            return;
        }
        if (StringUtils.isBlank(sms.getBody())) {
            return;
        }
        if (isNoTargetSent(context, (MessageIn) sms, to)) {
            AppLog.logRemoteIfEnabled(context, "message " + sms.getMessageId() + " is already sent by email");
            return;
        }
        try {
            SendMailRequest sendMailRequest = new SendMailRequest();

            sendMailRequest.setDeviceId(App.getDeviceId(context));
            sendMailRequest.setSmsId(sms.getMessageId());
            String messageKey = ((MessageIn) sms).getKey();
            sendMailRequest.setSmsKey(messageKey);
            // Request id is the current time in milliseconds plus a random 0 to 9999, so requests
            // made in the same millisecond usually differ but are not guaranteed to.
            String reqId = String.valueOf(System.currentTimeMillis() + ((long) (Math.random() * 10000)));
            sendMailRequest.setReqId(reqId);

            String strSmsBody = sms.getBody();
            // Subject is the first 20 characters plus "..." when the body is longer, so a
            // 25-character body becomes a 23-character subject; bodies of 20 or fewer characters
            // are used whole.
            String strBody = (strSmsBody.length() > 20 ? strSmsBody.substring(0,
                    20) + "..." : strSmsBody);

            sendMailRequest.setSubject(strBody);
            sendMailRequest.setDate(TimeUtils.formatDateTimeWithContext(context, sms.getOccurTime()));
            sendMailRequest.setSmsRecvDate(sms.getOccurTime());
            sendMailRequest.setBody(getEmailBody(context, sms, text));
            sendMailRequest.setRealBody(sms.getBody());
            sendMailRequest.setSmsFrom(sms.getFromAddress());
            sendMailRequest.setTo(to);

            Map<String, String> props = new HashMap<>();
            // Request properties record the channel language, "en" or "cn", and the app version
            // name.
            props.put("from", AppStateUtils.isProEnPrefixChannel(context) ? "en" : "cn");
            props.put("version", App.getVersionName(context));
            sendMailRequest.setProps(props);

            EmailSender.sendWithFlags(context, sendMailRequest, ignoreCheck, sendWithWait);
        } catch (Exception e) {
            AppLog.logException("error when send email." + e.getMessage(), e);
        }
    }


    /**
     * Takes its targets from the request's email target string and sends with ignoreCheck false
     * and directSend true. The request is queued first, then delivered at once when any network is
     * available.
     */
    public static void sendForward(Context context, MsgFwdRequest msgFwdRequest) {
        String to = msgFwdRequest.getTarget().getFwdToEmailTargets();
        if (StringUtils.isBlank(to)) {
            return;
        }
        if (StringUtils.isBlank(msgFwdRequest.getContent())) {
            return;
        }
        try {
            SendMailRequest sendMailRequest = new SendMailRequest();

            sendMailRequest.setDeviceId(App.getDeviceId(context));
            // sms id和sms key值一样
            sendMailRequest.setSmsId(msgFwdRequest.getKey());
            sendMailRequest.setSmsKey(msgFwdRequest.getKey());
            String reqId = String.valueOf(System.currentTimeMillis() + ((long) (Math.random() * 10000)));
            sendMailRequest.setReqId(reqId);

            String strSmsBody = msgFwdRequest.getContent();
            String strBody = (strSmsBody.length() > 20 ? strSmsBody.substring(0,
                    20) + "..." : strSmsBody);

            sendMailRequest.setSubject(context.getString(R.string.forward_mail_template_title) + ":" + strBody);
            sendMailRequest.setDate(TimeUtils.formatDateTimeWithContext(context, msgFwdRequest.getRecvTime()));
            sendMailRequest.setSmsRecvDate(msgFwdRequest.getRecvTime());
            sendMailRequest.setBody(getForwardBody(context, msgFwdRequest));
            sendMailRequest.setRealBody(msgFwdRequest.getContent());
            sendMailRequest.setSmsFrom(msgFwdRequest.getFrom());
            sendMailRequest.setTo(to);

            EmailSender.sendWithFlags(context, sendMailRequest, false, true);
        } catch (Exception e) {
            AppLog.logException("error when send email." + e.getMessage(), e);
        }
    }

    /**
     * Urgent path: ignoreCheck and sendWithWait are both true, so the request is not queued and
     * goes straight to delivery when a network is available. With no network it is neither sent
     * nor stored for retry.
     */
    public static void sendSmsUrgent(Context context, ISMS sms, String to) {
        sendSms(context, sms, to, SmsForwardHelper.buildForwardText(context, sms.getBody(), sms.getFromAddress()), true, true);
    }

    /**
     * @return 发送成功返回true
     * @throws Exception 失败原因
     */
    public static boolean sendMailDirect(Context context, String mailServer, int mailPort, String user, String passwd, SendMailRequest sendMailRequest, boolean ssl) throws Exception {
        // Sends synchronously on the calling thread with the given host settings. The target
        // string may hold several addresses separated by single spaces, each sent in turn through
        // one SmtpMailSender, and markSent runs once after all of them succeed. It returns true or
        // throws: a null host or any send failure is logged and rethrown with host, port and user
        // appended. The finally block clears the sending entry either way.
        boolean sendSuccess = false;
        String email = sendMailRequest.getTo();
        String forwardNormSubject = sendMailRequest.getSubject();
        String strBody = sendMailRequest.getBody();

        // errMsg, such as "host=h:465 user=u", is logged before the attempt and appended to any
        // rethrown message.
        String errMsg = String.format("host=%s:%d user=%s", mailServer, mailPort, user);
        try {
            if (mailServer != null) {
                AppLog.logRemoteIfEnabled(context, errMsg);
                SmtpMailSender hmMailSender = new SmtpMailSender(mailServer, mailPort, user,
                        passwd, ssl);
                hmMailSender.setMailRequest(sendMailRequest);
                hmMailSender.setContext(context);
                if (email.indexOf(" ") == -1) {
                    hmMailSender.sendMail(email, forwardNormSubject, strBody);
                } else {
                    String[] emails = email.split(" ");
                    for (String anEmail : emails) {
                        hmMailSender.sendMail(anEmail, forwardNormSubject, strBody);
                    }
                }
                markSent(context, sendMailRequest);
                sendSuccess = true;
            } else {
                throw new Exception("no mail host for user:" + user);
            }
        } catch (Exception e) {
            String thisMsg = "send mail failed" + e.getMessage();
            AppLog.logRemoteIfEnabled(context, thisMsg);
            AppLog.logException("", e);
            throw new Exception(e.getMessage() + "," + errMsg);
        } finally {
            markSending(context, sendMailRequest.getKey());
        }
        return sendSuccess;
    }

    public static void markSent(Context context, SendMailRequest sendMailRequest) {
        String key = sendMailRequest.getKey();
        // Marks both the request key and the SMS key with the address as sent, so later checks by
        // either key skip this message to this address. It then clears the sending entry and
        // counts the forward in stats.
        KeyValueStore.getInstance(context).putInMap("EMAIL_FWD_STATE_MAP", key, "true");

        // For a multi-address request the whole space-separated target string becomes part of this
        // key, so isNoTargetSent matches only that same string.
        String key2 = sendMailRequest.getSmsKey() + sendMailRequest.getTo();
        KeyValueStore.getInstance(context).putInMap("DB_FWD_EMAIL_STATEMAP_NOTARGET", key2, "true");

        // 发送完毕之后，删除掉发送标示（不然就一次都没法发了）
        markSending(context, sendMailRequest.getKey());

        StatUtils.recordFwdEmailStat(context); // for stats（放这里就是发送后计数）

        AppLog.logRemoteIfEnabled(context, "setEmailSentOk key2=" + key2);
    }

    /**
     * Parses the queue and removes the first entry equal to the given request by
     * SendMailRequest.equals. It writes the list back only if something was removed. Any parse or
     * store exception is swallowed.
     */
    public static void removeTodo(Context context, SendMailRequest sendMailRequest) {
        try {
            String todos = KeyValueStore.getInstance(context).getValue("EMAIL_TODO_REQS");
            boolean isRemoved = false;
            List<SendMailRequest> emailList = new ArrayList<>();
            if (todos != null) {
                emailList = JsonUtils.parseSendMailRequests(todos);
                if (emailList != null && emailList.size() > 0) {
                    isRemoved = emailList.remove(sendMailRequest);
                }
            }
            if (isRemoved) {
                String json = JsonUtils.toJsonSendMailRequests(emailList);
                KeyValueStore.getInstance(context).putValue("EMAIL_TODO_REQS", json);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Declares no methods; in the shown code it appears only as a parameter type of
     * EmailSender.sendViaSmtp, whose callers pass null.
     */
    public interface EmailListener {
    }
}
