/*
 * Runs the app-notification forwarding screen. loadSettings reads one FwdNotifSettings object from
 * NotifSettingsStore into four app checkboxes, a forward-all box, the on/off switch, the include
 * and exclude filter texts, and the target form. onSaveFwdNotifSettings builds a new object from
 * the views and saves it whole. A listener on the forward-all box keeps the four app boxes
 * disabled while it is checked. Saving requires at least one source and valid targets, then marks
 * BackupHelper and passes the switch state to TaskRunner with a Runnable that closes the screen.
 * Two further handlers open a help page in a browser and open the accessibility settings.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.FwdNotifSettings;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.utils.ForwardTargetsForm;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.TaskRunner;
import com.syvotec.woreply.utils.NotifSettingsStore;

public class EditNotifFwdSettingsActivity extends MyBaseTargetsActivity {

    /**
     * All views are looked up in loadSettings, so the click handlers depend on onCreate having run
     * it.
     */
    CheckBox wxBox;
    CheckBox qqBox;
    CheckBox telegramBox;
    CheckBox whatsAppBox;
    CheckBox switchBox;
    CheckBox fwdAllBox;
    EditText filterEdit;
    EditText excludeEdit;

    /** 初始化/维护子勾选框可用性（fwdAll 勾选时禁用子项） */
    private void setSubOptionsEnabled(boolean fwdAll) {
        if (fwdAll) {
            qqBox.setEnabled(false);
            telegramBox.setEnabled(false);
            whatsAppBox.setEnabled(false);
            wxBox.setEnabled(false);
        } else {
            qqBox.setEnabled(true);
            whatsAppBox.setEnabled(true);
            wxBox.setEnabled(true);
            telegramBox.setEnabled(true);
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.mytoolbar;
    }

    private void loadSettings() {
        wxBox = findViewById(R.id.checkboxNotifWx);
        qqBox = findViewById(R.id.checkboxNotifQQ);
        telegramBox = findViewById(R.id.checkboxNotifTelegram);
        whatsAppBox = findViewById(R.id.checkboxNotifWhatsApp);
        fwdAllBox = findViewById(R.id.checkboxNotifAll);
        switchBox = findViewById(R.id.switchFwdNotif);
        filterEdit = findViewById(R.id.editFwdNotifFilterContent);
        excludeEdit = findViewById(R.id.editFwdNotifExcludeContent);
        ForwardTargetsForm.bindViews(this, R.id.targets_container_notif);
        FwdNotifSettings notifSettings = NotifSettingsStore.getNotifSettings(this);
        // With no stored settings every view keeps its layout defaults and setSubOptionsEnabled is
        // not called, so the app boxes start enabled.
        if (notifSettings != null) {
            wxBox.setChecked(notifSettings.isFwdWx());
            qqBox.setChecked(notifSettings.isFwdQQ());
            telegramBox.setChecked(notifSettings.isFwdTelegram());
            whatsAppBox.setChecked(notifSettings.isFwdWhatsApp());
            fwdAllBox.setChecked(notifSettings.isFwdAll());
            switchBox.setChecked(notifSettings.isSwitchOn());
            filterEdit.setText(notifSettings.getFilterContent());
            excludeEdit.setText(notifSettings.getExcludeContent());
            // The targets are filled into the form bound just above this block.
            ForwardTargetsForm.fillFromBean(notifSettings.getTargets());
            // 初始化禁用状态
            setSubOptionsEnabled(fwdAllBox.isChecked());
        }

        // 监听全部转发勾选，禁用/恢复子项
        fwdAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSubOptionsEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_notif_fwd_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.fwd_app_notification));
        loadSettings();
    }

    public void onHelpFwdNotif(View v) {
        // This default help address is replaced by the English one when AppStateUtils reports
        // English.
        String url = "https://www.sms-helper.example?t=help_fwdnotif";
        if (AppStateUtils.isEnglish(EditNotifFwdSettingsActivity.this)) {
            url = "https://www.sms-helper.example/en/?t=help_fwdnotif";
        }
        Uri u = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, u);
        // Any exception from startActivity, such as having no app that can open the link, is
        // reported as the no-browser toast.
        try {
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(EditNotifFwdSettingsActivity.this, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    public void onSaveFwdNotifSettings(View v) {
        // Passes when forward-all or any single app is checked; for example, only Telegram ticked
        // is enough.
        if (!fwdAllBox.isChecked() && !qqBox.isChecked() && !wxBox.isChecked() && !whatsAppBox.isChecked() && !telegramBox.isChecked()) {
            Toast.makeText(EditNotifFwdSettingsActivity.this, R.string.forward_source_requried, Toast.LENGTH_SHORT).show();
            return;
        }
        // 校验转发目标
        if (!ForwardTargetsForm.isValid()) {
            Toast.makeText(EditNotifFwdSettingsActivity.this, R.string.valid_forward_target_required, Toast.LENGTH_LONG).show();
            return;
        }
        // Built only after isValid passes, from the same bound form.
        IncludeTargetsBean cfg = ForwardTargetsForm.buildTargets();

        boolean fwdAllState = fwdAllBox.isChecked();
        boolean qqState = qqBox.isChecked();
        boolean telegramState = telegramBox.isChecked();
        boolean wxState = wxBox.isChecked();
        boolean whatsappState = whatsAppBox.isChecked();
        boolean switchChecked = switchBox.isChecked();

        // Both filters are trimmed, so text made only of spaces is stored as an empty string.
        String filterStr = filterEdit.getText().toString().trim();
        String excludeFilterStr = excludeEdit.getText().toString().trim();

        // Every field of the new object is set from the current views, including app boxes that
        // forward-all has disabled.
        FwdNotifSettings notifSettings = new FwdNotifSettings();
        notifSettings.setFwdQQ(qqState);
        notifSettings.setFwdWx(wxState);
        notifSettings.setFwdWhatsApp(whatsappState);
        notifSettings.setFwdTelegram(telegramState);
        notifSettings.setSwitchOn(switchChecked);
        notifSettings.setFwdAll(fwdAllState);
        notifSettings.setFilterContent(filterStr);
        notifSettings.setTargets(cfg);
        notifSettings.setExcludeContent(excludeFilterStr);

        NotifSettingsStore.saveNotifSettings(this, notifSettings);
        BackupHelper.markDbChanged(this);
        Toast.makeText(EditNotifFwdSettingsActivity.this, R.string.save_notif_fwd_ok, Toast.LENGTH_SHORT).show();
        TaskRunner.confirmThenRun(this, switchChecked, R.string.start_service_confirm_second, new Runnable() {
            @Override
            public void run() {
                EditNotifFwdSettingsActivity.this.finish();
            }
        });
    }

    public void onShowSystemFwdNotif(View v) {
        // Only choice index 0 opens the system accessibility settings; any other index closes the
        // dialog with no action.
        DialogUtils.showConfirmDialog(this, R.string.cancel_confirm, R.string.about_enable_in_accessibility_remark, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    Intent nsEnabledSettings = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    startActivity(nsEnabledSettings);
                }
            }
        });
    }
}
