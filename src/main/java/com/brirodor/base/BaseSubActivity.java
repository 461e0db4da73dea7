/*
 * Base for secondary screens: on creation it plays a right-side slide transition, sets up an Up
 * button, reads the startWithoutHome extra and runs optional access checks. A subclass that
 * returns a nonzero toolbar id gets that toolbar as its action bar; with id 0, the platform action
 * bar, if there is one, gets its home button enabled. When getAccessCheck returns a filter, the
 * secondary check runs and then the primary one, each only if its enable hook returns true. A
 * failed check shows a dialog whose button, or Back, finishes the screen.
 */
package com.brirodor.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.brirodor.base.utils.DialogUtils;
import ui.sub.SubActivityFilter;

public abstract class BaseSubActivity extends BaseActivity {

    private boolean startWithoutHome;

    protected abstract int getToolbarId();

    protected boolean isPrimaryCheckEnabled(){
        return false;
    }

    protected boolean isSecondaryCheckEnabled(){
        return false;
    }

    private void enforcePrimaryCheck(SubActivityFilter filter) {
        if(isPrimaryCheckEnabled()) {
            // The primary check fails when the filter's accept returns false for this screen.
            if (!filter.accept(this)) {
                // The listener finishes on every button, so the dialog offers no way to stay on
                // the screen.
                finishOnCancel(DialogUtils.showConfirmDialog(this, R.string.title_notification, R.string.msg_access_permission_primarycheck, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        BaseSubActivity.this.finish();
                    }
                }));
            }
        }
    }

    private void enforceSecondaryCheck(SubActivityFilter filter) {
        if(isSecondaryCheckEnabled()){
            // The secondary check fails when the filter's reject returns false for this screen.
            if(!filter.reject(this)) {
                finishOnCancel(DialogUtils.showConfirmDialog(this, R.string.title_notification, R.string.msg_access_permission_secondcheck, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        BaseSubActivity.this.finish();
                    }
                }));
            }
        }
    }

    /**
     * Back on a check's dialog ends the screen as its buttons do.
     */
    private void finishOnCancel(AlertDialog dialog) {
        // Without this listener, dismissing the dialog with Back would leave the screen open after
        // a failed check.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                BaseSubActivity.this.finish();
            }
        });
    }

    @Override
    protected String[] getPermissions() {
        // Returns null unless a subclass overrides it; the value reaches requestAppPermissions in
        // BaseActivity.onCreate.
        return null;
    }

    /**
     * 访问控制，不为空时生效。
     */
    protected SubActivityFilter getAccessCheck() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called during onCreate so the right-side animations replace the default opening
        // transition.
        overridePendingTransition(R.anim.activity_open_right, R.anim.activity_close_right);
        if (getToolbarId() != 0) {
            // findViewById only finds the toolbar if the layout is already set when this runs.
            setSupportActionBar((Toolbar) findViewById(getToolbarId()));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            //兼容没有actionbar的activity
            if(getActionBar()!=null) {
                getActionBar().setHomeButtonEnabled(true);
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            startWithoutHome = intent.getBooleanExtra("startWithoutHome", false);
        }
        // Both checks can fail together, and then two dialogs are shown; the secondary one is
        // created first.
        if (getAccessCheck() != null) {
            enforceSecondaryCheck(getAccessCheck());
            enforcePrimaryCheck(getAccessCheck());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

}
