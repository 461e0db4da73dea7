/*
 * Checks a server for a newer app version and leads the user through downloading and installing
 * it. updateEntry can first clear the ready flag and old APKs; startUpdate then checks the network
 * and checkServerVersion, which runs fetchVersionInfo on the main thread to start a UrlQueryTask
 * with this instance as its callback. onMessage parses the reply, and handleServerVersion uses
 * isNewerVersion to decide whether handleUpdateAvailable downloads the APK or prompts to install
 * one already on disk. The postpone time and ready flag live in KeyValueStore.
 */
package com.syvotec.woreply.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.utils.DownloadUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.VersionInfo;

import java.io.File;

import app.background.UrlQueryTask;

public class UpdateChecker implements ResultCallback {

    /**
     * Shared by all instances. showUpdateDialog stores the time of each prompt here and skips new
     * ones within 30 minutes unless forced; 0 means no prompt yet in this process.
     */
    public static long lastPromptTime = 0;
    private static HttpTextClient client = new HttpTextClient();
    private static Gson gson = new Gson();
    private static String externalDir = Environment.getExternalStorageDirectory().getPath();
    private String currentVersion;
    /**
     * Set on each startUpdate call. It gates the checking, no-update and error toasts of the check
     * itself, so a background check stays quiet unless an update is found.
     */
    private boolean manualCheck = false;

