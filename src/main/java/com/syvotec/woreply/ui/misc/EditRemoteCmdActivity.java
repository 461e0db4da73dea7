package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.RemoteReplyUtils;
import com.syvotec.woreply.utils.SubActivityChecker;
import com.syvotec.woreply.utils.WebForwardUtils;

import ui.sub.SubActivityFilter;

/**
 * Settings screen for the remote-reply password and its on/off switch.
 */
public class EditRemoteCmdActivity extends BaseSubActivity {

    private void initCheckBox() {
        CompoundButton cb = findViewById(R.id.checkbox_switch);
        // The stored state is applied before the listener is attached, so loading it never opens
        // the dialog below.
        cb.setChecked(RemoteReplyUtils.isSwitchOn(this));
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch on while no web user name is stored asks the user to set up web
            // forwarding. The box stays checked whatever the answer.
            if (isChecked && StringUtils.isEmpty(WebForwardUtils.getWebUserName(this))) {
                DialogUtils.showConfirmDialog(this, R.string.notice, R.string.please_configure_web_forward, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Only choice 0 opens the web settings screen. Any other choice just
                        // closes the dialog.
                        if (which == 0) {
                            Intent intent = new Intent(getBaseContext(), EditWebActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
            }
        });
        loadCmdText();
    }

    private void loadCmdText() {
        EditText pwdInput = findViewById(R.id.remote_reply_password);
        pwdInput.setText(RemoteReplyUtils.getPassword(this));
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
        // The layout is set before super.onCreate, so any view lookup the base class makes, such
        // as the toolbar from getToolbarId, finds this layout's views.
        setContentView(R.layout.activity_edit_remote);
        super.onCreate(savedInstanceState);
        initCheckBox();
        setTitle(getString(R.string.SMS_cmd_remote_reply));
    }

    public void onSaveRemoteReplySettings(View v) {
        EditText input = findViewById(R.id.remote_reply_password);
        CheckBox cb = findViewById(R.id.checkbox_switch);
        String pwd = input.getText().toString().trim();
        // The password is trimmed first, so "  abc12 " counts as 5 characters and is refused.
        // Nothing is saved on either refusal.
        if (StringUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.please_enter_remote_reply_password, Toast.LENGTH_LONG).show();
            return;
        }
        if (pwd.length() < 6) {
            Toast.makeText(this, R.string.remote_reply_password_at_least_6_length, Toast.LENGTH_LONG).show();
            return;
        }

        RemoteReplyUtils.saveSettings(this, pwd, cb.isChecked());
        boolean isOn = cb.isChecked();
        // These run only after the save, so whatever the flag and the broadcast trigger sees the
        // new values.
        BackupHelper.markDbChanged(this);
        BroadcastHelper.sendBroadcast(this, "com.syvotec.wozhuan3.NET_CONFIG_CHANGED");
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
        finish();
    }
}
