/*
 * Checks runtime permissions through ContextCompat and, when some are missing, asks for them
 * through the XXPermissions library, reporting back with a Toast or an OnResultListener.
 * hasPermission is the single check that the other permission methods build on, and ContactUtils
 * calls hasAllPermissions before each contacts query. Whether exact alarms are allowed depends on
 * the Android version.
 */
package com.brirodor.base.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public final class PermissionUtils {

    /**
     * Before Android 12 (S), exact alarms need no grant, so the answer is true. From S on,
     * AlarmManager decides, and a null service also yields true.
     */
    public static boolean isExactAlarmAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                return alarmManager.canScheduleExactAlarms();
            }
        }
        return true;
    }


    /**
     * Does nothing when the permission is already held. Otherwise the outcome is shown only as a
     * Toast, and the caller gets no result.
     */
    public static void requestPermission(final Activity activity, final String permission) {
        if (hasPermission(activity, permission)) {
            return;
        }
        XXPermissions.with(activity)
                .permission(permission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        Toast.makeText(activity.getApplicationContext(), "Permession Granted ", Toast.LENGTH_SHORT).show();
                    }

                    @Override

                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        Toast.makeText(activity.getApplicationContext(), "Permession Denied", Toast.LENGTH_SHORT).show();
                        if (doNotAskAgain) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(activity, permissions);
                        }
                    }
                });
    }


    /**
     * When every permission is already held, the listener gets true synchronously, before this
     * returns. Otherwise it is called later from the library callback. A null listener is allowed
     * and simply gets no call.
     */
    public static void requestPermissions(final Activity activity, final OnResultListener listener, final String... permissions) {
        if (hasAllPermissions(activity, permissions)) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        XXPermissions.with(activity)
                // 申请多个权限
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (listener == null) {
                            return;
                        }
                        // allGranted is false when only some of the requested permissions were
                        // granted, and that case is reported as false.
                        if (allGranted) {
                            listener.onResult(true);
                        } else {
                            listener.onResult(false);
                        }
                    }

                    @Override

                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (listener == null) {
                            return;
                        } else {
                            // A denial reports false; unlike requestPermission, it opens no
                            // settings page even when the denial is permanent.
                            listener.onResult(false);
                        }
                    }
                });
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null or empty array counts as all granted. The loop stops at the first missing permission.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) return false;
            }
        }
        return true;
    }
}