    /**
     * With a version, deletes only that version's APK from the app's external files directory.
     * With null or empty, it passes the name prefix and suffix shared by downloaded APKs to
     * ExternalFileUtils.deleteFiles. Exceptions are swallowed.
     */
    public static void deleteOldApk(Context context, String newVersion) {
        try {
            if (StringUtils.isNotEmpty(newVersion)) {
                ExternalFileUtils.deleteFile(context.getExternalFilesDir(null), "wozhuan2-" + newVersion.trim() + "-signed-aligned.apk");
            } else {
                ExternalFileUtils.deleteFiles(context.getExternalFilesDir(null), "wozhuan2", "-signed-aligned.apk");
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Overwrites DB_UPDATE_READY with an empty string, the value that downloadApk replaces after a
     * successful download.
     */
    public static void clearUpdateReady(Context context, String newVersion) {
        KeyValueStore.getInstance(context).putValue("DB_UPDATE_READY", "");
    }


    /**
     * Rereads the installed versionName and returns silently if either name is missing or two
     * characters or shorter. Trimmed-equal names count as up to date. Different names still go
     * through isNewerVersion, so a lower server version, a pending postpone or a licensed install
     * also ends with the no-update toast on a manual check.
     */
    private void handleServerVersion(final Context context, final VersionInfo versionInfo) {
        String newVersion = versionInfo.getVersion();
        Log.i("WoReply2", "check ok,start update...");
        if (newVersion == null || newVersion.length() == 0) {
            return;
        }
        try {
            // On failure currentVersion keeps the value startUpdate stored, and the length check
            // below rejects a null.
            currentVersion = App.getVersionName(context);
        } catch (Exception e3) {
            //ignore
        }

        if (currentVersion == null || currentVersion.length() <= 2 || newVersion.length() <= 2) {
            return; //获取versionName错误，退出
        }
        if (currentVersion != null && !currentVersion.trim().equals(newVersion.trim())) {
            if (isNewerVersion(context, currentVersion, newVersion)) {
                handleUpdateAvailable(context, currentVersion, versionInfo);
            } else {
                if (manualCheck) {
                    try {
                        Toast.makeText(context,
                                R.string.prompt_no_new_version, Toast.LENGTH_LONG).show();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            if (manualCheck) {
                try {
                    Toast.makeText(context,
                            R.string.prompt_no_new_version, Toast.LENGTH_LONG).show();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Stores now plus seven days (7*24*60*60*1000 = 604,800,000 ms, which fits in int) as minTime.
     * shouldCheckNow reports false until that moment, so isNewerVersion hides updates for a week.
     */
    private void savePostponeTime(final Context context) {
        long lastTime = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000);
        KeyValueStore.getInstance(context).putInMap("UPDATE_SETTINGS_MAP", "minTime", String.valueOf(lastTime));
    }

    /**
     * Downloads fileName from the home server URL into the app's external files directory on a
     * background thread. That is the path handleUpdateAvailable and showUpdateDialog look in.
     * Success records the VersionInfo JSON under DB_UPDATE_READY and posts an ongoing
     * notification; a null result shows the error toast.
     */
    private void downloadApk(final Context context, final VersionInfo versionInfo, final String fileName) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                try {
                    // Code 1 shows the download-started toast and -1 the error toast; AsyncTask
                    // runs onProgressUpdate on the main thread, where toasts can be shown.
                    publishProgress(1);
                    Log.i("WoReply2", "start downloading new version:" + versionInfo.getVersion().trim() + " apk...");
                    String sputnikUrl = ServerUrls.homeUrl(context) + "/" + fileName;
                    String result = DownloadUtils.downloadFile(sputnikUrl, context.getExternalFilesDir(null).getPath(), fileName);
                    return result;
                } catch (Exception e) {
                    Log.e("WoReply2", "error when download apk", e);
                    publishProgress(-1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object sendResult) {
                if (sendResult == null) {
                    try {
                        Toast.makeText(context,
                                context.getString(R.string.prompt_error_msg), Toast.LENGTH_LONG).show();
                    } catch (Exception e2) {
                        Log.e("WoReply2", "", e2);
                    }
                    return;
                }

                Log.i("WoReply2", "download ok:" + fileName);
                KeyValueStore.getInstance(context).putValue("DB_UPDATE_READY", gson.toJson(versionInfo));
                NotificationHelper.showOngoingNotification(context,
                        context.getString(R.string.status_ready_update), context.getString(R.string.message_ready_update));


            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                if (values == null) {
                    return;
                }
                if ((Integer) values[0] == 1) {
                    try {
                        Toast.makeText(context, R.string.message_start_update_download,
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        AppLog.logException("onProgressUpdate exception " + e.getMessage() , e);
                    }
                } else if ((Integer) values[0] == -1) {
                    try {
                        Toast.makeText(context,
                                context.getString(R.string.prompt_error_msg), Toast.LENGTH_LONG).show();
                    } catch (Exception e2) {
                        Log.e("WoReply2", "", e2);
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the app is unlicensed, the new name is non-blank, both names pass
     * parseVersionCode, no postpone is pending, and compareVersionParts finds the new version
     * higher. One trailing newline is cut first. For example, 1.2.9 against 1.2.10 compares 9 with
     * 10 and returns true, while 1.3 against 1.2.10 stops at 3 > 2 and returns false.
     */
    public static boolean isNewerVersion(final Context context, final String currentVersion, String newVersion){
        if (LicenseManager.isLicenseActive(context)) {
            //如果已经是已授权，则不会再提示用户升级
            return false;
        }
        if (newVersion == null || newVersion.trim().length() == 0) {
            return false;
        }
        if (newVersion.endsWith("\n")) {
            newVersion = newVersion.substring(0, newVersion.length() - 1);
        }

        long currentVerCode = parseVersionCode(currentVersion);
        long newVerCode = parseVersionCode(newVersion);
        // parseVersionCode acts only as a format check here; its joined number is never used for
        // ordering.
        if (currentVerCode == -1 || newVerCode == -1 || !shouldCheckNow(context)) {
            return false;
        }
        if (compareVersionParts(currentVersion, newVersion) >= 0) {
            return false;
        }
        return true;

    }

    public static void promptUpdate(final Context context, final VersionInfo versionInfo) {

        showUpdateDialog(context, versionInfo, false);

    }

    /**
     * Shows the release notes and an Update button that hands the APK file to the system installer
     * with ACTION_VIEW and the package-archive MIME type. Unless forced, it does nothing within 30
     * minutes (1,800,000 ms) of the last prompt. The timestamp is set before the dialog is built,
     * so a dialog that fails to show still starts the window.
     */
    public static void showUpdateDialog(final Context context, final VersionInfo versionInfo, boolean forceShow) {
        if (forceShow || lastPromptTime == 0 || System.currentTimeMillis() - lastPromptTime > 30 * 60 * 1000) {
            Log.d("WoReply2", "in prompt updating ...");
            lastPromptTime = System.currentTimeMillis();
            final String fileName = "wozhuan2-" + versionInfo.getVersion().trim() + "-signed-aligned.apk";
            final File apkFile = new File(context.getExternalFilesDir(null), fileName);
            // Features are separated by "@@", so "Faster sync@@Bug fixes" becomes two lines, each
            // ending in a newline.
            String[] features = versionInfo.getDesc().split("@@");
            StringBuffer sb = new StringBuffer();
            for (String feature : features) {
                sb.append(feature + "\n");
            }
            try {
                new AlertDialog.Builder(context).setTitle(context.getString(R.string.status_ready_update)
                        + " " + versionInfo.getVersion())
                        .setMessage(sb.toString())
                        .setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                context.startActivity(intent);
                                StubLogger.logInfo("UPDATE_REAL");
                            }
                        }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }catch (Exception e){
                AppLog.logException("prompt upgrade exception:" + e.getMessage() , e);
            }

            Log.i("WoReply2", "alerted update");
        } else {
            Log.w("WoReply2", "in lastPrompt update time.This prompty cancelled");
        }
    }

    /**
     * Called only for a confirmed newer version. An existing APK for that version goes straight to
     * the install prompt. Otherwise a network is required: on Wi-Fi it downloads at once, and on
     * other networks it asks first, offering Update, Ignore or Cancel.
     */
    private void handleUpdateAvailable(final Context context, final String currentVersion, final VersionInfo versionInfo) {

        StubLogger.logInfo("UPDATE_CONFIRMED");

        final String fileName = "wozhuan2-" + versionInfo.getVersion().trim() + "-signed-aligned.apk";
        File apkFile = new File(context.getExternalFilesDir(null), fileName);
        if (!apkFile.exists()) {
            Log.d("WoReply2", "update file not exist ,start downloading file");

            if (!NetworkUtils.isNetworkAvailable(context)) {
                try {
                    Toast.makeText(context, R.string.error_connect_internet, Toast.LENGTH_LONG).show();
                } catch (Exception ignore) {
                }
                return;

            }

            if (!NetworkUtils.isWifiConnected(context)) {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.confirm) + " " + versionInfo.getVersion())
                        .setMessage(R.string.prompt_update_download_on_mobile)
                        .setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                downloadApk(context, versionInfo, fileName);
                            }
                        }).setNeutralButton(R.string.action_ignore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignore postpones checks for a week only on licensed installs; for
                        // unlicensed ones it shows a toast and saves nothing.
                        if (!LicenseManager.isLicenseActive(context)) {
                            Toast.makeText(context,
                                    R.string.prompt_purchase_to_ignore_update_confirm, Toast.LENGTH_LONG).show();
                            return;
                        }

                        savePostponeTime(context);
                        Toast.makeText(context,
                                R.string.prompt_postpone_update_confirm, Toast.LENGTH_LONG).show();

                    }
                }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            } else {
                downloadApk(context, versionInfo, fileName);
            }


        } else {
            Log.d("WoReply2", "update file exist,start prompt update");
            promptUpdate(context, versionInfo);

        }

    }

    /**
     * Joins the dot-separated parts into one number, so "1.2.10" becomes 1210 and " 2 . 0" becomes
     * 20. Returns -1 for null, a name without a dot, or parts that do not form a number once
     * joined, such as "1.2-beta".
     */
    public static long parseVersionCode(String version) {
        long result = -1;
        if (version != null && version.indexOf('.') != -1) {
            String[] strs = version.split("\\.");
            StringBuffer sb = new StringBuffer();
            if (strs != null && strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    sb.append(strs[i].trim());
                }
            }
            try {
                result = Long.parseLong(sb.toString());
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Compares part by part as numbers and treats a missing or blank part as 0. So "1.2" equals
     * "1.2.0", and "1.2" is lower than "1.2.1". Returns -1, 0 or 1.
     */
    private static int compareVersionParts(String current, String target) {
        String[] a = current.split("\\.");
        String[] b = target.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && a[i].trim().length() > 0 ? Long.parseLong(a[i].trim()) : 0;
            long y = i < b.length && b[i].trim().length() > 0 ? Long.parseLong(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Builds the version query URL with this device's id and starts a UrlQueryTask that is given
     * this instance as its callback.
     */
    private void fetchVersionInfo(final Context context){
        if (manualCheck) {
            try {
                Toast.makeText(context, R.string.verifying_version,
                        Toast.LENGTH_LONG).show();
            } catch (Exception ignore) {

            }
        }

        UrlQueryTask task = new UrlQueryTask(context, this);

        String url = ServerUrls.smsWebServiceUrl(context) + "/versionEn?deviceId=" + App.getDeviceId(context);
        task.execute(url);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(Exception e) {

    }

    /**
     * Parses the reply as VersionInfo, acts on it, then caches it under SERVER_VERSION; an
     * exception while acting skips the cache. A null parse counts as no new version, and any error
     * shows the error toast on a manual check.
     */
    @Override
    public void onMessage(Context context, String message) {
        try{
            VersionInfo versionInfo = gson.fromJson(message, VersionInfo.class);
            if (versionInfo != null) {
                handleServerVersion(context, versionInfo);
                KeyValueStore.getInstance(context).putValue("SERVER_VERSION",
                        gson.toJson(versionInfo));

            } else {
                if (manualCheck) {
                    Toast.makeText(context, R.string.prompt_no_new_version,
                            Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            Log.e("WoReply2", "error when handling server version", e);
            if (manualCheck) {
                try {
                    Toast.makeText(context,
                            context.getString(R.string.prompt_error_msg), Toast.LENGTH_LONG).show();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * The background step only logs; the real work is in onPostExecute on the main thread, where
     * fetchVersionInfo can show its toast and start the query task.
     */
    public void checkServerVersion(final Context context){


        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    Log.i("WoReply2", "start check server version...");
                    return null;
                } catch (Exception e) {
                    Log.e("WoReply2", e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object s) {
                try {
                    fetchVersionInfo(context);
                } catch (Exception e) {
                    Log.e("WoReply2", "" + e.getMessage());
                }
            }
        }.execute();


    }

    /**
     * True unless a numeric minTime from savePostponeTime is still in the future; a missing or
     * non-numeric value allows the check.
     */
    private static boolean shouldCheckNow(final Context context) {
        long currentTime = System.currentTimeMillis();
        String lastTime = KeyValueStore.getInstance(context).getFromMap("UPDATE_SETTINGS_MAP",
                "minTime");

        if (lastTime != null && StringUtils.isNumeric(lastTime)) {
            try {
                if (currentTime <= Long.parseLong(lastTime)) {
                    return false;
                }
            } catch (Exception ignore) {
            }
        }
        return true;
    }

    /**
     * Records whether this run is manual and stops when there is no network, with a toast on
     * manual runs. Otherwise it caches the current versionName and starts the server check; errors
     * are only logged.
     */
    public void startUpdate(final Context context, boolean manual){
        this.manualCheck = manual;

        Log.d("WoReply2", "update service started");
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Log.w("WoReply2", "network not connected,update cancelled.");
            if (manualCheck) {
                try {
                    Toast.makeText(context,
                            R.string.error_connect_internet, Toast.LENGTH_LONG).show();
                } catch (Exception ignore) {
                }
            }
            return;
        }
        if (manualCheck) {
            try {
                Toast.makeText(context,
                        R.string.action_start_verifying_version, Toast.LENGTH_LONG).show();
            } catch (Exception ignore) {
            }
        }


        try {
            currentVersion = App.getVersionName(context);
            checkServerVersion(context);
        } catch (Exception e) {
            Log.e("WoReply2", "" + e.getMessage());
        }


    }

    /**
     * With clearExistApks, it clears the ready flag and deletes downloaded APKs by name pattern
     * before the check starts.
     */
    public void updateEntry(final Context context, boolean manual, boolean clearExistApks) {

        if (clearExistApks) {
            clearUpdateReady(context, null);
            deleteOldApk(context, null);
        }

        startUpdate(context, manual);


    }

}
