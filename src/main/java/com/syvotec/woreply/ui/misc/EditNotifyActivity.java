/*
 * Runs the notification-method screen. A spinner picks one of three methods, stored under
 * notify_method as "notif", "tan" or "none", and checkboxes hold the vibrate, SMS-forward-state
 * and ongoing flags. A further box shows whether ConfirmDialogHelper reports the service as
 * running. onCreate loads each control from KeyValueStore, and click handlers write each new value
 * back as "true" or "false". The ongoing toggle also sends a local broadcast after storing, and
 * the service box starts services directly, or stops them after a confirm dialog, then reloads
 * from the actual running state.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.ConfirmDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditNotifyActivity extends BaseSubActivity {
    /**
     * Assigned in setupNotifyMethod; the selection listener writes the store on every change.
     */
    Spinner methodSpinner;

    private void loadFgsConsentBox() {
        CheckBox fgsConsentBox = findViewById(R.id.checkboxFgsConsent);
        if (fgsConsentBox != null) {
            // The box reflects whether the service runs now, not a stored preference, which is why
            // it is re-read after every stop attempt.
            boolean running = ConfirmDialogHelper.isServiceRunning(this);
            fgsConsentBox.setChecked(running);
        }
    }

    private void setupNotifyMethod() {

        String methodValue = KeyValueStore.getInstance(this).getValue("notify_method");
        methodSpinner = findViewById(R.id.spinnerNotfiyMethod);
        // The list order fixes the mapping used in both directions below: 0 is notif, 1 is tan, 2
        // is none.
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.notify_by_notif));
        categories.add(getString(R.string.notify_by_tan));
        categories.add(getString(R.string.notify_never));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodSpinner.setAdapter(dataAdapter);

        // A missing key selects position 0, and an unrecognised value matches no branch and sets
        // no selection.
        if (methodValue == null) {
            methodSpinner.setSelection(0);
        } else {
            if (methodValue.equals("notif")) {
                methodSpinner.setSelection(0);
            }
            if (methodValue.equals("tan")) {
                methodSpinner.setSelection(1);
            }
            if (methodValue.equals("none")) {
                methodSpinner.setSelection(2);
            }
        }

        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The reverse of the load mapping, so a position read back always matches the
                // stored string.
                if (position == 2) {
                    KeyValueStore.getInstance(EditNotifyActivity.this).putValue("notify_method", "none");
                } else if (position == 0) {
                    KeyValueStore.getInstance(EditNotifyActivity.this).putValue("notify_method", "notif");
                } else if (position == 1) {
                    KeyValueStore.getInstance(EditNotifyActivity.this).putValue("notify_method", "tan");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void loadFwdStateBox() {
        CheckBox smsFwdstateBox;
        smsFwdstateBox = findViewById(R.id.checkboxSMSFwdState);
        if (smsFwdstateBox != null) {

            String fwdState = KeyValueStore.getInstance(getBaseContext()).getValue("NOTIFY_FWDSMS_STATE");

            // Only the exact lowercase "true" checks the box, and any other value, including null,
            // leaves it unchecked.
            if (fwdState != null && fwdState.equals("true")) {
                smsFwdstateBox.setChecked(true);
            } else {
                smsFwdstateBox.setChecked(false);
            }
        }
    }

    private void loadOngoingBox() {
        CheckBox ongoingBox = findViewById(R.id.checkboxFwdOngoing);
        if (ongoingBox != null) {
            String ongoingState = KeyValueStore.getInstance(getBaseContext()).getValue("FWDSMS_ONGOING_STATE");
            ongoingBox.setChecked(ongoingState != null && ongoingState.equals("true"));
        }
    }

    private void loadVibrateBox() {
        CheckBox vibrateBox;
        vibrateBox = findViewById(R.id.checkboxVibrate);

        if (vibrateBox != null) {

            String vibrateState = KeyValueStore.getInstance(getBaseContext()).getValue("notify_vibrate");
            if (vibrateState != null && vibrateState.equals("true")) {
                vibrateBox.setChecked(true);
            } else {
                vibrateBox.setChecked(false);
            }
        }
    }

    /**
     * The broadcast stays in this app through LocalBroadcastManager, and the extra uses the action
     * name as its key and carries the new flag. Exceptions are swallowed, so a broadcast failure
     * does not affect the value already stored.
     */
    private void broadcastOngoingState(boolean checked) {
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED");
            intent.putExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", checked);
            lbm.sendBroadcast(intent);
        } catch (Exception e) {
            // 忽略
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so every view the loaders look up exists when
        // they run.
        setContentView(R.layout.activity_edit_notif);
        super.onCreate(savedInstanceState);
        setupNotifyMethod();
        loadVibrateBox();
        loadFwdStateBox();
        loadOngoingBox();
        loadFgsConsentBox();
        setTitle(getString(R.string.notify_method));
    }

    public void onSwitchFgsConsent(View v) {
        CheckBox cb = (CheckBox) v;
        // Turning the box on calls stopService and then startCoreServices, in that order, and
        // reports success without re-reading the running state.
        if (cb.isChecked()) {
            ConfirmDialogHelper.stopService(this);
            ServiceHelper.startCoreServices(this);
            Toast.makeText(this, R.string.operation_success_take_effect_soon, Toast.LENGTH_SHORT).show();
        } else {
            // 关闭：弹确认框
            DialogUtils.showConfirmDialog(this,
                    R.string.cancel_confirm,
                    R.string.fgs_pause_confirm,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            // Index 0 confirms. On either answer loadFgsConsentBox resets the box
                            // from the real state, so cancelling turns it back on if the service
                            // still runs.
                            if (which == 0) {
                                // 确认 -> 停止服务
                                ConfirmDialogHelper.stopAllServices(EditNotifyActivity.this);
                                // 刷新开关显示
                                loadFgsConsentBox();
                                Toast.makeText(EditNotifyActivity.this, R.string.operation_success_take_effect_soon, Toast.LENGTH_SHORT).show();
                            } else {
                                // 取消 -> 刷新开关显示
                                loadFgsConsentBox();
                            }
                        }
                    });
        }
    }
    
    /**
     * Stored first and then broadcast, so receivers that read the store see the new value.
     * loadOngoingBox reads this key back with an exact "true" match.
     */
    public void onSwitchSMSFwdOngoingState(View v) {
        boolean bSet = ((CheckBox) v).isChecked();
        KeyValueStore.getInstance(getBaseContext())
                .putValue("FWDSMS_ONGOING_STATE", Boolean.toString(bSet));
        Toast.makeText(this, R.string.operation_success_take_effect_soon, Toast.LENGTH_SHORT).show();
        broadcastOngoingState(bSet);
    }


    /**
     * Unlike the ongoing toggle, this stores the flag and logs it but sends no broadcast.
     */
    public void onSwitchSMSFwdState(View v) {
        boolean bSet = ((CheckBox) v).isChecked();
        KeyValueStore.getInstance(getBaseContext())
                .putValue("NOTIFY_FWDSMS_STATE", Boolean.toString(bSet));
        Toast.makeText(this, R.string.operation_success_take_effect_soon, Toast.LENGTH_SHORT).show();
        StubLogger.logInfo("change_fwdsms_state" + bSet);
    }


    public void onSwitchVibrate(View v) {
        boolean bSet = ((CheckBox) v).isChecked();
        // Both branches store the new state's string form; the log call below reads it back from
        // the store.
        if (bSet) {
            KeyValueStore.getInstance(getBaseContext()).putValue("notify_vibrate", Boolean.toString(true));
        } else {
            KeyValueStore.getInstance(getBaseContext()).putValue("notify_vibrate", Boolean.toString(false));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("new_vibrate_value", "" + bSet);
        StubLogger.logInfoWithParams("change vibrate", params);

        Log.i("WoReply2", "set vibrate ok,now value=" + KeyValueStore.getInstance(getBaseContext()).getValue("notify_vibrate"));
    }

    @Override
    protected int getToolbarId() {
        return R.id.mytoolbar;
    }
}
