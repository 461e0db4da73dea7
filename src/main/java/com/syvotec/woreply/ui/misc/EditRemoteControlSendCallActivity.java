package com.syvotec.woreply.ui.misc;

import android.Manifest;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.MessageBroadcastHelper;
import com.syvotec.woreply.utils.RemoteControlUtils;
import com.syvotec.woreply.utils.SubActivityChecker;

import ui.sub.SubActivityFilter;

/**
 * Settings screen for the send-call remote command. It has a password, an on/off box and a test
 * action, and it asks for CALL_PHONE through getPermissions.
 */
public class EditRemoteControlSendCallActivity extends BaseSubActivity {
    private void initViews() {
        CheckBox cb = findViewById(R.id.cb_send_call_state);
        cb.setChecked(RemoteControlUtils.isSendCallEnabled(this));
        TextView tv1 = findViewById(R.id.tv_remote_control_tips1);
        TextView tv2 = findViewById(R.id.tv_remote_control_tips2);
        // String.format is called with no arguments, so a literal percent sign in these resources
        // must be written as %%. A %s would throw.
        tv1.setText(Html.fromHtml(String.format(getString(R.string.remote_control_send_call_tips1))));
        tv2.setText(Html.fromHtml(String.format(getString(R.string.remote_control_send_call_tips2))));
        loadNumber();
    }

    private void loadNumber() {
        EditText pwdInput = findViewById(R.id.remote_password_send_call);
        pwdInput.setText(RemoteControlUtils.getSendCallPassword(this));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected SubActivityFilter getAccessCheck() {
        return SubActivityChecker.getInstance();
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remote_control_send_call);
        // The layout is set before super.onCreate so the base class can find this layout's views,
        // such as the toolbar.
        super.onCreate(savedInstanceState);
        initViews();
        setTitle(getString(R.string.SMS_cmd_remote_control_send_call_title));
    }

    @Override
    protected String[] getPermissions(){
        return new String[] {
                Manifest.permission.CALL_PHONE
        };
    }

    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        // The base handling runs first, then App is told the permissions were granted.
        App.refresh(this);
    }

    public void onSaveRemoteControlSendCallSettings(View v) {
        EditText input = findViewById(R.id.remote_password_send_call);
        CompoundButton cb = findViewById(R.id.cb_send_call_state);

        String pwd = input.getText().toString().trim();
        // Empty input, or fewer than 6 characters after trimming, is refused before any permission
        // is touched.
        if (StringUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_LONG).show();
            return;
        }
        if (pwd.length() < 6) {
            Toast.makeText(this, R.string.password_at_lest_6_length, Toast.LENGTH_LONG).show();
            return;
        }

        // The permission is checked right after the request. Without it the settings are not saved
        // and a notice is shown.
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            Toast.makeText(this, R.string.no_read_phone_state_permission, Toast.LENGTH_LONG).show();
            return;
        }

        RemoteControlUtils.saveSendCallSettings(this, pwd, cb.isChecked());
        BackupHelper.markDbChanged(this);
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The dialog listener calls this static entry, which forwards to the private sendTestCall.
     */
    static void runTestCall(EditRemoteControlSendCallActivity self) {
        self.sendTestCall();
    }

    public void onTestRemoteControlSendCallSettings(View v) {
        // The test runs only for choice 0, after the user has been warned to test from another
        // number.
        DialogUtils.showConfirmDialog(this, R.string.notice, R.string.demo_should_use_other_number, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    runTestCall(EditRemoteControlSendCallActivity.this);
                }
            }
        });
    }

    /**
     * This uses the values currently on screen, not the saved ones. It needs the box checked and a
     * non-empty password, but does not enforce the 6-character minimum.
     */
    private void sendTestCall() {
        EditText input = findViewById(R.id.remote_password_send_call);
        CompoundButton cb = findViewById(R.id.cb_send_call_state);

        if (!cb.isChecked()) {
            Toast.makeText(this, R.string.remote_control_send_call_disabled, Toast.LENGTH_LONG).show();
            return;
        }
        String pwd = input.getText().toString().trim();
        if (StringUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_LONG).show();
            return;
        }
        // just test demo
        MessageBroadcastHelper.broadcastRawMessage(this, "111111111", "sms_call@@@" + pwd + "@@@*#06#");
    }
}
