/*
 * Decides when and how a SendMailRequest is sent. sendWithFlags drops requests that have no target
 * or are already marked sent, optionally queues them under EMAIL_TODO_REQS for later retry, and
 * then calls deliver according to the directSend flag and the Wi-Fi-only setting. deliver hands
 * the request either to SendMailThread or, when SMTP credentials are stored and the license check
 * passes, to sendViaSmtp. sendViaSmtp sends on a pool thread and records the result through
 * EmailHelper.markSent and markSending.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import app.background.SendMailThread;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * EmailSender
 */
public class EmailSender {

    private static Object lock = new Object();

    /**
     * 是否使用SSL发邮件
     */
    private static boolean isSslEnabled(Context context) {
        // Boolean.valueOf treats only "true", in any letter case, as on; a missing value means no
        // SSL.
        String sslEnabled = KeyValueStore.getInstance(context).getValue("DB_SMTP_SSL");
        return sslEnabled != null && Boolean.valueOf(sslEnabled);
    }

    private static void deliver(Context context, SendMailRequest sendMailRequest) {
        // Does nothing without a network. Without usable own credentials, which includes whenever
        // cloud forwarding is on, it calls SendMailThread.run() directly, so that work runs on the
        // calling thread rather than a new one.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!EmailHelper.hasValidCredentials(context)) {
            SendMailThread r = new SendMailThread(context, sendMailRequest);
            r.run();
        } else {
            String[] smtpCredentials = EmailHelper.getSmtpCredentials(context);
            if (smtpCredentials != null && smtpCredentials.length == 2) {
                String smtpEmail = smtpCredentials[0];
                String smtpPasswd = smtpCredentials[1];
                boolean sslEnabled = isSslEnabled(context);

                // With an active license the SMTP send always starts. Otherwise it starts only
                // while isPastUsageThreshold is false, and the request is left as sendWithFlags
                // left it.
                if (LicenseManager.isLicenseActive(context)) {
                    sendViaSmtp(context, smtpEmail, smtpPasswd, sslEnabled, sendMailRequest, null);
                } else {
                    if (!LicenseManager.isPastUsageThreshold(context)) {
                        sendViaSmtp(context, smtpEmail, smtpPasswd, sslEnabled, sendMailRequest, null);
                    }
                }
            }
        }
        // Logged after every branch that passed the network check, including the one where the
        // license check started no send.
        AppLog.logInfo("Email key:" + sendMailRequest.getKey() + ",body:" + sendMailRequest.getBody() + " to:" + sendMailRequest.getTo()
                + " really submited.");
    }

    /**
     * Appends the request to the stored queue unless an equal one is already there, so repeated
     * calls for one request keep a single entry. A null context does nothing.
     */
    private static void queueTodo(Context context, SendMailRequest sendMailRequest) {
        if (context != null) {
            String todos = KeyValueStore.getInstance(context).getValue("EMAIL_TODO_REQS");
            List<SendMailRequest> list = new ArrayList<>();

            if (todos != null) {
                List<SendMailRequest> tmpList = JsonUtils.parseSendMailRequests(todos);
                if (tmpList != null && tmpList.size() > 0) {
                    list.addAll(tmpList);
                }
            }

            if (!list.contains(sendMailRequest)) {
                list.add(sendMailRequest);
            }
            String json = JsonUtils.toJsonSendMailRequests(list);
            KeyValueStore.getInstance(context).putValue("EMAIL_TODO_REQS", json);
        }
    }

    public static void send(Context context, SendMailRequest sendMailRequest, boolean ignoreCheck) {
        sendWithFlags(context, sendMailRequest, ignoreCheck, false);
    }

    /**
     * @param ignoreCheck 为true时不加入待发送列表
     * @param directSend  为true且有网络时直接发送
     */
    public static void sendWithFlags(Context context, SendMailRequest sendMailRequest, boolean ignoreCheck, boolean directSend) {
        // 可以有多个email，用空格分隔
        if (sendMailRequest.getTo() == null || sendMailRequest.getTo().trim().length() == 0) {
            return;
        }
        // A request whose key is already marked sent is dropped before queueing, so it is neither
        // stored again nor resent.
        if (EmailHelper.isEmailSent(context, sendMailRequest.getKey())) {
            AppLog.logRemoteIfEnabled(context, "sms email key:" + sendMailRequest.getKey() + " already sent to email.");
            return;
        }
        // Queueing happens before any attempt, so a failed or skipped delivery still leaves the
        // request for EmailHelper.retryTodoEmails.
        if (!ignoreCheck) {
            queueTodo(context, sendMailRequest);
        }
        // With directSend and any network, delivery is immediate. Otherwise the Wi-Fi switch
        // decides: on means deliver only over Wi-Fi, off means deliver over any network. For
        // example, with the switch on and only mobile data, nothing is sent now.
        if (directSend && NetworkUtils.isNetworkAvailable(context)) {
            deliver(context, sendMailRequest);
        } else {
            if (EmailHelper.isWifiForwardEnabled(context) && NetworkUtils.isWifiConnected(context)) {
                deliver(context, sendMailRequest);
            }
            if (!EmailHelper.isWifiForwardEnabled(context) && NetworkUtils.isNetworkAvailable(context)) {
                deliver(context, sendMailRequest);
            }
        }
    }

    private static void sendViaSmtp(final Context context, final String smtpEmail, final String smtpPasswd, final boolean sslEnabled, final SendMailRequest sendMailRequest,
                                    final EmailHelper.EmailListener listener) {
        final String email = sendMailRequest.getTo();
        final String forwardNormSubject = sendMailRequest.getSubject();
        final String strBody = sendMailRequest.getBody();
        try {

            // For a single address already marked sent, only the sending entry is cleared.
            // Multi-address requests are checked on the worker thread instead.
            if (email.indexOf(" ") == -1 && EmailHelper.isEmailSent(context, sendMailRequest.getKey())) {
                EmailHelper.markSending(context, sendMailRequest.getKey());
                return;
            }
            AppLog.logDebug("email sendViaSMTP job run");

            ThreadPoolHelper.getInstance().runAsync(new Runnable() {

                @Override
                public void run() {
                    String strHostAddr = null;
                    try {
                        strHostAddr = KeyValueStore.getInstance(context).getValue("DB_SMTP_HOSTADDR");
                        String hostport = KeyValueStore.getInstance(context).getValue("DB_SMTP_HOSTADDR_PORT");

                        // A missing port falls back to 25; host and port are read when the task
                        // runs, not when it is scheduled.
                        int iport = Integer.parseInt(hostport == null ? String.valueOf(25) : hostport);
                        boolean bSendStatus = false;
                        // With retryTimes at 1 the post-decrement test passes once (1 > 0, leaving
                        // 0) and fails the next time (0 > 0). The loop therefore makes a single
                        // attempt, and the log line shows retryTimes:0.
                        int retryTimes = 1;
                        while (retryTimes-- > 0 && !bSendStatus) {
                            String logText = String.format("start send email via smtp:%s:%d-%s,retryTimes:%d",
                                    strHostAddr, iport, smtpEmail, retryTimes);
                            try {

                                if (strHostAddr != null) {
                                    AppLog.logRemoteIfEnabled(context, logText); // 记录一下尝试发送
                                    if (email.indexOf(" ") == -1) {
                                        SmtpMailSender hmMailSender = new SmtpMailSender(strHostAddr, iport,
                                                smtpEmail, smtpPasswd, sslEnabled);
                                        hmMailSender.setMailRequest(sendMailRequest);
                                        hmMailSender.setContext(context);
                                        // Rechecked on the worker thread because the key may have
                                        // been marked sent between scheduling and running; break
                                        // skips the send and goes to the finally block.
                                        if (EmailHelper.isEmailSent(context, sendMailRequest.getKey())) {
                                            break;
                                        }
                                        hmMailSender.sendMail(email, forwardNormSubject, strBody);
                                        EmailHelper.markSent(context, sendMailRequest);
                                        bSendStatus = true;
                                    } else {
                                        if (EmailHelper.isEmailSent(context, sendMailRequest.getKey())) {
                                            break;
                                        }
                                        String[] emails = email.split(" ");
                                        // Each address gets its own SmtpMailSender, and markSent
                                        // runs once after the loop. If one address fails, the
                                        // catch skips markSent even though earlier addresses were
                                        // already sent.
                                        for (String anEmail : emails) {
                                            SmtpMailSender hmMailSender = new SmtpMailSender(strHostAddr, iport,
                                                    smtpEmail, smtpPasswd, sslEnabled);
                                            hmMailSender.setMailRequest(sendMailRequest);
                                            hmMailSender.setContext(context);
                                            hmMailSender.sendMail(anEmail, forwardNormSubject, strBody);
                                            bSendStatus = true;
                                        }
                                        EmailHelper.markSent(context, sendMailRequest);
                                    }

                                } else {
                                    throw new Exception("no mail host for user:" + smtpEmail);
                                }
                            } catch (Exception e) {
                                // Any failure, including a null host, is logged and followed by a
                                // 3-second sleep on the pool thread before the loop ends.
                                AppLog.logRemoteIfEnabled(context, "send mail failed:" + e.getMessage()); // 记录一下发送失败
                                AppLog.logException("", e);
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e2) {
                                }
                            }
                        }
                    } finally {
                        // Clears the sending entry whatever the outcome of the attempt.
                        EmailHelper.markSending(context, sendMailRequest.getKey());
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures before the task is scheduled, such as a null target string at
            // indexOf.
            AppLog.logException("", e);
        }
    }
}
