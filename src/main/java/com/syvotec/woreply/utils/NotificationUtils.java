package com.syvotec.woreply.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.brirodor.base.utils.OnResultListener;
import com.brirodor.base.utils.PermissionUtils;

/**
 * Lets the app post notifications: the POST_NOTIFICATIONS permission (Android 13 and later) and
 * the app's notification switch in the system settings.
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * With request set, a missing POST_NOTIFICATIONS permission is asked for. With openSettings
     * set, the app's notification settings open when notifications stay off (the permission was
     * refused, or the user switched them off).
     */
    public static void requestNotificationAccess(final Activity activity, boolean request, final boolean openSettings) {
        if (activity == null) {
            return;
        }
        if (request && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionUtils.hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            PermissionUtils.requestPermissions(activity, new OnResultListener() {
                @Override
                public void onResult(boolean allRight) {
                    if (!allRight && openSettings) {
                        openNotificationSettings(activity);
                    }
                }
            }, Manifest.permission.POST_NOTIFICATIONS);
            return;
        }
        if (openSettings && !areNotificationsEnabled(activity)) {
            openNotificationSettings(activity);
        }
    }

    private static boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || manager.areNotificationsEnabled();
    }

    private static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
