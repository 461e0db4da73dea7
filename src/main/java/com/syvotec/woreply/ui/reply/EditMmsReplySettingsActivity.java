/*
 * Shows one checkbox for the MMS auto-reply switch and keeps it in KeyValueStore under
 * "DB_MMS_REPLY_SWITCH" as the string "true" or "false".
 */
package com.syvotec.woreply.ui.reply;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;

public class EditMmsReplySettingsActivity extends BaseSubActivity {
    CheckBox replyCheckBox;

    private void initSwitch() {
        // The listener is attached before the stored state is applied, so restoring "checked"
        // fires it and writes back the same "true" it just read.
        replyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyValueStore.getInstance(EditMmsReplySettingsActivity.this).putValue("DB_MMS_REPLY_SWITCH", String.valueOf(isChecked));
            }
        });
        String v = KeyValueStore.getInstance(EditMmsReplySettingsActivity.this).getValue("DB_MMS_REPLY_SWITCH");
        // A missing, empty or non-"true" value means off; Boolean.parseBoolean ignores case.
        if (StringUtils.isNotEmpty(v) && Boolean.parseBoolean(v)) {
            replyCheckBox.setChecked(true);
        } else {
            replyCheckBox.setChecked(false);
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.layout_top_bar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_mms_reply);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.menu_setting_item_mms_reply));
        replyCheckBox = (CheckBox) findViewById(R.id.chk_reply_mms);
        initSwitch();
    }

}
