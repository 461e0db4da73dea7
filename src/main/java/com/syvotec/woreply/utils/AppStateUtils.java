/*
 * Static helpers that keep one-off app state as string flags in KeyValueStore, read build settings
 * such as the distribution channel from manifest meta-data, and inspect the device: API level,
 * maker, ringer, battery, the default SMS role and notification listener access. Flags are written
 * as "true" or "false" text and read back behind a null check, so a flag reader whose key was
 * never written returns false. Channel checks all read the "appChannel" meta-data and decide which
 * permission set to require and which package name to use. Rule helpers share one static
 * ReplyRuleStore. Two methods hand work to the Rx io scheduler: one recomputes the SMS listen mode
 * from SIM-bound rules and loaded SIM cards, and the other retries messages through
 * SmsForwardHelper.
 */
package com.syvotec.woreply.utils;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationManagerCompat;

import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.OnResultListener;
import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.SimcardInfo;
import com.syvotec.woreply.services.AutoReplyNotificationListenerService;

import app.util.CollectionUtils;
import common.DigestHelper;
import intake.IntakeMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AppStateUtils {
    private static Map cache = new HashMap();
    /**
     * One ReplyRuleStore, created when the class loads and shared by every rule query and update
     * below.
     */
    private static ReplyRuleStore ruleDao = new ReplyRuleStore();

    private AppStateUtils() {
    }

    /**
     * Compares the raw SDK_INT from getSdkVersion with 33; the context argument takes no part.
     */
    public static boolean isAndroid13OrLater(Context context) {//android13
        return getSdkVersion(context) >= 33;
    }

    public static void markSslDealMethodPrompted(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_SSLDEALMETHOD_PROMPTED", "true");
    }

    /**
     * Chooses a maker-specific guide page through getPermissionGuideUrl and shows it in a Custom
     * Tab through openUrlInTab.
     */
    public static void openPermissionGuide(Activity context) {
        String url = getPermissionGuideUrl(context);
        openUrlInTab(context, url);
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
     * battery intent without keeping a registration.
     */
    public static boolean isBatteryCharging(Context context) {
        // 获取电池状态广播
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // 获取充电状态
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging; any other status, or -1 when the extra is absent,
        // gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static void markGuideProtectViewed(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_GUIDE_PROTECT_VIEWED", "true");
    }

    /**
     * Matches any language code containing "zh" after lowercasing, so every Chinese variant
     * counts; isEnglish is the plain negation, so every other language counts as English.
     */
    public static boolean isChineseLocale(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        return currentLocale.getLanguage().toLowerCase().contains("zh");
    }

    public static void markHidePermClicked(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_HIDE_PERM_CLICKED", "true");
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case; a missing key (null) and any other
     * text read as false.
     */
    public static boolean isSslDealMethodPrompted(Context context) {
        String strPrompted = KeyValueStore.getInstance(context).getValue("DB_SSLDEALMETHOD_PROMPTED");
        return strPrompted != null && Boolean.parseBoolean(strPrompted);
    }

    /**
     * String.valueOf stores the flag as "true" or "false" rather than removing the key.
     */
    public static void setNeedRegSmsReceiver(Context context, boolean flag) {
        KeyValueStore.getInstance(context).putValue("DB_NEED_REG_SMS_RECEIVER", String.valueOf(flag));
    }

    /**
     * 是否默认的短信应用
     *
     * @param context
     * @return
     */
    public static boolean isDefaultSmsApp(Context context) {
        // Needs API 19 or later and a non-null default SMS package equal to this package; a null
        // default gives false rather than an exception.
        if (!(getSdkVersion(context) >= 19 && Telephony.Sms.getDefaultSmsPackage(context) != null
                && Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName()))) {
            return false;
        }
        return true;
    }

    public static void setNotifPermChecked(Context context, boolean flag) {
        KeyValueStore.getInstance(context).putValue("DB_NOTIF_PERM_CHECKED", String.valueOf(flag));
    }

    /**
     * Uses equals("true"), which is case-sensitive, so a stored "TRUE" reads as false here, unlike
     * the parseBoolean readers.
     */
    public static boolean isGuideHidden(Context context) {
        String strHidden = KeyValueStore.getInstance(context).getValue("DB_GUIDE_HIDDEN");
        return strHidden != null && strHidden.equals("true");
    }

    public static void markSystemAppNotified(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_SYSTEM_APP_NOTIFIED", "true");
    }

    /**
     * 是否已阅读搞活计划
     */
    public static boolean isGuideProtectViewed(Context context) {
        String strGuideViewed = KeyValueStore.getInstance(context).getValue("DB_GUIDE_PROTECT_VIEWED");
        return strGuideViewed != null && Boolean.parseBoolean(strGuideViewed);
    }

    /**
     * Keys the state by the DigestHelper digest of the message text, so identical texts share one
     * entry. Any exception while digesting or storing is swallowed, and the message stays
     * unrecorded, so isPopupMessageShown keeps returning false for it.
     */
    public static void savePopupMessageState(Context context, String message) {
        try {
            DigestHelper dh = DigestHelper.getInstance();
            String sha1SumMessage = dh.digest(message);

            KeyValueStore.getInstance(context).putInMap("POPUP_MESSAGE_STATE_MAP", sha1SumMessage, "true");
        } catch (Exception ex) {
        }
    }

    public static boolean isHidePermClicked(Context context) {
        String strClicked = KeyValueStore.getInstance(context).getValue("DB_HIDE_PERM_CLICKED");
        return strClicked != null && Boolean.parseBoolean(strClicked);
    }

    public static void markPrivacyAgreed(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_PRIVACY_AGREED", "true");
    }

    /**
     * Lowercases Build.MANUFACTURER and looks for a substring, so letter case and extra words in
     * the maker string don't matter; the other maker checks follow the same pattern and ignore
     * their context.
     */
    public static boolean isHuawei(Context context) {
        String manufacturer = getManufacturer().toLowerCase();
        return manufacturer.contains("huawei");
    }

    public static void setRuleRejectNotified(Context context, boolean flag) {
        KeyValueStore.getInstance(context).putValue("DB_RULE_REJECT_NOTIFIED", String.valueOf(flag));
    }

    /**
     * Only RINGER_MODE_SILENT counts; vibrate mode is reported separately by isVibrateMode, so a
     * vibrating phone is not silent here.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public static void saveSameUserReplyStatus(Context context, String sender, String receiver) {
        // The map key joins sender and receiver with "@", e.g. sender "100" and receiver "200"
        // give "100@200"; isSameUserReplied must build the same key to find the entry.
        KeyValueStore.getInstance(context).putInMap("DB_SAME_USER_REPLY_STATUS_MAP", sender + "@" + receiver, "true");
    }

    public static boolean isVibrateMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Written by promptChangeDefaultSms after any dialog choice, confirm or not.
     */
    public static void markSysDefaultNotified(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_SYS_DEFAULT_NOTIFIED", "true");
    }

    /**
     * Each channel is checked against its own permission set: proCn-like channels need
     * fullPermissions, proEnUltimate needs minimalSmsPermissions, and any other channel needs
     * permissionsWithCallLog. There is no proEnLimited branch here, so proEnLimited is checked
     * against permissionsWithCallLog, not the smsPermissions that getPermissionsForChannel
     * returns.
     */
    public static boolean hasSmsPermission(Context context) {
        if (isProCnLikeChannel(context)) {
            if (!PermissionUtils.hasAllPermissions(context, PermissionConfig.fullPermissions)) {
                return false;
            }
        } else if (isProEnUltimateChannel(context)) {
            if (!PermissionUtils.hasAllPermissions(context, PermissionConfig.minimalSmsPermissions)) {
                return false;
            }
        } else if (!PermissionUtils.hasAllPermissions(context, PermissionConfig.permissionsWithCallLog)) {
            return false;
        }

        return true;
    }

    public static boolean isDisabledFeature(Context context) {
        return false;
    }

    public static void markSmsSendPrivChecked(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_SMS_SEND_PRIV_CHECKED", "true");
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public static void setSslTrusted(Context context, boolean flag) {
        KeyValueStore.getInstance(context).putValue("DB_SSL_TRUSTED", String.valueOf(flag));
    }

    public static boolean isMmsReplyEnabled(Context context) {
        // StringUtils.isNotEmpty guards the parse, so an absent or empty value reads as off.
        String enabledStatusString = KeyValueStore.getInstance(context).getValue("DB_MMS_REPLY_SWITCH");
        return StringUtils.isNotEmpty(enabledStatusString) && Boolean.parseBoolean(enabledStatusString);
    }

    public static void markVipFuncTried(Context baseContext, String packageName) {
        // Records the trial per package name in a map, so each package is tracked on its own;
        // isVipFuncTried reads the same entry.
        KeyValueStore.getInstance(baseContext).putInMap("DB_VIP_FUNC_TRIED_MAP", packageName, "true");

    }

    public static boolean isMeizu(Context context) {
        String manufacturer = getManufacturer().toLowerCase();
        return manufacturer.contains("meizu");
    }

    /**
     * 关闭规则生效控制
     *
     * @param context
     * @return
     */
    public static Boolean disableAutoSwitch(Context context) {
        // Stores the autoswitch flag first, then passes every rule from getAll back to
        // ruleDao.update; a null list skips the loop. Boolean.TRUE is returned on every path that
        // finishes, and a failure shows up only as an exception.
        KeyValueStore.getInstance(context).putValue("autoswitch", Boolean.toString(false));
        List<ReplyRule> ruleList = ruleDao.getAll(context);
        if (ruleList != null) {
            for (ReplyRule rule : ruleList) {
                ruleDao.update(context, rule);
            }
        }

        return Boolean.TRUE;
    }

    /**
     * 是不是有特殊类型的规则
     *
     * @param context
     * @return
     */
    public static boolean hasSpecialRule(Context context) {
        // Scans the rules from getRules(context, true) and stops at the first of type 4; a null or
        // empty list gives false.
        List<ReplyRule> ruleList = ruleDao.getRules(context, true);
        if (CollectionUtils.isNotEmpty(ruleList)) {
            for (ReplyRule rule : ruleList) {
                if (rule.getType() == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 启用规则生效控制
     *
     * @param context
     * @return
     */
    public static Boolean enableAutoSwitch(Context context) {
        // Same steps as disableAutoSwitch with the flag set to true. App.onAutoSwitchEnabled runs
        // only after the flag is stored and every rule has been passed to update.
        KeyValueStore.getInstance(context).putValue("autoswitch", Boolean.toString(true));
        List<ReplyRule> ruleList = ruleDao.getAll(context);
        if (ruleList != null) {
            for (ReplyRule rule : ruleList) {
                ruleDao.update(context, rule);
            }
        }
        App.onAutoSwitchEnabled(context);

        return Boolean.TRUE;
    }

    public static boolean isNotifPermChecked(Context context) {
        String strNotifChecked = KeyValueStore.getInstance(context).getValue("DB_NOTIF_PERM_CHECKED");
        return strNotifChecked != null && Boolean.parseBoolean(strNotifChecked);
    }

    public static boolean isSystemAppNotified(Activity context) {
        String strNotified = KeyValueStore.getInstance(context).getValue("DB_SYSTEM_APP_NOTIFIED");
        return strNotified != null && Boolean.parseBoolean(strNotified);
    }

    public static boolean isNotificationListenerEnabled(Activity activity) {
        // getEnabledListenerPackages lists packages holding notification access; any exception
        // while reading it is taken as not enabled.
        try {
            Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(activity);
            return packageNames.contains(activity.getPackageName());
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isOppo(Context context) {
        return getManufacturer().toLowerCase().contains("oppo");
    }

    public static boolean isPopupMessageShown(Context context, String message) {
        // Digests the message the same way as savePopupMessageState, so both reach the same map
        // entry; any failure reads as not shown, so the popup may appear again.
        try {
            DigestHelper dh = DigestHelper.getInstance();
            String sha1SumMessage = dh.digest(message);
            KeyValueStore kvs = KeyValueStore.getInstance(context);
            String stateString = kvs.getFromMap("POPUP_MESSAGE_STATE_MAP", sha1SumMessage);
            return stateString != null && Boolean.parseBoolean(stateString);
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isPrivacyAgreed(Context context) {
        String strPrivacyAgreed = KeyValueStore.getInstance(context).getValue("DB_PRIVACY_AGREED");
        return strPrivacyAgreed != null && Boolean.parseBoolean(strPrivacyAgreed);
    }

    public static boolean isProCnChannel(Context context) {
        // The channel checks trim the appChannel value. The ones using equalsIgnoreCase need the
        // whole name, so "proCnEnt" is not proCn here. A missing value gives false.
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && channel.trim().equalsIgnoreCase("proCn");
    }

    public static boolean isProCnEntChannel(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && channel.trim().equalsIgnoreCase("proCnEnt");
    }

    public static boolean isProCnLikeChannel(Context context) {
        // The prefix test after trimming accepts "proCn", "proCnEnt" and any other proCn name. The
        // second test is a case-sensitive substring check on the untrimmed value, while
        // isXiaomiChannel lowercases before it looks.
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && (channel.trim().startsWith("proCn") || channel.contains("xiaomi"));
    }

    public static boolean isXiaomiChannel(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && (channel.trim().toLowerCase().contains("xiaomi"));
    }

    public static boolean isProEnChannel(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && channel.trim().equalsIgnoreCase("proEn");
    }

    public static boolean isProEnPrefixChannel(Context context) {
        // startsWith is case-sensitive, so "proEnLimited" and "proEnUltimate" match while "ProEn"
        // does not.
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && channel.trim().startsWith("proEn");
    }

    public static boolean isProEnLimitedChannel(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && channel.trim().equalsIgnoreCase("proEnLimited");
    }

    public static boolean isProEnUltimateChannel(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        return channel != null && channel.trim().equalsIgnoreCase("proEnUltimate");
    }

    public static void promptDefaultSmsApp(Activity activity) {
        // Prompts only when a default SMS app is reported and it is another package; when this app
        // is already the default, or no default is reported, nothing is shown.
        if ((getSdkVersion(activity) >= 19 && Telephony.Sms.getDefaultSmsPackage(activity) != null
                && !Telephony.Sms.getDefaultSmsPackage(activity).equals(activity.getPackageName()))) {
            promptChangeDefaultSms(activity);
        }
    }

    public static boolean isRateHidden(Context context) {
        // Uses the key "rate_hidden" instead of a DB_-prefixed one, with the case-sensitive equals
        // test; markRateHidden writes the same key.
        String strHidden = KeyValueStore.getInstance(context).getValue("rate_hidden");
        return strHidden != null && strHidden.equals("true");
    }

    public static boolean isRated(Context context) {
        // Set by rateApp whether or not a store page actually opened.
        String strRated = KeyValueStore.getInstance(context).getValue("DB_RATED");
        return strRated != null && strRated.equals("true");
    }

    public static void checkNewMessageAndRetry(Context context) {
        // In intake-only mode the retry is skipped and logged. Otherwise retryKilledMessages runs
        // on the Rx io scheduler through updateReplyScheduler, so the caller doesn't wait, and
        // errors reach only logTaskError.
        if (IntakeMode.isIntakeOnly(context)) {
            AppLog.logRemoteIfEnabled(context, "checkNewMessageAndRetry skipped,intake only mode is on");
            return;
        }
        Observable.just(true).subscribeOn(Schedulers.io())
                .subscribe(b -> updateReplyScheduler(context, b), throwable -> {
                    logTaskError(throwable);
                });
    }

    public static boolean isRuleRejectNotified(Context context) {
        String strNotified = KeyValueStore.getInstance(context).getValue("DB_RULE_REJECT_NOTIFIED");
        return strNotified != null && Boolean.parseBoolean(strNotified);
    }

    public static void ensureNotificationListener(final Activity activity) {
        // With listener access granted, the listener service is started directly. Otherwise a
        // dialog is shown, and only choice 0 opens the notification listener settings, where the
        // user must grant access by hand.
        if (isNotificationListenerEnabled(activity)) {
            Intent intent = new Intent(activity, AutoReplyNotificationListenerService.class);
            activity.startService(intent);
        } else {
            DialogUtils.showConfirmDialog(activity, R.string.info, R.string.msg_notif_listener, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(int which) {
                    if (which == 0) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * This runs updateSmsListenMode through the Rx chain on Schedulers.io(). Failures only reach
     * logSetupError.
     */
    public static void scheduleSmsListenModeUpdate(Context context) {
        Observable.just(true).subscribeOn(Schedulers.io())
                .subscribe(b -> updateSmsListenMode(context, b), throwable -> {
                    logSetupError(throwable);
                });

    }

    public static boolean isSmsListenReceiverMode(Context context) {
        // Only the exact text "RECEIVER" selects receiver mode; "OBSERVER" or no stored value
        // means observer mode.
        String strSmsListenMode = KeyValueStore.getInstance(context).getValue("DB_SMS_LISTEN_MODE");
        return strSmsListenMode != null && strSmsListenMode.equals("RECEIVER");
    }

    /**
     * The notified flag is set for every dialog choice, not only confirm, so declining also counts
     * as prompted. Only choice 0 asks the system: for the SMS role on Android 10 and later, which
     * no longer answer ACTION_CHANGE_DEFAULT, or through the picker with this package filled in.
     */
    private static void promptChangeDefaultSms(final Activity activity) {
        DialogUtils.showConfirmDialog(activity, R.string.info, R.string.change_to_default_sms_app, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0 && getSdkVersion(activity) >= 29) {
                    RoleManager roleManager = activity.getSystemService(RoleManager.class);
                    // Request code 1 comes back to this activity's onActivityResult.
                    activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS), 1);
                } else if (which == 0) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
                    activity.startActivity(intent);
                }

                // 用户选择后记录已提示
                AppStateUtils.markSysDefaultNotified(activity);
            }
        });
    }

    public static boolean isSameUserReplied(Context context, String sender, String receiver) {
        // Rebuilds the sender@receiver key of saveSameUserReplyStatus; a pair never saved reads as
        // false.
        String statusString = KeyValueStore.getInstance(context).getFromMap("DB_SAME_USER_REPLY_STATUS_MAP", sender + "@" + receiver);
        return statusString != null && Boolean.parseBoolean(statusString);
    }

    private static String getPermissionGuideUrl(Activity activity) {
        // The maker checks run in order and the first match wins; a maker matching none of them
        // gets the generic guide, the same page the variable starts with.
        String guideUrl = "http://sample.example/helps/help_perm_guide_others.html";

        if (AppStateUtils.isHuawei(activity)) {
            guideUrl = "http://sample.example/helps/help_perm_guide_hw.html";
        } else if (AppStateUtils.isXiaomi(activity)) {
            guideUrl = "http://sample.example/helps/help_perm_guide_xm.html";
        } else if (AppStateUtils.isOppo(activity)) {
            guideUrl = "http://sample.example/helps/help_perm_guide_op.html";
        } else if (AppStateUtils.isVivo(activity)) {
            guideUrl = "http://sample.example/helps/help_perm_guide_vv.html";
        } else if (AppStateUtils.isMeizu(activity)) {
            guideUrl = "http://sample.example/helps/help_perm_guide_mz.html";
        } else if (AppStateUtils.isSamsung(activity)) {
            guideUrl = "http://sample.example/helps/help_perm_guide_ss.html";
        } else {
            guideUrl = "http://sample.example/helps/help_perm_guide_others.html";
        }
        return guideUrl;
    }

    public static int getSdkVersion(Context context) {
        // Returns the running device's API level; the context is not read.
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isSamsung(Context context) {
        return getManufacturer().toLowerCase().contains("samsung");
    }

    public static boolean isSmsSendPrivChecked(Context context) {
        String strChecked = KeyValueStore.getInstance(context).getValue("DB_SMS_SEND_PRIV_CHECKED");
        return strChecked != null && Boolean.parseBoolean(strChecked);
    }

    public static boolean isSslTrusted(Context context) {
        String strTrusted = KeyValueStore.getInstance(context).getValue("DB_SSL_TRUSTED");
        return strTrusted != null && Boolean.parseBoolean(strTrusted);
    }

    public static boolean hasForwardedTenThisMonth(Context context) {
        // Reads the month's forward count from StatUtils: 9 gives false, 10 or more gives true.
        int fwdCount = StatUtils.getFwdCountThisMonth(context);
        return fwdCount >= 10;
    }

    public static long getCheckIntervalSeconds(Context context) {
        // A fixed 30 seconds whatever the context; getRetryIntervalSeconds returns the same value.
        return 30L;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static int getMetaDataInt(Context context, String strKey) {
        // Returns -1 when the package lookup fails; a package that doesn't declare this key yields
        // Bundle.getInt's default of 0.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt(strKey);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getMetaDataString(Context context, String strKey) {
        // Returns null when the package lookup fails or the key is missing, which is why every
        // channel check tests for null before trimming.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(strKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppChannel(Context context) {
        // Falls back to "default" when appChannel is missing or empty, or when any exception is
        // thrown (that one is logged), so getDebugInfo and getVersionText never get null from
        // here.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("appChannel");
            if (channel != null && channel.length() > 0) {
                return channel;
            }
        } catch (Exception ex) {
            AppLog.logException("", ex);
        }
        return "default";
    }

    public static long getRetryIntervalSeconds(Context context) {
        return 30L;
    }

    public static long getApkLastModified(Context context) {
        // Reads the installed APK's file time through ApplicationInfo.sourceDir and returns -1
        // when the package is not found; File.lastModified gives 0 if the file can't be read.
        final PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);

            String sourceDir = applicationInfo.sourceDir;
            File f = new File(sourceDir);

            return f.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
        }

        return -1;
    }

    public static boolean isSmsPermissionMissing(Context context) {
        // Looks at READ_SMS alone, whatever the channel; other SMS permissions are not considered.
        if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_SMS})) {
            return true;
        }

        return false;
    }

    public static boolean isVipFuncTried(Context context, String packageName) {
        String stateString = KeyValueStore.getInstance(context).getFromMap("DB_VIP_FUNC_TRIED_MAP", packageName);
        return stateString != null && Boolean.parseBoolean(stateString);
    }

    public static String[] getPermissionsForChannel(Context context) {
        // Channel checks run in order: proCn-like first, then proEnLimited and proEnUltimate.
        // Every other channel, including plain proEn and a missing channel, gets
        // permissionsWithCallLog.
        if (isProCnLikeChannel(context)) {
            return PermissionConfig.fullPermissions;
        } else if (isProEnLimitedChannel(context)) {
            return PermissionConfig.smsPermissions;
        } else if (isProEnUltimateChannel(context)) {
            return PermissionConfig.minimalSmsPermissions;
        } else {
            return PermissionConfig.permissionsWithCallLog;
        }
    }

    public static boolean isVivo(Context context) {
        return getManufacturer().toLowerCase().contains("vivo");
    }

    public static String getAppAlias(Context context) {
        // Null when the manifest declares no appAlias.
        return AppStateUtils.getMetaDataString(context, "appAlias");
    }

    public static int getAppIconRes(Context context) {
        // A resource id from the appIcon meta-data; -1 or 0 come back under the getMetaDataInt
        // cases.
        return AppStateUtils.getMetaDataInt(context, "appIcon");
    }

    public static boolean isXiaomi(Context context) {
        return getManufacturer().toLowerCase().contains("xiaomi");
    }

    private static void updateSmsListenMode(Context context, Boolean b) {
        // The b argument only carries the Rx item. Once the rule list has loaded, App.simCardMap
        // is replaced with freshly loaded SIM cards. Receiver mode is stored and the method
        // returns as soon as one enabled rule applies to a SIM card while at least one SIM is
        // present. Without such a rule, and after any exception, observer mode is written below.
        try {
            List<ReplyRule> ruleList = ruleDao.getRules(context, true);
            App.simCardMap = SimCardHelper.loadSimCards(context);
            if (CollectionUtils.isNotEmpty(ruleList) && App.simCardMap != null && App.simCardMap.size() >= 1) {
                for (ReplyRule rule : ruleList) {
                    if (rule != null && rule.isEnable() && rule.isApplySimCard()) {
                        KeyValueStore.getInstance(context).putValue("DB_SMS_LISTEN_MODE", "RECEIVER");
                        AppLog.logRemoteIfEnabled(context, "simcard info: sms listen mode changed to receiver mode");
                        return; // 找到就早退出
                    }
                }
            }
        } catch (Exception ex) {
            // 忽略
        }

        // 兜底的路
        KeyValueStore.getInstance(context).putValue("DB_SMS_LISTEN_MODE", "OBSERVER");
        AppLog.logRemoteIfEnabled(context, "sms listen mode changed to observer mode");
    }

    public static String getOrder(Context context) {
        // Null when nothing has been saved through saveOrder.
        String strOrder = KeyValueStore.getInstance(context).getValue("DB_ORDER");
        return strOrder;
    }

    private static void logSetupError(Throwable throwable) {
        AppLog.logException("", throwable);
    }

    public static String getPackageNameForChannel(Context context) {
        // Checks run in this order, proEnUltimate first. The proCnEnt test comes after proCn,
        // which needs an exact match, so "proCnEnt" still reaches it. A null context or an
        // unmatched channel falls through to the default package.
        if (context != null) {
            if (isProEnUltimateChannel(context)) {
                return "com.example.woreplyen";
            } else if (isProEnChannel(context)) {
                return "com.example.woreplyen";
            } else if (isProCnChannel(context)) {
                return "com.example.woreplycn";
            } else if (isXiaomiChannel(context)) {
                return "com.sample.woreplycn";
            }else if (isProCnEntChannel(context)) {
                return "com.example.woreplycnent";
            }
        }
        // 默认规则
        return "com.example.woreplycn";
    }

    private static void logTaskError(Throwable throwable) {
        AppLog.logException("", throwable);
    }

    private static void updateReplyScheduler(Context context, Boolean b) {
        // Ignores the Boolean from the Rx chain; the work is SmsForwardHelper.retryKilledMessages.
        SmsForwardHelper.retryKilledMessages(context);
    }

    public static void rateApp(Context context) {
        // Builds a market: URI for the running package. The flags keep the store page out of
        // history and open it as a separate document task.
        Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Starts the store only when some activity resolves the intent, and shows a toast
        // otherwise. The rated flag below is written in both cases.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(goToMarket, 0);
        if (infos.size() > 0) {
            context.startActivity(goToMarket);
        } else {
            Toast.makeText(context, context.getString(R.string.app_market_not_found), Toast.LENGTH_LONG).show();
        }

        // 标志已评价
        KeyValueStore.getInstance(context).putValue("DB_RATED", String.valueOf(true));
    }

    public static String[] getSimCardLabels(Context context) {
        //双卡标签
        Map<Integer, SimcardInfo> mapSimcard = SimCardHelper.loadSimCards(context);
        String t = "";
        if (mapSimcard != null && mapSimcard.size() > 0) {
            if (mapSimcard.get(0) != null) {
                t = mapSimcard.get(0).getmCarrierName().toString() + "_" + mapSimcard.get(0).getmSubscriptionId();
            }
            String t2 = "";
            if (mapSimcard.size() > 1 && mapSimcard.get(1) != null) {
                t2 = mapSimcard.get(1).getmCarrierName().toString() + "_" + mapSimcard.get(1).getmSubscriptionId();
            }
            if (StringUtils.isNotEmpty(t) && StringUtils.isNotEmpty(t2)) {
                return new String[]{t, t2};
            } else if (StringUtils.isNotEmpty(t)) {
                return new String[]{t};
            }
        }
        return new String[0];
    }

    public static void markGuideHidden(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_GUIDE_HIDDEN", "true");
    }

    public static void markRateHidden(Context context) {
        KeyValueStore.getInstance(context).putValue("rate_hidden", "true");
    }

    public static void saveOrder(Context context, String order) {
        KeyValueStore.getInstance(context).putValue("DB_ORDER", order);
    }

    public static void openUrlInTab(Activity activity, String strUrl) {
        // A default Custom Tabs intent with no custom toolbar or animations.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(activity, Uri.parse(strUrl));
    }

    /**
     * Quick settings count as done once any reply rule exists, since their only result is the
     * quick reply rule.
     */
    public static boolean isQuickSettingsDone(Context context) {
        return ruleDao.count(context) > 0;
    }

    /**
     * Set by NewGuideActivity when the user skips the guide.
     */
    public static boolean isQuickSettingsSkipped(Context context) {
        String strSkipped = KeyValueStore.getInstance(context).getValue("SKIP_QS");
        return strSkipped != null && Boolean.parseBoolean(strSkipped);
    }

    public static String getSlogan(Context context) {
        return context.getString(R.string.app_slogan);
    }

    /**
     * One line for the log: version, channel, API level and maker.
     */
    public static String getDebugInfo(Context context) {
        return "version:" + App.getVersionName(context) + ",channel:" + getAppChannel(context)
                + ",apiLevel:" + getSdkVersion(context) + ",manu:" + getManufacturer();
    }

    /**
     * The version shown on the about screen, with the channel in brackets, e.g. "2.1 (proEn)".
     */
    public static String getVersionText(Context context) {
        return App.getVersionName(context) + " (" + getAppChannel(context) + ")";
    }

    public static boolean isEnglish(Context context) {
        return !isChineseLocale(context);
    }

    /**
     * True when an enabled reply rule answers calls: types 1 (calls and messages), 2 (calls) and
     * 4.
     */
    public static boolean isCallReplyEnabled(Context context) {
        List<ReplyRule> ruleList = ruleDao.getRules(context, true);
        // Stops at the first matching rule; null entries in the list are skipped.
        if (CollectionUtils.isNotEmpty(ruleList)) {
            for (ReplyRule rule : ruleList) {
                if (rule != null && (rule.getType() == 1 || rule.getType() == 2 || rule.getType() == 4)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCallReplyInitialized(Context context) {
        String strInit = KeyValueStore.getInstance(context).getValue("DB_CALL_REPLY_INITIALIZED");
        return strInit != null && Boolean.parseBoolean(strInit);
    }

    public static void setCallReplyInitialized(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_CALL_REPLY_INITIALIZED", "true");
    }

    /**
     * Asks for the call permissions that call replies need; once they are granted the app picks
     * them up (the call-log observer is registered).
     */
    public static void initCallReply(final Activity activity) {
        // Requests READ_CALL_LOG and READ_PHONE_STATE together; App.refresh runs only when the
        // listener reports that all were granted, so a partial grant does nothing here.
        PermissionUtils.requestPermissions(activity, new OnResultListener() {
            @Override
            public void onResult(boolean allRight) {
                if (allRight) {
                    App.refresh(activity);
                }
            }
        }, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Done once the channel's permissions are all granted, or once the user has been sent to the
     * permission settings.
     */
    public static boolean isPermissionSettingDone(Context context) {
        // Granted permissions are checked first, so the stored flag matters only while some of the
        // channel's permissions are still missing.
        if (PermissionUtils.hasAllPermissions(context, getPermissionsForChannel(context))) {
            return true;
        }
        String strDone = KeyValueStore.getInstance(context).getValue("DB_PERMISSION_SETTING_DONE");
        return strDone != null && Boolean.parseBoolean(strDone);
    }

    /**
     * Opens this app's page in the system settings, where its permissions are granted.
     */
    public static void openPermissionSettings(Activity activity) {
        // The done flag is written before the settings page opens, so it counts as done even if
        // the user returns without granting anything.
        KeyValueStore.getInstance(activity).putValue("DB_PERMISSION_SETTING_DONE", "true");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isReplySettingsPrompted(Context context) {
        String strPrompted = KeyValueStore.getInstance(context).getValue("DB_REPLY_SETTINGS_PROMPTED");
        return strPrompted != null && Boolean.parseBoolean(strPrompted);
    }

    public static void setReplySettingsPrompted(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_REPLY_SETTINGS_PROMPTED", "true");
    }

    /**
     * True once EditReplySettingsActivity (or the quick settings) stored any reply setting.
     */
    public static boolean isReplySettingsConfigured(Context context) {
        Map<String, String> map = KeyValueStore.getInstance(context).getMap("DB_REPLY_SETTINGS_MAP");
        // Any entry counts; a null or empty map means not configured.
        return map != null && !map.isEmpty();
    }

    public static boolean isTestSmsPrompted(Context context) {
        String strPrompted = KeyValueStore.getInstance(context).getValue("DB_TEST_SMS_PROMPTED");
        return strPrompted != null && Boolean.parseBoolean(strPrompted);
    }

    public static void setTestSmsPrompted(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_TEST_SMS_PROMPTED", "true");
    }

    /**
     * The main screen's notice banner; off unless "DB_TOP_MESSAGE_ENABLED" is stored as true.
     */
    public static boolean isTopMessageEnabled(Context context) {
        String strEnabled = KeyValueStore.getInstance(context).getValue("DB_TOP_MESSAGE_ENABLED");
        return strEnabled != null && Boolean.parseBoolean(strEnabled);
    }

    public static boolean isTopMessageDismissed(Context context) {
        String strDismissed = KeyValueStore.getInstance(context).getValue("DB_TOP_MESSAGE_DISMISSED");
        return strDismissed != null && Boolean.parseBoolean(strDismissed);
    }

    /**
     * A boolean build setting from the manifest meta-data; false when it is not declared.
     */
    private static boolean getMetaDataBoolean(Context context, String strKey) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Checks metaData for null first, so an app whose manifest has no meta-data at all
            // reads false instead of throwing.
            return appInfo.metaData != null && appInfo.metaData.getBoolean(strKey);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean useAlternateTitle(Context context) {
        // These four build switches are read from the manifest again on each call.
        return getMetaDataBoolean(context, "useAlternateTitle");
    }

    public static boolean showDeviceId(Context context) {
        return getMetaDataBoolean(context, "showDeviceId");
    }

    public static boolean showExtraPrivacyHint(Context context) {
        return getMetaDataBoolean(context, "showExtraPrivacyHint");
    }

    public static boolean isVipEditHidden(Context context) {
        return getMetaDataBoolean(context, "hideVipEdit");
    }

    public static boolean isStarSms(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        // Exact channel name match, ignoring letter case and surrounding spaces.
        return channel != null && channel.trim().equalsIgnoreCase("starSms");
    }
}
