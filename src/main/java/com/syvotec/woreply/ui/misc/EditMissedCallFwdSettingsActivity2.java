/*
 * Runs the missed-call forwarding screen. loadSettings fills the on/off switch, the contacts-only
 * and hang-up boxes, and the forward-target form from KeyValueStore and MissedCallPrefs.
 * onSaveFwdMissedCallSettings writes those values back. Saving needs valid targets and
 * READ_PHONE_STATE, and if either is lacking it stops with a toast before anything is stored.
 * getPermissions supplies READ_CALL_LOG, and onPermissionGranted then calls App.refresh. After
 * storing, BackupHelper is marked and TaskRunner.confirmThenRun is given a Runnable that finishes
 * the screen.
 */
package com.syvotec.woreply.ui.misc;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.utils.ForwardTargetsForm;
import com.syvotec.woreply.utils.MissedCallPrefs;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.TaskRunner;

public class EditMissedCallFwdSettingsActivity2 extends MyBaseTargetsActivity {
    CheckBox onlyContactsBox;
    CheckBox autoFwdBox;
    CheckBox switchBox;

    @Override
    protected int getToolbarId() {
        return R.id.mytoolbar;
    }

    private void loadSwitchState() {
        switchBox = findViewById(R.id.switchFwdMissedCall);
        if (switchBox != null) {
            String switchState = KeyValueStore.getInstance(EditMissedCallFwdSettingsActivity2.this).getValue("MISSED_CALL_FWD_SWITCH");
            // A missing key reads as off; parseBoolean gives true only for a case-insensitive
            // "true".
            if (switchState == null) {
                switchState = "false";
            }
            boolean switchChecked = Boolean.parseBoolean(switchState);
            switchBox.setChecked(switchChecked);
        }
        // A restricted app keeps the stored state visible but locked, so saving writes it back
        // unchanged.
        if (App.isRestricted(this)) {
            switchBox.setEnabled(false);
        }
    }

    private void loadSettings() {
        loadSwitchState();

        onlyContactsBox = findViewById(R.id.checkboxOnlyFwdContact);
        String onlyInContacts = KeyValueStore.getInstance(EditMissedCallFwdSettingsActivity2.this).getValue("DB_MISSED_CALL_ONLY_IN_CONTACT");
        // With no stored value the box keeps its layout state, and the save then stores whatever
        // it shows.
        if (StringUtils.isNotEmpty(onlyInContacts)) {
            onlyContactsBox.setChecked(Boolean.parseBoolean(onlyInContacts));
        }

        autoFwdBox = findViewById(R.id.checkboxFgsForwarding);
        // This box is loaded from, and saved to, the hang-up-on-missed-call preference in
        // MissedCallPrefs.
        autoFwdBox.setChecked(MissedCallPrefs.isHangupOnMissedCall(this));
        // Binding must precede fillFromBean, and the save handler's isValid and buildTargets read
        // the same binding.
        ForwardTargetsForm.bindViews(this, R.id.targets_container_missed_call);
        IncludeTargetsBean cfg = MissedCallPrefs.getForwardTargets(this);
        if (cfg != null) {
            ForwardTargetsForm.fillFromBean(cfg);
        }
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_CALL_LOG};
    }
    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        App.refresh(this);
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
        setContentView(R.layout.activity_edit_missed_call_fwd_settings2);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.missed_call_alert));
        loadSettings();
    }


    public void onSaveFwdMissedCallSettings(View v) {
        if (!ForwardTargetsForm.isValid()) {
            Toast.makeText(EditMissedCallFwdSettingsActivity2.this, R.string.valid_forward_target_required, Toast.LENGTH_LONG).show();
            return;
        }

        // The permission is checked right after the request; if it is not held at that moment, the
        // toast shows and nothing is stored.
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) {

        } else {
            Toast.makeText(EditMissedCallFwdSettingsActivity2.this, R.string.grant_required_permission, Toast.LENGTH_LONG).show();
            return;
        }

        // Storing starts only after both checks pass, and each box is saved as "true" or "false".
        KeyValueStore.getInstance(EditMissedCallFwdSettingsActivity2.this).putValue("MISSED_CALL_FWD_SWITCH", String.valueOf(switchBox.isChecked()));
        KeyValueStore.getInstance(EditMissedCallFwdSettingsActivity2.this).putValue("DB_MISSED_CALL_ONLY_IN_CONTACT", String.valueOf(onlyContactsBox.isChecked()));
        MissedCallPrefs.setHangupOnMissedCall(this, autoFwdBox.isChecked());
        MissedCallPrefs.setForwardTargets(this, ForwardTargetsForm.buildTargets());
        BackupHelper.markDbChanged(this);
        Toast.makeText(EditMissedCallFwdSettingsActivity2.this, R.string.save_missed_call_ok, Toast.LENGTH_LONG).show();
        TaskRunner.confirmThenRun(this, switchBox.isChecked(), R.string.start_service_confirm_second, new Runnable() {
            @Override
            public void run() {
                EditMissedCallFwdSettingsActivity2.this.finish();
            }
        });
    }

}
