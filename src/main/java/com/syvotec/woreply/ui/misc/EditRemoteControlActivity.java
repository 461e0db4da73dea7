package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.RemoteControlUtils;
import com.syvotec.woreply.utils.SubActivityChecker;

import ui.sub.SubActivityFilter;

/**
 * Settings screen for remote control: separate "on" and "off" passwords plus three switches.
 */
public class EditRemoteControlActivity extends BaseSubActivity {
    private void initCheckBoxes() {
        CompoundButton enabledCheckBox = findViewById(R.id.checkbox_switch_remote_control);
        // Each box is set from its stored value. No listeners are attached, so nothing changes
        // until save.
        enabledCheckBox.setChecked(RemoteControlUtils.isRemoteControlEnabled(this));

        CompoundButton allEqualCheckBox = findViewById(R.id.checkbox_res_allEqual);
        allEqualCheckBox.setChecked(RemoteControlUtils.isAllEqual(this));

        CompoundButton allowNumberCheckBox = findViewById(R.id.checkbox_allow_number);
        allowNumberCheckBox.setChecked(RemoteControlUtils.isAllowNumber(this));

        loadTexts();
    }

    private void loadTexts() {
        EditText onInput = findViewById(R.id.remote_password_on);
        EditText offInput = findViewById(R.id.remote_password_off);

        onInput.setText(RemoteControlUtils.getRemoteControlPasswordOn(this));
        offInput.setText(RemoteControlUtils.getRemoteControlPasswordOff(this));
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
        // The secondary check is skipped only for the channel isProEnPrefixChannel reports. Every
        // other build requires it.
        return !AppStateUtils.isProEnPrefixChannel(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remote_control);
        super.onCreate(savedInstanceState);
        initCheckBoxes();
        setTitle(getString(R.string.remote_control_settings_title));
    }

    public void onSaveRemoteControlSettings(View v) {
        EditText onInput = findViewById(R.id.remote_password_on);
        EditText offInput = findViewById(R.id.remote_password_off);
        CompoundButton enabledCheckBox = findViewById(R.id.checkbox_switch_remote_control);
        CompoundButton allEqualCheckBox = findViewById(R.id.checkbox_res_allEqual);
        CompoundButton allowNumberCheckBox = findViewById(R.id.checkbox_allow_number);

        String onPassword = onInput.getText().toString().trim();
        String offPassword = offInput.getText().toString().trim();

        // Both passwords are required, and each must have at least 6 characters after trimming.
        // The first failing rule shows its message and stops the save.
        if (StringUtils.isEmpty(onPassword) || StringUtils.isEmpty(offPassword)) {
            Toast.makeText(this, R.string.please_enter_remote_control_password, Toast.LENGTH_LONG).show();
            return;
        }
        if (onPassword.length() < 6 || offPassword.length() < 6) {
            Toast.makeText(this, R.string.password_at_lest_6_length, Toast.LENGTH_LONG).show();
            return;
        }
        // The comparison is case-sensitive, so "abc123" and "ABC123" are accepted as different
        // passwords.
        if (offPassword.equals(onPassword)) {
            Toast.makeText(this, R.string.remote_control_password_duplicate, Toast.LENGTH_LONG).show();
            return;
        }

        // All five values are stored together, and only after every check above has passed.
        RemoteControlUtils.saveRemoteControlSettings(this, onPassword, offPassword,
                enabledCheckBox.isChecked(), allEqualCheckBox.isChecked(), allowNumberCheckBox.isChecked());
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
        finish();
    }
}
