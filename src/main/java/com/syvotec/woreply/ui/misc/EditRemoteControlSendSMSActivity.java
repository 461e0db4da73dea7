package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.RemoteControlUtils;
import com.syvotec.woreply.utils.SubActivityChecker;

import ui.sub.SubActivityFilter;

/**
 * Settings screen for the send-SMS remote command: a password and an on/off box.
 */
public class EditRemoteControlSendSMSActivity extends BaseSubActivity {
    private void initViews() {
        CheckBox cb = findViewById(R.id.cb_send_sms_state);
        cb.setChecked(RemoteControlUtils.isSendSmsEnabled(this));
        TextView tv1 = findViewById(R.id.tv_remote_control_tips1);
        TextView tv2 = findViewById(R.id.tv_remote_control_tips2);
        // String.format without arguments means a literal percent sign in these resources must be
        // %%.
        tv1.setText(Html.fromHtml(String.format(getString(R.string.remote_control_send_sms_tips1))));
        tv2.setText(Html.fromHtml(String.format(getString(R.string.remote_control_send_sms_tips2))));
        loadText();
    }

    private void loadText() {
        EditText pwdInput = findViewById(R.id.remote_password_send_sms);
        pwdInput.setText(RemoteControlUtils.getSendSmsPassword(this));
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
        setContentView(R.layout.activity_remote_control_send_sms);
        // The layout is set first so the base class can find this layout's views during
        // super.onCreate.
        super.onCreate(savedInstanceState);
        initViews();
        setTitle(getString(R.string.SMS_cmd_remote_control_send_sms_title));
    }

    public void onSaveRemoteControlSendSmsSettings(View v) {
        EditText input = findViewById(R.id.remote_password_send_sms);
        CompoundButton cb = findViewById(R.id.cb_send_sms_state);

        String pwd = input.getText().toString().trim();
        // The password is trimmed, then refused if empty or shorter than 6 characters. For example
        // "12345" fails.
        if (StringUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_LONG).show();
            return;
        }
        if (pwd.length() < 6) {
            Toast.makeText(this, R.string.password_at_lest_6_length, Toast.LENGTH_LONG).show();
            return;
        }

        // The change flag is marked only after the new values are stored.
        RemoteControlUtils.saveSendSmsSettings(this, pwd, cb.isChecked());
        BackupHelper.markDbChanged(this);
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
        finish();
    }
}
