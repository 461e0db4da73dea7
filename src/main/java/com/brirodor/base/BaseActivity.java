/*
 * Base screen that asks for runtime permissions as it is created and reacts to the answer.
 * onCreate asks for what getPermissions returns, and the request is skipped when every one is
 * already held; PermissionUtils reports back through onResult. A grant goes to
 * onPermissionGranted. A refusal goes to onPermissionDenied and then, unless shouldShowRationale
 * is overridden to return false, to a dialog that can open the system settings page for this app.
 */
package com.brirodor.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.OnResultListener;
import com.brirodor.base.utils.PermissionUtils;

public abstract class BaseActivity extends AppCompatActivity implements OnResultListener {

    /**
     * Set to true once the user answers the denial dialog, whichever button is pressed.
     */
    private boolean settingsOpened;

    protected abstract String[] getPermissions();

    /**
     * Static entry point so the anonymous dialog listener can set the private flag.
     */
    static void flagSettingsOpened(BaseActivity activity) {
        activity.setSettingsOpened();
    }

    private void setSettingsOpened() {
        this.settingsOpened = true;
    }

    @Override
    public void onResult(boolean rst) {
        if (rst) {
            onPermissionGranted();
        } else {
            onPermissionDenied();
            if (shouldShowRationale()) {
                DialogUtils.showConfirmDialog(this, R.string.title_notification, R.string.permissions_denied,
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                                BaseActivity.flagSettingsOpened(BaseActivity.this);
                                // Button index 0 leads to the settings page; any other index only
                                // closes the dialog.
                                if (which == 0) {
                                    openAppSettings();
                                }
                            }
                        });
            }
        }
    }

    /**
     * 开启系统权限设置界面
     */
    protected void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.getPackageName(), null));
        // Starts the settings screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 是否需要显示权限申请说明
     */
    protected boolean shouldShowRationale() {
        return true;
    }

    /**
     * 权限授予完成后回调
     */
    protected void onPermissionGranted() {
    }

    /**
     * 权限授予拒绝后回调
     */
    protected void onPermissionDenied() {
    }

    //申请系统权限
    public void requestAppPermissions(String... permissions) {
        // Nothing to ask when all are granted; onResult would reach subclasses before their views
        // are bound.
        if (PermissionUtils.hasAllPermissions(this, permissions)) {
            return;
        }
        PermissionUtils.requestPermissions(this, this, permissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses choose the permissions by overriding getPermissions; the request is made on
        // every creation, including after the activity is recreated.
        requestAppPermissions(getPermissions());
    }

}
