/*
 * Gathers the app's settings and reply rules into a BackupSettings object, turns it into JSON,
 * runs it through CryptoUtils2 with a fixed key and Base64, and posts it through FetchTask to the
 * server's /backup3 endpoint. The restore path calls /restore3, and restoreFromString with
 * applySettings turns a returned string back into stored settings. The private body providers
 * build the request JSON when get2 is called, and BackupCallback reacts to the backup reply.
 * Static state is the shared Gson, the rule store, the change timestamp and one lazily built exit
 * listener.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.BackupSettings;
import com.syvotec.woreply.domain.IAppExitListener;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.wozhuan3.common.domain.BackupRequest;
import com.syvotec.wozhuan3.common.domain.RestoreRequest;

import app.util.CryptoUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupHelper {

    /**
     * Shared by toJsonString, restoreFromString and both body providers.
     */
    static Gson gson = new Gson();
    /**
     * Milliseconds of the last markDbChanged call, mirrored to DB_LAST_CHANGED; it goes back to 0
     * after a backup that the server answers with "ok".
     */
    private static long lastDbChanged = 0;

    /**
     * Built on the first registerExitBackup that gets past the flag check, then reused by later
     * calls.
     */
    private static IAppExitListener exitListener;

    private static String toJsonString(BackupSettings backupSettings) {
        return gson.toJson(backupSettings);
    }

    /**
     * Keeps the current time in memory and also stores it under DB_LAST_CHANGED as its decimal
     * string.
     */
    public static void markDbChanged(Context context) {
        lastDbChanged = System.currentTimeMillis();
        KeyValueStore.getInstance(context).putValue("DB_LAST_CHANGED", lastDbChanged + "");
    }


    /**
     * Sets today's entry to true in the JSON map under BACKUP_DAILY_STATE_MAP, starting a new map
     * when none is stored and keeping entries for earlier days; any error is logged, not thrown.
     */
    public static void updateDailyBackupState(Context context) {
        try {
            String day = TimeUtils.formatDay(System.currentTimeMillis());
            String mapJson = KeyValueStore.getInstance(context).getValue("BACKUP_DAILY_STATE_MAP");
            Map<String, Boolean> map = mapJson != null ? JsonUtils.parseStringBooleanMap(mapJson) : new HashMap<>();
            map.put(day, true);
            KeyValueStore.getInstance(context).putValue("BACKUP_DAILY_STATE_MAP", JsonUtils.toJsonStringBooleanMap(map));
        } catch (Exception e) {
            AppLog.logException("error update daily backup state map," + e.getMessage(), e);
        }

    }

    static private void clearDbChanged(Context context) {
        resetLastChanged(context);
    }

    static String toJsonText(BackupSettings backupSettings) {
        return toJsonString(backupSettings);
    }

    /**
     * Does nothing unless BACKUP_BEFORE_EXIT is true at call time; the listener reads the flag
     * again at exit, so turning it off later also stops the exit backup.
     */
    public static void registerExitBackup(Context context) {
        if (!isBackupBeforeExit(context)) {
            return;
        }
        if (exitListener == null) {
            exitListener = new IAppExitListener() {
                @Override
                public void appExit(Context context) {
                    if (isBackupBeforeExit(context)) {
                        AppLog.logDebug("backuping up before exit");
                        BackupHelper.startBackup(context);
                    }
                }
            };
        }
        // Every qualifying call passes the same listener instance.
        App.registerExitListener(exitListener);
    }

    /**
     * Shows the starting toast first and stops with a network-failure toast when offline;
     * otherwise FetchTask posts the body from BackupBodyProvider to /backup3 and BackupCallback
     * handles the reply.
     */
    public static void startBackup(Context context) {
        Toast.makeText(context, R.string.backup_starting, Toast.LENGTH_LONG).show();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            try {
                // A failure while showing this toast is swallowed so the method still returns
                // quietly.
                Toast.makeText(context, R.string.network_failed, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            return;
        }
        new FetchTask(context, new BackupCallback(context), new BackupBodyProvider(context)).execute(ServerUrls.smsWebServiceUrl(context) + "/backup3");

        StubLogger.logInfo("backup_settings");

    }


    /**
     * Each fill helper copies one group of settings into the same new BackupSettings; any field a
     * helper leaves unset keeps the object's default.
     */
    public static BackupSettings collectSettings(Context context) {

        BackupSettings backupSettings = new BackupSettings();
        fillForwardSwitch(context, backupSettings);
        fillRuleList(context, backupSettings);
        fillLockSettings(context, backupSettings);
        fillRemoteControl(context, backupSettings);
        fillRemoteSmsSettings(context, backupSettings);
        fillRemoteCallSettings(context, backupSettings);
        fillRemoteReplySettings(context, backupSettings);
        fillRetrySettings(context, backupSettings);
        return backupSettings;
    }

    /**
     * Steps are settings, then JSON, then CryptoUtils2.crypt with the fixed backup key, then
     * Base64; restoreFromString runs them in reverse order, with Base64 decode first, then crypt
     * with the same key, then JSON parse.
     */
    public static String buildBackupString(Context context) {
        return Base64Utils.base64Encode(CryptoUtils2.crypt(toJsonString(collectSettings(context)),
                "YOUR_BACKUP_KEY"));
    }

    /**
     * Sets the flag only when the stored "autoswitch" value parses as true; a missing or other
     * value leaves the default.
     */
    private static void fillForwardSwitch(Context context, BackupSettings backupSettings) {
        String tmpstr = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (tmpstr != null && Boolean.valueOf(tmpstr))
            backupSettings.setFwdSwitch(true);
    }

    /**
     * Copies the lock switch and the lock e-mail, password and phone; these travel inside the
     * encrypted backup string.
     */
    private static void fillLockSettings(Context context, BackupSettings backupSettings) {
        backupSettings.setLockSwitchOn(LockSettings.isLockSwitchOn(context));
        backupSettings.setLockEmail(LockSettings.getLockEmail(context));
        backupSettings.setLockPasswd(LockSettings.getLockPassword(context));
        backupSettings.setLockPhone(LockSettings.getLockPhone(context));
    }

    /**
     * Both passwords and the all-equal and allow-number flags go in, so applyRemoteControl can
     * write them back in a single call.
     */
    private static void fillRemoteControl(Context context, BackupSettings backupSettings) {
        backupSettings.setRemoteControlSwitchOn(RemoteControlUtils.isRemoteControlEnabled(context));
        backupSettings.setRemoteControlPasswdOn(RemoteControlUtils.getRemoteControlPasswordOn(context));
        backupSettings.setRemoteControlPasswdOff(RemoteControlUtils.getRemoteControlPasswordOff(context));
        backupSettings.setRemoteControlAllEqual(RemoteControlUtils.isAllEqual(context));
        backupSettings.setRemoteControlAllowNumber(RemoteControlUtils.isAllowNumber(context));
    }

    private static void fillRemoteCallSettings(Context context, BackupSettings backupSettings) {
        backupSettings.setRemoteControlSendCallOn(RemoteControlUtils.isSendCallEnabled(context));
        backupSettings.setRemoteControlSendCallPasswd(RemoteControlUtils.getSendCallPassword(context));
    }

    private static void fillRemoteSmsSettings(Context context, BackupSettings backupSettings) {
        backupSettings.setRemoteControlSendSMSOn(RemoteControlUtils.isSendSmsEnabled(context));
        backupSettings.setRemoteControlSendSSMSPasswd(RemoteControlUtils.getSendSmsPassword(context));
    }

    private static void fillRemoteReplySettings(Context context, BackupSettings backupSettings) {
        backupSettings.setRemoteReplySwitchOn(RemoteReplyUtils.isSwitchOn(context));
        backupSettings.setRemoteReplyPasswd(RemoteReplyUtils.getPassword(context));
    }

    private static void fillRetrySettings(Context context, BackupSettings backupSettings) {
        backupSettings.setRetrySwitch(RetrySettings.isSwitchOn(context));
        // Numbers are stored as strings here, which is the form applyRetry passes back to
        // RetrySettings.saveSettings.
        backupSettings.setRetryCheckMins(String.valueOf(RetrySettings.getCheckMins(context)));
        backupSettings.setRetryInterval(String.valueOf(RetrySettings.getInterval(context)));
    }

    /**
     * Shared by fillRuleList and applyRules.
     */
    private static ReplyRuleStore ruleDao = new ReplyRuleStore();

    /**
     * The rule list becomes JSON, then Base64, and is stored as one string field; a null list
     * leaves the field unset.
     */
    private static void fillRuleList(Context context, BackupSettings backupSettings) {
        List<ReplyRule> ruleList = ruleDao.getAll(context);
        if (ruleList != null) {
            String jsonString = JsonUtils.toJsonReplyRules(ruleList);
            backupSettings.setStrRuleList(Base64Utils.base64Encode(jsonString));
        }
    }

    /**
     * True only when BACKUP_BEFORE_EXIT holds a string that Boolean.parseBoolean accepts as true
     * (any case of "true"); a missing value gives false.
     */
    public static boolean isBackupBeforeExit(Context context) {
        String i = KeyValueStore.getInstance(context).getValue("BACKUP_BEFORE_EXIT");
        return i != null && Boolean.parseBoolean(i);
    }

    /**
     * Returns false only for a null argument; otherwise it runs every apply helper in turn and
     * returns true, even when applyRules has only logged an error.
     */
    public static boolean applySettings(Context context, BackupSettings backupSettings) {
        if (backupSettings == null) {
            return false;
        }
        applyForwardSettings(context, backupSettings);
        applyRules(context, backupSettings);
        applyLockSettings(context, backupSettings);
        applyRemoteControl(context, backupSettings);
        applyRemoteReply(context, backupSettings);
        applyRemoteControlSms(context, backupSettings);
        applyRemoteCall(context, backupSettings);
        applyRetry(context, backupSettings);
        return true;

    }

    /**
     * Null or empty input gives false, an empty Base64 result falls through to the last return
     * false, and any exception from decoding, decryption, parsing or applying is logged and also
     * gives false.
     */
    public static boolean restoreFromString(Context context, String strConfig) {
        if (StringUtils.isEmpty(strConfig)) {
            return false;
        }
        try {
            String str = Base64Utils.base64Decode(strConfig);
            if (StringUtils.isNotEmpty(str)) {
                str = CryptoUtils2.crypt(str, "YOUR_BACKUP_KEY");
                BackupSettings backupSettings = gson.fromJson(str, BackupSettings.class);
                if (backupSettings != null) {
                    return BackupHelper.applySettings(context, backupSettings);
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            AppLog.logException("", e);
            return false;
        }
        return false;
    }

    /**
     * Sets the timestamp to 0 and stores "0"; reached through clearDbChanged after a successful
     * backup.
     */
    private static void resetLastChanged(Context context) {
        lastDbChanged = 0;
        KeyValueStore.getInstance(context).putValue("DB_LAST_CHANGED", lastDbChanged + "");
    }

    /**
     * Unlike startBackup there is no starting toast, and the caller's callback gets the server
     * text; the request body from RestoreBodyProvider holds only the device id and user name.
     */
    public static void startRestore(Context context, ErrorTextCallback textCallback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            try {
                Toast.makeText(context, 2131821870, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            return;
        }
        new FetchTask(context, textCallback, new RestoreBodyProvider(context)).execute(ServerUrls.smsWebServiceUrl(context) + "/restore3");

        StubLogger.logInfo("restore_settings");
    }

    /**
     * The backup holds the forwarding switch alone of these settings (see fillForwardSwitch), so
     * that is all a restore writes here; the rest stay as they are.
     */
    private static void applyForwardSettings(Context context, BackupSettings backupSettings) {
        // The flag is written whether it is true or false, so a backup taken with forwarding off
        // turns it off; the broadcast then announces the changed configuration.
        KeyValueStore.getInstance(context).putValue("autoswitch", String.valueOf(backupSettings.isFwdSwitch()));
        BroadcastHelper.sendBroadcast(context, "com.syvotec.wozhuan3.NET_CONFIG_CHANGED");
    }


    /**
     * Can only turn the lock switch on, never off, and each map entry is overwritten only when its
     * backup value is non-null, so stored values survive a backup that lacks them.
     */
    private static void applyLockSettings(Context context, BackupSettings backupSettings) {

        if (backupSettings.isLockSwitchOn()) {
            KeyValueStore.getInstance(context).putValue("DB_LOCK_SWITCH", "true");
        }
        if (backupSettings.getLockPasswd() != null) {
            KeyValueStore.getInstance(context).putInMap("DB_LOCK_SETTINGS_MAP", "passwd", backupSettings.getLockPasswd());
        }
        if (backupSettings.getLockEmail() != null) {
            KeyValueStore.getInstance(context).putInMap("DB_LOCK_SETTINGS_MAP", "email", backupSettings.getLockEmail());
        }

        if (backupSettings.getLockPhone() != null) {
            KeyValueStore.getInstance(context).putInMap("DB_LOCK_SETTINGS_MAP", "phone", backupSettings.getLockPhone());
        }
    }


    /**
     * Unlike applyLockSettings, every value is passed on without null checks.
     */
    private static void applyRemoteControl(Context context, BackupSettings backupSettings) {
        RemoteControlUtils.saveRemoteControlSettings(context,
                backupSettings.getRemoteControlPasswdOn(),
                backupSettings.getRemoteControlPasswdOff(),
                backupSettings.isRemoteControlSwitchOn(),
                backupSettings.isRemoteControlAllEqual(),
                backupSettings.isRemoteControlAllowNumber());
    }

    private static void applyRemoteControlSms(Context context, BackupSettings backupSettings) {
        RemoteControlUtils.saveSendSmsSettings(context,
                backupSettings.getRemoteControlSendSSMSPasswd(),
                backupSettings.isRemoteControlSendSMSOn());
    }

    private static void applyRemoteCall(Context context, BackupSettings backupSettings) {
        RemoteControlUtils.saveSendCallSettings(context,
                backupSettings.getRemoteControlSendCallPasswd(),
                backupSettings.isRemoteControlSendCallOn());
    }

    private static void applyRemoteReply(Context context, BackupSettings backupSettings) {
        RemoteReplyUtils.saveSettings(context, backupSettings.getRemoteReplyPasswd(), backupSettings.isRemoteReplySwitchOn());
    }

    private static void applyRetry(Context context, BackupSettings backupSettings) {
        RetrySettings.saveSettings(context, backupSettings.isRetrySwitch(), backupSettings.getRetryInterval(), backupSettings.getRetryCheckMins());
    }

    /**
     * Decodes and parses the rule string, stamps each rule with the current time as its update
     * time, then replaceAll swaps the stored rules, passing the license state along. An exception
     * before replaceAll, such as malformed Base64, is logged and leaves the stored rules
     * unchanged.
     */
    private static void applyRules(Context context, BackupSettings backupSettings) {
        try {
            String ruleListString = Base64Utils.base64Decode(backupSettings.getStrRuleList());
            List<ReplyRule> ruleList = JsonUtils.parseReplyRules(ruleListString);
            if (ruleList != null) {
                for (ReplyRule rule : ruleList) {
                    rule.setUpdateTime(System.currentTimeMillis());
                }
                ruleDao.replaceAll(context, ruleList, LicenseManager.isLicenseActive(context));
                BroadcastHelper.sendBroadcast(context, "com.syvotec.wozhuan3.NET_CONFIG_CHANGED");
                AppLog.logDebug("restore rules ok:" + ruleList.size());
            }

        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    /**
     * Handles the server's text reply to a backup; only the exact text "ok" counts as success.
     */
    private static class BackupCallback implements ErrorTextCallback {

        private final Context context;

        public BackupCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onError(Exception e) {
            // Appends the exception message after the failure text.
            Toast.makeText(context, context.getString(R.string.backup_failed) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * Same map update as updateDailyBackupState, using this callback's context.
         */
        private void saveDailyState() {
            try {
                String day = TimeUtils.formatDay(System.currentTimeMillis());
                String mapJson = KeyValueStore.getInstance(context).getValue("BACKUP_DAILY_STATE_MAP");
                Map<String, Boolean> map = mapJson != null ? JsonUtils.parseStringBooleanMap(mapJson) : new HashMap<>();
                map.put(day, true);
                KeyValueStore.getInstance(context).putValue("BACKUP_DAILY_STATE_MAP", JsonUtils.toJsonStringBooleanMap(map));
            } catch (Exception e) {
                AppLog.logException("error update daily backup state map," + e.getMessage(), e);
            }

        }

        @Override
        public void onText(String text) {
            // On "ok" it saves the last-backup time, marks today in the daily map and resets the
            // change marker before the success toast; any other text, including null, only shows
            // the failure toast.
            if (text != null && text.equals("ok")) {
                KeyValueStore.getInstance(context).putValue("BACKUP_LASTTIME", String.valueOf(System.currentTimeMillis()));
                saveDailyState();
                BackupHelper.clearDbChanged(context);
                Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.backup_failed, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Supplies the restore request body as JSON each time get2 is called.
     */
    private static class RestoreBodyProvider implements TextSupplier {
        private final Context context;

        public RestoreBodyProvider(Context context) {
            this.context = context;
        }

        @Override
        public String get2() {
            RestoreRequest restoreRequest = new RestoreRequest();
            restoreRequest.setDeviceId(App.getDeviceId(context));
            restoreRequest.setUsername(WebForwardUtils.getWebUserName(context));
            String body = gson.toJson(restoreRequest);
            return body;
        }
    }


    private static class BackupBodyProvider implements TextSupplier {

        private final Context context;

        public BackupBodyProvider(Context context) {
            this.context = context;
        }

        @Override
        public String get2() {
            BackupRequest backupRequest = new BackupRequest();
            backupRequest.setBackupDate(System.currentTimeMillis());
            backupRequest.setBackupString(buildBackupString(context));
            backupRequest.setDeviceId(App.getDeviceId(context));
            backupRequest.setUsername(WebForwardUtils.getWebUserName(context));
            String body = gson.toJson(backupRequest);
            // the body carries the saved passwords, so only its size is logged
            AppLog.logDebug("backup:" + body.length());
            return body;
        }
    }


}
