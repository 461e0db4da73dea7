package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.RetrySettings;

/**
 * Settings screen for retrying: an on/off switch, an interval and a check-minutes value.
 */
public class EditRetryActivity extends BaseSubActivity {
    private void initCheckBox() {
        CompoundButton cb = findViewById(R.id.checkbox_switch_retry);
        cb.setChecked(RetrySettings.isSwitchOn(this));
        loadTexts();
    }

    private void loadTexts() {
        EditText intervalInput = findViewById(R.id.interval_input);
        // Stored numbers are shown as plain decimal text and are read back as text on save.
        intervalInput.setText(String.valueOf(RetrySettings.getInterval(this)));
        EditText checkMinsInput = findViewById(R.id.check_mins);
        checkMinsInput.setText(String.valueOf(RetrySettings.getCheckMins(this)));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        // This screen opens without the secondary check.
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retry);
        super.onCreate(savedInstanceState);
        initCheckBox();
        setTitle(getString(R.string.SMS_cmd_on_retry_title));
    }

    public void onSaveRetrySettings(View v) {
        EditText interval = findViewById(R.id.interval_input);
        EditText checkMins = findViewById(R.id.check_mins);
        CompoundButton cb = findViewById(R.id.checkbox_switch_retry);

        String intervalText = interval.getText().toString().trim();
        String checkMinsText = checkMins.getText().toString().trim();

        // i stays 0 when parsing fails, for example on overflow ("99999999999"), so the i < 10
        // test below refuses it.
        int i = 0;
        try {
            i = Integer.parseInt(intervalText);
        } catch (Exception e) {
            // an invalid number keeps 0 and is rejected below
        }

        // The interval must be numeric and at least 10. "9" is refused, and "10" is accepted.
        if (StringUtils.isEmpty(intervalText) || !StringUtils.isNumeric(intervalText) || i < 10) {
            Toast.makeText(this, R.string.error_retry_interval, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Check minutes must be numeric and at least 5. Overflowing digits make parseInt
            // throw, which is caught below with the same message.
            if (StringUtils.isEmpty(checkMinsText) || !StringUtils.isNumeric(checkMinsText) ||
                    Integer.parseInt(checkMinsText) < 5) {
                Toast.makeText(this, R.string.error_retry_interval, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (NumberFormatException ex) {
            Toast.makeText(this, R.string.error_retry_interval, Toast.LENGTH_LONG).show();
            return;
        }
        // The trimmed texts are stored as typed, and reset is called only after they are saved.
        RetrySettings.saveSettings(this, cb.isChecked(), intervalText, checkMinsText);
        RetrySettings.reset(this);
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
        finish();
    }

}
