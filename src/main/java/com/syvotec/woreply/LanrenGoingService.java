/*
 * Runs the foreground status service that shows the rule count and today's forward count, reacts
 * to local switch broadcasts and starts background checks. onCreate and onStartCommand both stop
 * the service unless the auto switch and foreground consent are on. A start shows the
 * notification, registers the switch receiver, reschedules delayed replies and starts
 * ForwardService on a thread. It then runs the license check, scheduled jobs, network-gated
 * startup tasks, the SMS and call retry, and the feedback upload in order on a PriorityThread. The
 * notification state lives in ongoingNotify and notifyStopped, guarded by the instance lock, and
 * stopOngoingNotify ends the service.
 */
package com.syvotec.woreply;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.CheckLicenseResult;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.BoolUtils;
import com.syvotec.woreply.utils.DelayReplyScheduler;
import com.syvotec.woreply.utils.SecuritySettings;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.NetworkUtils;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.woreply.utils.DebugUtils;
import com.syvotec.woreply.utils.PriorityThread;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.RetrySettings;
import com.syvotec.woreply.utils.ServiceConsent;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.CallLogHelper;

import app.background.FeedbackTask;
import intake.IntakeMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class LanrenGoingService extends Service {
    /**
     * True once showForegroundNotification has put the status notification in the foreground;
     * stopOngoingNotify acts only while it is set.
     */
    private boolean ongoingNotify;
    /**
     * Set by stopOngoingNotify so late stat updates cannot bring the notification back; cleared
     * again on each start command.
     */
    private boolean notifyStopped;
    /**
     * Last status notification handed to startForeground.
     */
    private Notification notification;
    /**
     * Created once per instance and re-registered on each start.
     */
    private BroadcastReceiver switchReceiver;

    public LanrenGoingService() {
    }

    /**
     * Both the auto switch and foreground consent must hold for the service to run.
     */
    private boolean isSwitchAndConsentOn() {
        return BoolUtils.and(ServiceConsent.isAutoSwitchOn(getApplicationContext()),
                ServiceConsent.isForegroundConsentGiven(getApplicationContext()));
    }

    /**
     * Turns debug mode off once DebugUtils reports it expired; any failure is ignored so the
     * startup tasks go on.
     */
    private void disableAutoSwitchIfOn(Context context) {
        try {
            if (DebugUtils.isDebugExpired(context)) {
                DebugUtils.setDebugOn(context, false);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Enforces the monthly forward cap from SecuritySettings: when this month's forwards pass it,
     * it can turn the auto switch off and send a notice by SMS and/or email.
     */
    private void checkAutoSwitchLimit() {
        int maxCount = SecuritySettings.getCount(getBaseContext());
        // A cap of zero or less means no limit, so nothing is checked.
        if (maxCount <= 0) {
            return;
        }

        // 当前月转发次数
        int fwdCountThisMonth = StatUtils.getFwdCountThisMonth(getBaseContext());
        // 没超过最大值 不执行处理
        if (fwdCountThisMonth <= maxCount) {
            // Reaching the cap exactly is allowed: with a cap of 100, 100 forwards return here and
            // 101 go on.
            return;
        }

        // 安全设置：自动停机，超过最大值 执行停机处理
        if (SecuritySettings.isAutoControlOn(getBaseContext())) {
            if (fwdCountThisMonth > maxCount) {
                // 此月只进行一次该处理
                if (!SecuritySettings.isClosed(getBaseContext())) {
                    // 关闭开关，保存当前月
                    KeyValueStore.getInstance(getBaseContext()).putValue("autoswitch", "false");
                    SecuritySettings.closeCurrent(getBaseContext());

                    AppLog.logInfo("auto close fwd switch ok,because " + fwdCountThisMonth
                            + ">" + maxCount + ",month=" + StatUtils.getThisMonthKey());
                } else {
                    AppLog.logInfo("auto close fwdswitch skipped,because "
                            + StatUtils.getThisMonthKey() + " already closed.");
                }
            }
        }

        // 是否启用了 转发到通知
        if (!SecuritySettings.isNotifySwitchOn(getBaseContext())) {
            return;
        }

        // 此月只进行一次该处理
        if (SecuritySettings.isNotifyOn(getBaseContext())) {
            return;
        }

        // 从安全设置里获取 转发停用 的通知方式（短信、邮件）
        String phone = SecuritySettings.getPhone(getBaseContext());
        // The SMS notice needs a configured phone; enableNotify is recorded after sending, which
        // the isNotifyOn check above reads.
        if (StringUtils.isNotEmpty(phone)) {
            // 使用本机短信发送
            String smsBody = String.format(getString(R.string.string_could_notarize), fwdCountThisMonth, maxCount);
            SmsForwardHelper.sendSms(this, smsBody, phone);
            SecuritySettings.enableNotify(getBaseContext());
        }

        String email = SecuritySettings.getEmail(getBaseContext());
        if (StringUtils.isNotEmpty(email)) {
            // 没有网络 放弃邮件转发
            if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                // Without a network the email notice is dropped before enableNotify, so a later
                // pass can send it unless the SMS branch already set the flag.
                return;
            }
            // A synthetic message wraps the notice so it can go through the urgent email path; its
            // sender and id are fixed values.
            MessageIn message = new MessageIn();
            message.setFromAddress("111111");
            message.setRecvDate(System.currentTimeMillis());
            message.setMessageId("121212");
            message.setBody(String.format(getString(R.string.string_could_notarize), fwdCountThisMonth, maxCount));

            EmailHelper.sendSmsUrgent(this, message, email);
            SecuritySettings.enableNotify(getBaseContext());
        }
    }

    /**
     * Notifies with the license message when the license is invalid or only warning, pushes the
     * same text into the status notification, and opens a dialog only when invalid.
     */
    private void checkLicense(Context context) {
        try {
            CheckLicenseResult licenseResult = LicenseManager.checkLicenseStatus(context);
            // A null result means there is nothing to report.
            if (licenseResult != null) {
                if (!licenseResult.isValid() || licenseResult.isWarning()) {
                    try {
                        NotificationHelper.showNewMessageNotification(context,
                                context.getString(R.string.scan_license_check), licenseResult.getMessage());
                        // The license text becomes the extra, so it is appended to the status line
                        // after the counts.
                        checkUnforwardedSms(getBaseContext(), licenseResult.getMessage());
                    } catch (Exception e) {
                        AppLog.logError(context, "ongoing service checklicense error1:", e);
                    }
                }
                // 只有无效的时候进行提示
                if (!licenseResult.isValid()) {
                    LicenseManager.showInvalidDialog(context);
                }
            }
        } catch (Exception e) {
            AppLog.logError(context, "ongoing service checklicense error2:", e);
        }
    }

    private void runScheduledJobs(Context context) {
        AppStateUtils.checkNewMessageAndRetry(context);
    }

    /**
     * Index 0 is the stored rule count and index 1 today's forward count; showForwardStatus reads
     * them in that order.
     */
    private int[] getStatCounts() {
        return new int[]{
                RuleStore.count(getApplicationContext()),
                StatUtils.getFwdCountToday(getApplicationContext())
        };
    }

    /**
     * Uploads stored feedback text with the device id and the stored nickname and mobile; a null
     * or blank value means nothing is sent.
     */
    private void sendFeedback() throws JSONException {
        String feedback = KeyValueStore.getInstance(getBaseContext()).getValue("feedback");
        if (feedback == null || feedback.trim().length() == 0) {
            return;
        }
        JSONObject jsonObjectFeedback = new JSONObject();
        jsonObjectFeedback.put("feedback", feedback);
        jsonObjectFeedback.put("deviceId", App.getDeviceId(getBaseContext()));
        String nickname = KeyValueStore.getInstance(getBaseContext()).getValue("user.nickname");
        String mobile = KeyValueStore.getInstance(getBaseContext()).getValue("user.mobile");
        jsonObjectFeedback.put("userName", nickname);
        jsonObjectFeedback.put("mobileNumber", mobile);
        FeedbackTask task = new FeedbackTask(getBaseContext());
        // The endpoint is built from the configured web service base URL, and FeedbackTask is
        // given it with the JSON body.
        task.execute(ServerUrls.smsWebServiceUrl(getBaseContext()) + "/feedbackAr",
                jsonObjectFeedback.toString());
    }

    /**
     * Retries unanswered SMS and missed calls within the configured minutes, only with READ_SMS
     * permission and only when retry is switched on.
     */
    private void retryUnforwardedSms(final Context context) {
        // 当无短信权限时，不能进行短信重试
        if (PermissionUtils.hasAllPermissions(context, new String[]{android.Manifest.permission.READ_SMS})) {
            Thread thread = new PriorityThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.logDebug("LanrenRetryService 347 start check unfwdsms ...");
                        int checkMins = RetrySettings.getCheckMins(context);
                        AppLog.logDebug(context, "retry mins " + checkMins);
                        boolean doRetry = true;
                        // Without an active license, more than 6 forwards this month stops the
                        // retry: 7 forwards abort it while 6 still retry.
                        if (!LicenseManager.isLicenseActive(context)) {
                            int fwdCountThisMonth = StatUtils.getFwdCountThisMonth(context);
                            int maxCount = 6;
                            if (fwdCountThisMonth > maxCount) {
                                AppLog.logDebug(context, "max fwd count exceeded:" + fwdCountThisMonth + "," + "retry aborted");
                                doRetry = false;
                            }
                        }
                        // The retry switch applies even with an active license: off means no
                        // retry.
                        if (!RetrySettings.isSwitchOn(context)) {
                            doRetry = false;
                        }
                        if (doRetry) {
                            AppLog.logDebug(context,"real retry...");
                            // Intake-only mode skips the SMS pass but still retries missed calls.
                            if (!IntakeMode.isIntakeOnly(context)) {
                                SmsForwardHelper.checkUnrepliedSms(context, true, checkMins);
                            }
                            CallLogHelper.retryUnrepliedMissedCalls(context, checkMins);

                        }
                    } catch (Exception e) {
                        AppLog.logException("LanrenRetryService check unforwarded error:" + e.getMessage(), e);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Creates the receiver once, then unregisters and re-registers it so repeated starts do not
     * stack duplicate registrations.
     */
    private void registerReceivers() {
        if (switchReceiver == null) {
            switchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing switch extra counts as on, so broadcasts for the other registered
                    // actions, such as the network change, also refresh the status.
                    boolean switchOn = intent.getBooleanExtra("com.syvotec.woreplyen.SWITCH_CHANGED", true);
                    if (switchOn) {
                        scheduleUnforwardedCheck(getBaseContext());
                    } else {
                        // Switching off drops the foreground notification and stops the service.
                        stopOngoingNotify();
                    }
                    // A non-null FWD_BYNET_OK string extra triggers a further status refresh.
                    if (intent.getStringExtra("com.syvotec.wozhuan3.FWD_BYNET_OK") != null) {
                        scheduleUnforwardedCheck(getBaseContext());
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(switchReceiver);
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(switchReceiver,
                new IntentFilter("com.syvotec.woreplyen.SWITCH_CHANGED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(switchReceiver,
                new IntentFilter("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(switchReceiver,
                new IntentFilter("com.syvotec.wozhuan3.FWD_BYNET_OK"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(switchReceiver,
                new IntentFilter("com.syvotec.wozhuan3.NET_CHANGED"));
    }

    /**
     * Runs only from runStartupTasks, so observers, the network receiver and registration are set
     * up only when a network was available at start.
     */
    private void initApp() {
        App app = (App) getApplication();
        SmsForwardHelper.registerSmsObserver(app, getBaseContext());
        CallLogHelper.registerCallLogObserver(app, getBaseContext());
        SmsForwardHelper.doNothing(getBaseContext());
        AppSingleton.getInstance().init(getBaseContext());
        NetworkUtils.registerNetworkReceiver(getBaseContext());
        RegisterManager.getInstance().register(getBaseContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * All startup steps share one try: an exception from retryTodoEmails, for example, leaves
     * initApp and the later steps unrun.
     */
    private void runStartupTasks(Context context) {
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            try {
                EmailHelper.retryTodoEmails(context);
                initApp();
                checkAutoSwitchLimit();
                disableAutoSwitchIfOn(context);
            } catch (Exception e) {
                AppLog.logException("", e);
            }
        }
    }

    /**
     * Synchronized with showForegroundNotification: once this sets notifyStopped, a pending stat
     * update cannot restart the foreground notification.
     */
    private synchronized void stopOngoingNotify() {
        if (ongoingNotify) {
            AppLog.logDebug("stop ongoing notify...");
            // true also removes the notification when leaving the foreground.
            stopForeground(true);
            ongoingNotify = false;
            notifyStopped = true;
            stopSelf();
        }
    }

    /**
     * Refreshes the status notification with no extra text.
     */
    public void scheduleUnforwardedCheck(Context context) {
        checkUnforwardedSms(context, null);
    }

    public void checkUnforwardedSms(Context context, String message) {
        checkUnforwardedSmsAsync(context, message, true);
    }

    /**
     * When autoswitch is on and disableOngoingNotify is true, counts rules and today's forwards on
     * an io thread and passes them with extra to showForwardStatus.
     */
    public void checkUnforwardedSmsAsync(Context context, final String extra, boolean disableOngoingNotify) {
        try {
            String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
            // Only the text "true", in any case, turns forwarding on; an empty or any other value
            // means off.
            boolean autoForwardOn = StringUtils.isNotEmpty(autoSwitch) && Boolean.valueOf(autoSwitch);
            if (autoForwardOn) {
                String message = "display going run ok";
                AppLog.logDebug(context, message);
                if (disableOngoingNotify) {
                    // 统计规则数和今日转发数后更新前台通知
                    Observable.create(new ObservableOnSubscribe() {
                        @Override
                        public void subscribe(ObservableEmitter emitter) {
                            // Emits one array and never completes; with no observeOn, onNext and
                            // showForwardStatus run on the same io thread.
                            emitter.onNext(getStatCounts());
                        }
                    }).subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {
                                // statCounts[0] is the rule count and statCounts[1] today's
                                // forwards, matching getStatCounts.
                                public void handleStatCounts(int[] statCounts) {
                                    showForwardStatus(statCounts[0], statCounts[1], extra);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleStatCounts((int[]) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } else {
                AppLog.logDebug(context, "forward is off,checkUnForwardedSMS aborted.");
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }
    }

    @Override
    public void onCreate() {
        // Without the switch and consent, the instance stops before entering the foreground.
        if (!isSwitchAndConsentOn()) {
            AppLog.logDebug(getApplicationContext(), "LanrenGoingService created without switch on or consent.");
            stopSelf();
            return;
        }
        // From Android O a started foreground service must call startForeground promptly, so a
        // default notification is shown at creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Uses the same id 1637 as showForegroundNotification, so later status updates
                // replace this notification.
                startForeground(1637, NotificationHelper.buildDefaultServiceNotification(getBaseContext()));
            } catch (Exception e) {
                AppLog.logException("", e);
            }
        }
    }

    /**
     * The switch receiver goes with the service, so a later switch broadcast does not reach a
     * stopped instance.
     */
    @Override
    public void onDestroy() {
        if (switchReceiver != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(switchReceiver);
        }
        // Leaves the foreground and marks the notification stopped if it was showing.
        stopOngoingNotify();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start because the switch or consent may have changed since creation;
        // NOT_STICKY keeps the system from restarting it.
        if (!isSwitchAndConsentOn()) {
            AppLog.logDebug(getApplicationContext(), "LanrenGoingService stopped, switch off or consent not granted.");
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            String message = "going started";
            AppLog.logDebug(getApplicationContext(), message);
            synchronized (this) {
                // A new start re-enables notification updates after an earlier stopOngoingNotify.
                notifyStopped = false;
            }
            NotificationHelper.startForegroundNotification(this, getBaseContext());
            // Refreshes the stats right away; nothing is shown unless autoswitch is stored as
            // true.
            scheduleUnforwardedCheck(getBaseContext());
            registerReceivers();
            DelayReplyScheduler.rescheduleAllPending(getApplicationContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // ForwardService starts on its own thread so it is not held up by the
                    // sequential checks below.
                    ForwardService.getInstance(getApplicationContext()).onStart();
                }
            }).start();
            // These steps run one after another; an exception escaping one, e.g. from
            // runScheduledJobs, skips the rest, including the feedback upload.
            Thread thread = new PriorityThread(new Runnable() {
                public void run() {
                    try {
                        checkLicense(getBaseContext());
                        runScheduledJobs(getBaseContext());
                        runStartupTasks(getBaseContext());
                        retryUnforwardedSms(getBaseContext());
                        sendFeedback();
                    } catch (Exception e) {
                        AppLog.logError(getApplicationContext(), "", e);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            AppLog.logError(getApplicationContext(), "", e);
        }
        // Sticky, so the system recreates the service after killing it.
        return START_STICKY;
    }

    /**
     * Ignored once notifyStopped is set; otherwise the notification is rebuilt from message and
     * shown in the foreground under id 1637.
     */
    public synchronized void showForegroundNotification(Context context, String text, String message) {
        if (notifyStopped) {
            return;
        }
        notification = NotificationHelper.buildServiceNotification(context, message);
        ongoingNotify = true;
        startForeground(1637, notification);
    }

    /**
     * Fills the counts into the status format as strings and appends message after a comma when it
     * is not blank, e.g. 3 rules and 12 today, then ",text".
     */
    public void showForwardStatus(int ruleCount, int todayFwd, String message) {
        String textCount = getBaseContext().getString(R.string.forward_rules_status);
        String titleCount = String.format(getBaseContext().getString(R.string.main_rule_count_stat_today), String.valueOf(ruleCount), String.valueOf(todayFwd));
        if (message != null && message.trim().length() > 0) {
            showForegroundNotification(getBaseContext(), textCount, titleCount + "," + message);
        } else {
            showForegroundNotification(getBaseContext(), textCount, titleCount);
        }
    }

}
