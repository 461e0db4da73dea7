/*
 * Battery helpers that ask the user to exempt the app from battery optimization, read the charge
 * fraction from the sticky battery broadcast, and check whether the exemption is granted. Below
 * API 23 there is no optimization to ignore, so the request does nothing and the check reports
 * true. Errors while requesting are swallowed without a message.
 */
package com.syvotec.woreply.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;

public class BatteryUtils {
    public static void requestIgnoreBatteryOptimization(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The package name comes from AppStateUtils, while isIgnoringBatteryOptimizations
                // uses context.getPackageName().
                final String packageName = AppStateUtils.getPackageNameForChannel(activity);
                AppLog.logRemoteIfEnabled(activity,"package name is " + packageName);
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    DialogUtils.showConfirmDialog(activity, R.string.req_ignore_battery_reason, R.string.req_ignore_battery_title
                            , new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm(int which) {
                                    // Only choice 0 in the confirm dialog opens the system request
                                    // screen for this package.
                                    if (which == 0) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                        intent.setData(Uri.parse("package:" + packageName));
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                }
            } catch (Exception e) {
            }
        }
    }

    public static double getBatteryLevel(Context ctx) {
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing to later updates.
        Intent intent = ctx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Gives level divided by scale, e.g. 45 of 100 is 0.45; a missing extra or a zero scale
        // returns -1.
        if (level >= 0 && scale > 0) {
            return ((double) level) / scale;
        }
        return -1;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                isIgnoring = true;
            } else {
                isIgnoring = false;
            }
        } else {
            isIgnoring = true;
        }
        return isIgnoring;
    }
}
