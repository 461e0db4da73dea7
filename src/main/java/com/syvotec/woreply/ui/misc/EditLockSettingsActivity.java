/*
 * Edits the app lock. A switch is stored as "true" or "false" under DB_LOCK_SWITCH, and a
 * password, email and phone are stored in the DB_LOCK_SETTINGS_MAP map of KeyValueStore. onCreate
 * loads all four into the form, and a checkbox toggles whether the password box shows its text.
 * The save handler checks the input before writing every value and closing the screen. Access goes
 * through SubActivityChecker, and the secondary check is on except for channels that
 * AppStateUtils.isProEnPrefixChannel reports.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import ui.sub.SubActivityFilter;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.SubActivityChecker;

public class EditLockSettingsActivity extends BaseSubActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_lock_settings);
        super.onCreate(savedInstanceState);
        setupLockViews();
        setTitle(getString(R.string.title_activity_lock_settings));
    }

    // set up views for lock function
    private void setupLockViews() {
        CheckBox lockSwitch = findViewById(R.id.switch_button_lock);
        // loadLockSwitch only ever turns the switch on; otherwise it keeps the layout's state.
        loadLockSwitch(lockSwitch);
        CheckBox displayCheckBox = findViewById(R.id.checkbox_show_pwd);
        final EditText passwordEdit = findViewById(R.id.lockpasswd);
        // Both branches keep TYPE_CLASS_TEXT, so the keyboard stays a text keyboard and only the
        // masking changes.
        displayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                //如果选中，显示密码
                if(ischecked){
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else{
                    //否则隐藏密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        loadLockCredentials();
    }

    //Read loack switch status from configuration
    private void loadLockSwitch(CheckBox checkBox) {
        String isLocked =
                KeyValueStore.getInstance(this).getValue("DB_LOCK_SWITCH");
        // Only the exact text "true" turns the switch on, which matches what onSaveLockSettings
        // writes with String.valueOf.
        if (isLocked != null && isLocked.equals("true")) {
            checkBox.setChecked(true);
        }
    }

    private void loadLockCredentials() {
        EditText pwdEdit = findViewById(R.id.lockpasswd);
        EditText emailEdit = findViewById(R.id.lockemail);
        EditText phoneEdit = findViewById(R.id.lockphone);
        // Reads the same three map keys that onSaveLockSettings writes.
        pwdEdit.setText(KeyValueStore.getInstance(this)
                .getFromMap("DB_LOCK_SETTINGS_MAP", "passwd"));
        emailEdit.setText(KeyValueStore.getInstance(this)
                .getFromMap("DB_LOCK_SETTINGS_MAP", "email"));
        phoneEdit.setText(KeyValueStore.getInstance(this)
                .getFromMap("DB_LOCK_SETTINGS_MAP", "phone"));
    }

    @Override
    protected SubActivityFilter getAccessCheck() {
        // Supplies the shared SubActivityChecker instance as this screen's access check.
        return SubActivityChecker.getInstance();
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        // Off for channels that AppStateUtils.isProEnPrefixChannel reports, and on for all others.
        return !AppStateUtils.isProEnPrefixChannel(EditLockSettingsActivity.this);
    }

    /**
     * Checks run in order: password, then email or phone. On failure nothing is saved and the
     * screen stays open.
     */
    public void onSaveLockSettings(View v) {
        EditText passwordEdit = findViewById(R.id.lockpasswd);
        CheckBox lockSwitch = findViewById(R.id.switch_button_lock);
        // validate password inputed
        String inputPassword = passwordEdit.getText().toString();
        // The length test uses the trimmed text but the untrimmed text is stored: "ab  " (2
        // characters after trimming) is refused, while "abcd " passes and is saved with its
        // trailing space.
        if (inputPassword == null || inputPassword.trim().length() < 4) {
            Toast.makeText(this,
                    R.string.toast_pwd_length_more_than_4,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // validate email / phone
        EditText emailEdit = findViewById(R.id.lockemail);
        String inputEmail = emailEdit.getText().toString();
        EditText phoneEdit = findViewById(R.id.lockphone);
        String inputPhone = phoneEdit.getText().toString();
        // Either contact is enough, and neither is checked for format; an empty one is stored as
        // an empty string.
        if (StringUtils.isEmpty(inputEmail) &&
                StringUtils.isEmpty(inputPhone)) {
            Toast.makeText(this,
                    R.string.toast_need_input_email_or_phone,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The switch is written together with the credentials, so it is saved only once all checks
        // pass.
        KeyValueStore.getInstance(this).putValue("DB_LOCK_SWITCH",
                String.valueOf(lockSwitch.isChecked()));

        KeyValueStore.getInstance(this)
                .putInMap("DB_LOCK_SETTINGS_MAP",
                        "passwd", inputPassword);
        KeyValueStore.getInstance(this)
                .putInMap("DB_LOCK_SETTINGS_MAP",
                        "email", inputEmail);
        KeyValueStore.getInstance(this)
                .putInMap("DB_LOCK_SETTINGS_MAP",
                        "phone", inputPhone);
        Toast.makeText(this, R.string.toast_save_succeed_settings,
                Toast.LENGTH_LONG).show();
        // The screen closes only after every value has been written.
        finish();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
