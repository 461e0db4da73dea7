/*
 * Settings screen for backups. It shows the last backup time, two stored switches (daily backup
 * and backup before exit), and two buttons that open EditBackupStringActivity in backup or restore
 * mode. All state lives in KeyValueStore as string values; initBackupSettings reads each value
 * once and the checkbox listeners write it back on every change. Access goes through
 * SubActivityChecker. A secondary check applies once the backup feature has been tried, unless the
 * channel test exempts it.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.SubActivityChecker;
import com.syvotec.woreply.utils.TimeUtils;

import ui.sub.SubActivityFilter;

public class EditBackupRestoreSettingsActivity extends BaseSubActivity {

    static Gson gson = new Gson();

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        // The channel test comes first; when it holds, the check is off whatever the tried flag
        // says. Otherwise the check turns on only after VIP_FUNC_BACKUPRESTORE is marked tried,
        // which EditBackupStringActivity.onCreate does.
        if (AppStateUtils.isProEnPrefixChannel(this))
            return false;

        if (AppStateUtils.isVipFuncTried(this, "VIP_FUNC_BACKUPRESTORE"))
            return true;

        return false;
    }

    @Override
    protected SubActivityFilter getAccessCheck() {
        return SubActivityChecker.getInstance();
    }

    public void onBackupNow(View v) {
        Intent intent = new Intent(EditBackupRestoreSettingsActivity.this, EditBackupStringActivity.class);
        // The "mode" extra decides what EditBackupStringActivity loads. That screen also treats a
        // missing extra as backup.
        intent.putExtra("mode", "backup");
        startActivity(intent);
    }

    public void onRestoreNow(View v) {
        Intent intent = new Intent(EditBackupRestoreSettingsActivity.this, EditBackupStringActivity.class);
        intent.putExtra("mode", "restore");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_backup_restore_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.menu_backup_restore));
        initBackupSettings();
    }

    private void initBackupSettings() {
        // BACKUP_LASTTIME holds a number as text, read with Long.parseLong; a non-numeric value
        // throws NumberFormatException here. When the key is absent, the label keeps its layout
        // text.
        String lastTime = KeyValueStore.getInstance(this).getValue("BACKUP_LASTTIME");
        if (lastTime != null) {
            String lastTimeText = TimeUtils.formatDateTimeWithContext(this, Long.parseLong(lastTime));
            TextView tvBackupStatus = (TextView) findViewById(R.id.tvBackupLastTime);
            if (tvBackupStatus != null) tvBackupStatus.setText(lastTimeText);
            else tvBackupStatus.setText(R.string.last_backup_time_none);
        }

        String autoSetting = KeyValueStore.getInstance(this).getValue("BACKUP_DAILY");
        CheckBox autoSettingCheckbox = findViewById(R.id.cbBackupDaily);
        // Only text that Boolean.parseBoolean reads as true checks the box. Null, "false" or
        // anything else leaves it unchecked.
        if (autoSetting == null || !Boolean.parseBoolean(autoSetting)) autoSettingCheckbox.setChecked(false);
        else autoSettingCheckbox.setChecked(true);
        // The listener is attached after setChecked, so restoring the stored state does not
        // trigger a save or a toast.
        autoSettingCheckbox.setOnCheckedChangeListener(new Listener());

        String backupBeforeExit = KeyValueStore.getInstance(this).getValue("BACKUP_BEFORE_EXIT");
        CheckBox backupBeforeExitCheckbox = findViewById(R.id.cbBackupBeforeExit);
        if (backupBeforeExit == null || !Boolean.parseBoolean(backupBeforeExit)) backupBeforeExitCheckbox.setChecked(false);
        else backupBeforeExitCheckbox.setChecked(true);
        // Every change is stored. Turning the switch on also calls
        // BackupHelper.registerExitBackup; turning it off only stores "false".
        backupBeforeExitCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            KeyValueStore kvs = KeyValueStore.getInstance(EditBackupRestoreSettingsActivity.this);
            kvs.putValue("BACKUP_BEFORE_EXIT", String.valueOf(isChecked));

            if (isChecked) {
                BackupHelper.registerExitBackup(this);
            }
            Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.recv_toast_backup_before_exit_changed, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Saves BACKUP_DAILY as "true" or "false" on each toggle, the same text form that
     * initBackupSettings parses.
     */
    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            KeyValueStore.getInstance(EditBackupRestoreSettingsActivity.this).putValue("BACKUP_DAILY", String.valueOf(isChecked));
            Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.save_setting_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
