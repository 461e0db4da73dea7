/*
 * Settings screen for what forwarded messages contain: a signature switch, an include-owner
 * switch, long-message splitting, switching by content, and whether the source number and source
 * name are included. onCreate runs one init method per control; each reads the stored value, shows
 * it, and writes back on every change, so onSave only closes the screen. Values are kept as
 * strings in KeyValueStore, except include-owner, which goes through IncludeOwnerSettings. The two
 * spinners are linked: turning the source number off also turns the source name off.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.IncludeOwnerSettings;

import java.util.ArrayList;
import java.util.List;

public class EditFwdContentActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Kept as a field so the number spinner's listener can change the name spinner's selection.
     */
    Spinner sourceNameSpinner;
    Spinner sourceNumberSpinner;

    private void initSourceNameSpinner() {
        String containSourceName = KeyValueStore.getInstance(this).getValue("contain_source_name");
        sourceNameSpinner = (Spinner) findViewById(R.id.cbSourceNameSpinner);

        // Position 0 is On and position 1 is Off. Both the read below and the listener's write
        // depend on this order.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.onclick_on));
        list.add(getString(R.string.onclick_off));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        //Will be displayed when list appears
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceNameSpinner.setAdapter(dataAdapter);

        // Null and the not-contain tag both select position 1 ("Off"). Any other stored value
        // selects position 0 ("On").
        if (containSourceName == null)    // 默认不开启
            sourceNameSpinner.setSelection(1);
        else if (containSourceName.equals(ServerUrls.notContainSourceNameTag))
            sourceNameSpinner.setSelection(1);
        else
            sourceNameSpinner.setSelection(0);

        // A Spinner also calls onItemSelected once for its first selection after layout, so
        // opening the screen writes the shown choice back. For example, a missing key shows Off
        // and is then stored as the not-contain tag.
        sourceNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 ("On") stores the contain tag and position 1 ("Off") the not-contain
                // tag, as the read above shows them.
                if (position == 0) {
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_name", ServerUrls.containSourceNameTag);
                } else
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_name", ServerUrls.notContainSourceNameTag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initSourceNumberSpinner() {
        String containSourceNumber = KeyValueStore.getInstance(this).getValue("contain_source_number");
        sourceNumberSpinner = (Spinner) findViewById(R.id.cbSourceNumberSpinner);
        // Same On/Off order as the name spinner.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.onclick_on));
        list.add(getString(R.string.onclick_off));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        //Will be displayed when list appears
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceNumberSpinner.setAdapter(dataAdapter);

        // Same mapping as the name spinner, but the tags here come from PermissionConfig rather
        // than ServerUrls.
        if (containSourceNumber == null)    // 默认不开启
            sourceNumberSpinner.setSelection(1);
        else if (containSourceNumber.equals(PermissionConfig.notContainSourceNumberTag))
            sourceNumberSpinner.setSelection(1);
        else
            sourceNumberSpinner.setSelection(0);

        sourceNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0 counts as Off.
                if (position != 0) {
                    // 关闭时默认也关闭来源名称
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_number", PermissionConfig.notContainSourceNumberTag);
                    // The name spinner's on-screen selection is changed along with the stored
                    // value.
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_name", ServerUrls.notContainSourceNameTag);
                    // This uses the name spinner field, which is set because onCreate runs
                    // initSourceNameSpinner before the first layout. Since the first selection is
                    // also reported, a stored Off for the number turns the name Off as the screen
                    // opens, whatever the name value was.
                    sourceNameSpinner.setSelection(1);
                }else
                    KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("contain_source_number", PermissionConfig.containSourceNumberTag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Held as fields; each is looked up in its init method during onCreate.
     */
    CheckBox signatureCheckBox;
    CheckBox fwdCheckBox;
    CheckBox splitLongSmsCheckBox;
    CheckBox contentSwitchCheckBox;


    // 初始化自动添加签名
    private void initSignatureSwitch() {
        signatureCheckBox = (CheckBox) findViewById(R.id.cbaddSignature);
        String switchVal = KeyValueStore.getInstance(this).getValue("FWD_SIGNATURE_SWITCH");
        if (signatureCheckBox != null) {
            if (switchVal == null || !Boolean.parseBoolean(switchVal)) {
                signatureCheckBox.setChecked(false);
            } else {
                signatureCheckBox.setChecked(true);
            }
        }
        // The listener is attached after the stored state is applied, so opening the screen does
        // not launch EditFwdSuffixActivity; only a later check by the user does.
        signatureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is stored before the editor opens. Unchecking only stores "false".
                KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("FWD_SIGNATURE_SWITCH", String.valueOf(isChecked));
                // 开启时，开启修改转发内容的弹出框
                if (isChecked) {
                    Intent intent = new Intent(EditFwdContentActivity.this, EditFwdSuffixActivity.class);
                    startActivity(intent);
                }
            }
        });

        RelativeLayout addSignatureRLayout = (RelativeLayout) findViewById(R.id.rlAddSignature);
        if (addSignatureRLayout != null) {
            // Tapping the row opens the signature editor whether or not the switch is on.
            addSignatureRLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(EditFwdContentActivity.this, EditFwdSuffixActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void initFwdCheckBox() {
        fwdCheckBox = (CheckBox) findViewById(R.id.cbFwdWebServer);
        // Unlike the other controls, this one reads and writes through IncludeOwnerSettings rather
        // than a KeyValueStore key.
        boolean isIncludeOwner = IncludeOwnerSettings.isIncludeOwner(this);
        fwdCheckBox.setChecked(isIncludeOwner);
        fwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                IncludeOwnerSettings.setIncludeOwner(EditFwdContentActivity.this, isChecked);
            }
        });
    }

    // 初始化内容切卡
    private void initContentSwitch() {
        contentSwitchCheckBox = (CheckBox) findViewById(R.id.cbFwdByContent);
        String switchVal = KeyValueStore.getInstance(this).getValue("FWDSTATE_BY_CONTENT_SWITCH");
        // Only text that parseBoolean reads as true checks the box. A missing or other value
        // leaves it unchecked.
        if (switchVal != null && Boolean.parseBoolean(switchVal)) {
            contentSwitchCheckBox.setChecked(true);
        } else {
            contentSwitchCheckBox.setChecked(false);
        }
        // Attached after setChecked, so the restored state is not written back on open.
        contentSwitchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("FWDSTATE_BY_CONTENT_SWITCH", String.valueOf(isChecked));
            }
        });
    }

    // 初始化长短信设置框
    private void initSplitLongSms() {
        String splitLongSms = KeyValueStore.getInstance(this).getValue("split_long_sms");
        // The lookup is skipped when the field is already set.
        if (splitLongSmsCheckBox == null)
            splitLongSmsCheckBox = (CheckBox) findViewById(R.id.cbSplitLongSms);
        if (splitLongSmsCheckBox != null) {
            // Here the listener is attached before the stored state is applied. If the box starts
            // unchecked, setChecked(true) below runs the listener, which rewrites "true" and logs
            // split_long_sms_on.
            splitLongSmsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("split_long_sms", "true");
                        StubLogger.logInfo("split_long_sms_on");
                    } else {
                        KeyValueStore.getInstance(EditFwdContentActivity.this).putValue("split_long_sms", "false");
                        StubLogger.logInfo("split_long_sms_off");
                    }
                }
            });
        }
        try {
            // Only a stored value that parseBoolean reads as true changes the box. A missing,
            // empty or "false" value leaves the layout's initial state.
            if (splitLongSms != null && splitLongSms.length() > 0) {
                if (Boolean.parseBoolean(splitLongSms)) {
                    if (splitLongSmsCheckBox != null)
                        splitLongSmsCheckBox.setChecked(true);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fwd_content_settings);
        super.onCreate(savedInstanceState);

        initSignatureSwitch();
        initFwdCheckBox();
        initSplitLongSms();
        initContentSwitch();
        // The number spinner's listener touches sourceNameSpinner, and that field is assigned on
        // the next line. No selection callback runs before onCreate returns, so both fields exist
        // by then.
        initSourceNumberSpinner();
        initSourceNameSpinner();

        setTitle(getString(R.string.menu_fwd_content_settings));
    }

    /**
     * Every choice on this screen is stored as soon as it changes, so Save only closes it.
     */
    public void onSave(View view) {
        finish();
    }

}
