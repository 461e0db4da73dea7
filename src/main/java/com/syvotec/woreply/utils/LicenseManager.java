package com.syvotec.woreply.utils;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.CheckLicenseResult;
import com.syvotec.wozhuan3.common.domain.DefaultLicense;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;
import com.syvotec.wozhuan3.common.domain.ILicense;

import java.util.HashMap;
import java.util.Map;

import common.DigestHelper;

/**
 * The licence of this device. Only a licence that the licence server issued (saved through
 * saveLicense, as JSON) counts, and only while it is bound to this device, not expired and not
 * refused by the licence server when checked again. Without one the app runs as the free version.
 */
public class LicenseManager {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static Gson gson = new Gson();
    private static HttpTextClient client = new HttpTextClient();

    private LicenseManager() {
    }

    /**
     * The stored licence, or null when none is stored or it cannot be read.
     */
    public static ILicense loadLicense(Context context) {
        String json = KeyValueStore.getInstance(context).getValue("LC_JSON");
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, DefaultLicense.class);
        } catch (Exception e) {
            AppLog.logException("unreadable licence", e);
            return null;
        }
    }

    /**
     * Stores the licence text the licence server issued, with its digest for registration. A
     * saved licence clears the invalid flag; whether it counts is decided each time it is read.
     */
    public static void saveLicense(Context context, String licenseJson) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putValue("LC_JSON", licenseJson);
        store.putValue("LC_HASH", DigestHelper.getInstance().digest(licenseJson));
        store.deleteValue("LC_INVALID");
    }

    public static void clearLicense(Context context) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.deleteValue("LC_JSON");
        store.deleteValue("LC_HASH");
    }

    /**
     * True for a stored licence that is bound to this device and not expired.
     */
    public static boolean isLicenseActive(Context context) {
        ILicense license = loadLicense(context);
        if (license == null || isInvalidFlagSet(context)) {
            return false;
        }
        String deviceId = App.getDeviceId(context);
        if (deviceId == null || !deviceId.equals(license.getDeviceId())) {
            return false;
        }
        return license.getType() == DefaultLicense.TYPE_LIFETIME || license.getExpireTime() > System.currentTimeMillis();
    }

    public static boolean isLifetimeLicense(Context context) {
        return isLicenseActive(context) && loadLicense(context).getType() == DefaultLicense.TYPE_LIFETIME;
    }

    /**
     * An enterprise licence is managed by its company, so the user cannot change it here.
     */
    public static boolean isEditLocked(Context context) {
        ILicense license = loadLicense(context);
        return license != null && license.getType() == DefaultLicense.TYPE_ENTERPRISE;
    }

    public static String getLicenseName(Context context) {
        ILicense license = loadLicense(context);
        if (license == null) {
            return context.getString(R.string.license_type_free);
        }
        switch (license.getType()) {
            case DefaultLicense.TYPE_LIFETIME:
                return context.getString(R.string.license_type_lifetime);
            case DefaultLicense.TYPE_TRIAL:
                return context.getString(R.string.license_type_trial);
            case DefaultLicense.TYPE_ENTERPRISE:
                return context.getString(R.string.license_type_enterprise);
            default:
                return context.getString(R.string.license_type_years);
        }
    }

    /**
     * Whole days left on the stored licence (0 once expired); -1 for none or one that never
     * expires.
     */
    public static int getRemainTrialDays(Context context) {
        ILicense license = loadLicense(context);
        if (license == null || license.getType() == DefaultLicense.TYPE_LIFETIME) {
            return -1;
        }
        long left = license.getExpireTime() - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    /**
     * True while a trial licence has three days or less left, or, without an active licence, when
     * the server reported three days or less for this device.
     */
    public static boolean isTrialExpiring(Context context) {
        ILicense license = loadLicense(context);
        if (isLicenseActive(context)) {
            return license.getType() == DefaultLicense.TYPE_TRIAL && getRemainTrialDays(context) <= 3;
        }
        String days = KeyValueStore.getInstance(context).getValue("DB_LC_REMAIN_DAYS");
        if (StringUtils.isNumeric(days)) {
            return Integer.parseInt(days) <= 3;
        }
        return false;
    }

    /**
     * Without a licence, SMTP mail stops once this month's free quota is used up.
     */
    public static boolean isPastUsageThreshold(Context context) {
        return EmailHelper.getRemainingSmtpCount(context) <= 0;
    }

    /**
     * Set when the licence server refused this device's licence or disabled this version.
     */
    public static boolean isInvalidFlagSet(Context context) {
        String flag = KeyValueStore.getInstance(context).getValue("LC_INVALID");
        return flag != null && Boolean.parseBoolean(flag);
    }

    /**
     * Marks the licence invalid and tells the user: a dialog on a screen, a notification from a
     * service. When the server has disabled this version, that is what it tells.
     */
    public static void showInvalidDialog(Context context) {
        KeyValueStore.getInstance(context).putValue("LC_INVALID", "true");
        boolean versionDisabled = App.isAppDisabled(context);
        String title = context.getString(versionDisabled ? R.string.a253 : R.string.scan_license_check);
        String message = context.getString(versionDisabled ? R.string.version_disabled : R.string.license_invalid);
        if (context instanceof Activity) {
            DialogUtils.showMessageDialog(context, title, message, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(int which) {
                }
            });
        } else {
            NotificationHelper.showNewMessageNotification(context, title, message);
        }
    }

    /**
     * True when there is a stored licence to check with the licence server.
     */
    public static boolean shouldCheck(Context context) {
        return loadLicense(context) != null;
    }

    /**
     * Checks the stored licence with the licence server in the background.
     */
    public static void check(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkLicenseStatus(context);
                } catch (Exception e) {
                    AppLog.logException("licence check failed", e);
                }
            }
        }).start();
    }

    /**
     * Checks the stored licence: on this device, then with the licence server. A licence that
     * fails either check is removed. Blocks on the network, so it must run off the main thread.
     */
    public static CheckLicenseResult checkLicenseStatus(Context context) {
        ILicense license = loadLicense(context);
        if (license == null) {
            return new CheckLicenseResult(true, false, "");
        }
        if (!isLicenseActive(context) || !confirmedByServer(context, license)) {
            refuse(context);
            return new CheckLicenseResult(false, false, context.getString(R.string.license_invalid));
        }
        int days = getRemainTrialDays(context);
        if (days >= 0 && days <= 7) {
            return new CheckLicenseResult(true, true, String.format(context.getString(R.string.license_expiring), days));
        }
        return new CheckLicenseResult(true, false, "");
    }

    /**
     * True only when the server confirmed the licence; a request that does not reach the server
     * confirms nothing.
     */
    private static boolean confirmedByServer(Context context, ILicense license) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("deviceId", App.getDeviceId(context));
        request.put("lcKey", license.getLcKey());
        try {
            String text = client.postText(context, ServerUrls.smsWebServiceUrl(context) + "/checkLicense",
                    gson.toJson(request));
            IFaceResponse response = gson.fromJson(text, IFaceResponse.class);
            return response != null && response.isSuccess();
        } catch (Exception e) {
            AppLog.logException("licence server not reached", e);
            return false;
        }
    }

    private static void refuse(Context context) {
        clearLicense(context);
        KeyValueStore.getInstance(context).putValue("LC_INVALID", "true");
        AppLog.logRemoteIfEnabled(context, "licence refused and removed");
        BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.BC_VIP_STATUS_CHANGED");
    }
}
