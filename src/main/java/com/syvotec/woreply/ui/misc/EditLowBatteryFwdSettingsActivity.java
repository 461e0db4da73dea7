/*
 * Runs the low-battery alert screen. loadSettings fills the rate, name and interval fields, the
 * forward-target form and the on/off switch from KeyValueStore and LowBatteryConfig.
 * onSaveFwdLowBatterySettings checks the input and writes it back. ForwardTargetsForm is bound to
 * this screen's container in loadSettings, and its isValid and buildTargets calls on save read
 * that binding. After storing, BackupHelper is told the database changed, and
 * TaskRunner.confirmThenRun receives the switch state and a Runnable that finishes the activity.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.utils.ForwardTargetsForm;
import com.syvotec.woreply.utils.LowBatteryConfig;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.TaskRunner;

public class EditLowBatteryFwdSettingsActivity extends MyBaseTargetsActivity {
    /**
     * These fields are assigned in loadSettings and read by the save handler, so saving relies on
     * onCreate having run loadSettings first.
     */
    EditText rateEdit;
    EditText nameEdit;
    EditText intervalEdit;
    CheckBox switchBox;

    @Override
    protected int getToolbarId() {
        return R.id.mytoolbar;
    }

    private void loadSwitchState() {
        switchBox = findViewById(R.id.switchFwdLowBattery);
        if (switchBox != null) {
            String switchState = KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).getValue("LOW_BATTERY_FWD_SWITCH");
            // A missing key reads as off, and Boolean.parseBoolean also gives false for any text
            // other than a case-insensitive "true".
            if (switchState == null) {
                switchState = "false";
            }
            boolean switchChecked= Boolean.parseBoolean(switchState);
            switchBox.setChecked(switchChecked);
        }
        // On a restricted app the switch still shows the stored state but cannot be toggled, so a
        // save writes that same state back.
        if (App.isRestricted(this)) {
            switchBox.setEnabled(false);
        }
    }

    private void loadSettings() {
        rateEdit = findViewById(R.id.editFwdLowBatteryRate);
        String rate = KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).getValue("DB_LOW_BATTERY_RATE");
        // With no stored rate, 15 is written to the store at once rather than only shown, so the
        // default persists even if the user never saves.
        if (StringUtils.isNotEmpty(rate)) {
            rateEdit.setText(rate);
        } else {
            KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).putValue("DB_LOW_BATTERY_RATE", "15");
            rateEdit.setText("15");
        }
        nameEdit = findViewById(R.id.editFwdLowBatteryName);
        // Name and interval have no default; an empty stored value leaves the field as the layout
        // defines it.
        String Name = KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).getValue("DB_LOW_BATTERY_NAME");
        if (StringUtils.isNotEmpty(Name)) {
            nameEdit.setText(Name);
        }
        intervalEdit = findViewById(R.id.editFwdLowBatteryInterval);
        String interval = KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).getValue("DB_LOW_BATTERY_INTERVAL");
        if (StringUtils.isNotEmpty(interval)) {
            intervalEdit.setText(interval);
        }
        // The form must be bound to this screen's container before fillFromBean, because isValid
        // and buildTargets on save read from the same binding.
        ForwardTargetsForm.bindViews(this, R.id.targets_container_low_battery);
        IncludeTargetsBean cfg = LowBatteryConfig.getLowBatteryTargets(this);
        if (cfg != null) {
            ForwardTargetsForm.fillFromBean(cfg);
        }
        loadSwitchState();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the views, including the toolbar id
        // returned above, exist when the superclass code runs.
        setContentView(R.layout.activity_edit_low_battery_fwd_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.low_battery_alert));
        loadSettings();
    }

    /**
     * Each check, including the interval check, returns before anything is stored.
     */
    public void onSaveFwdLowBatterySettings(View v) {
        // 1. 校验转发目标
        if (!ForwardTargetsForm.isValid()) {
            Toast.makeText(this, R.string.valid_forward_target_required, Toast.LENGTH_LONG).show();
            return;
        }

        // 2. 校验电量输入
        String rate = rateEdit.getText().toString().trim();
        if (StringUtils.isEmpty(rate) || !StringUtils.isNumeric(rate)) {
            Toast.makeText(this, R.string.input_rate_needed, Toast.LENGTH_LONG).show();
            return;
        }
        int rateint = Integer.parseInt(rate);
        // For example, 1 and 99 are the outermost accepted values, and 100 is refused with the
        // same toast as non-numeric text.
        if (rateint <= 0 || rateint >= 100) { // 0 < rate < 100
            Toast.makeText(this, R.string.input_rate_needed, Toast.LENGTH_LONG).show();
            return;
        }

        // Intervals below 5 or not numeric are refused, e.g. "3" shows a toast and "10" is stored
        // as typed.
        String tempinterval = intervalEdit.getText().toString();
        if (tempinterval != null && !tempinterval.isEmpty()) {
            try {
                if (Integer.parseInt(tempinterval) < 5) {
                    Toast.makeText(this, R.string.invalid_interval_check_again_4_low_battery_notification, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.invalid_interval_check_again_4_low_battery_notification, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // 3. 保存到数据库
        KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).putValue("DB_LOW_BATTERY_RATE", rate);
        KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).putValue("LOW_BATTERY_FWD_SWITCH", String.valueOf(switchBox.isChecked()));
        // An empty name or interval leaves the previously stored value in place instead of
        // clearing it.
        if (nameEdit.getText().toString() != null && !nameEdit.getText().toString().isEmpty()) {
            String Name = nameEdit.getText().toString();
            KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).putValue("DB_LOW_BATTERY_NAME", Name);
        }
        if (tempinterval != null && !tempinterval.isEmpty()) {
            KeyValueStore.getInstance(EditLowBatteryFwdSettingsActivity.this).putValue("DB_LOW_BATTERY_INTERVAL", tempinterval);
        }
        IncludeTargetsBean cfg = ForwardTargetsForm.buildTargets();

        LowBatteryConfig.setLowBatteryTargets(this, cfg);
        // Runs after every write so that the change mark covers the keys and the targets together.
        BackupHelper.markDbChanged(this);
        Toast.makeText(EditLowBatteryFwdSettingsActivity.this, R.string.save_low_battery_ok, Toast.LENGTH_LONG).show();
        TaskRunner.confirmThenRun(this, switchBox.isChecked(), R.string.start_service_confirm_second, new Runnable() {
            @Override
            public void run() {
                EditLowBatteryFwdSettingsActivity.this.finish();
            }
        });
    }
}
