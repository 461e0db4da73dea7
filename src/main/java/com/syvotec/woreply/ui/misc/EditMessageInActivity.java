/*
 * Manages three stored toggles for incoming messages: delete forwarded SMS, mark it read, and
 * forward to the sent box. onCreate reads each key from KeyValueStore into its checkbox. The
 * delete and set-read boxes are saved by the onSwitchDeleteSMS and onSwitchSetRead click handlers.
 * The sent-box box saves through a change listener that is attached after its initial state is
 * set. Every change is stored as the text "true" or "false" and logged through StubLogger.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.StubLogger;

import java.util.HashMap;
import java.util.Map;

public class EditMessageInActivity extends BaseSubActivity {
    private void loadDeleteSmsSwitch() {
        CheckBox deleteSMSstateBox;
        deleteSMSstateBox = findViewById(R.id.deletesmsCheckbox);
        if (deleteSMSstateBox != null) {

            String deleteSms = KeyValueStore.getInstance(getBaseContext()).getValue("fwd_delete_sms");

            // Only the exact lowercase "true" checks the box; a missing key or any other text
            // leaves it unchecked.
            if (deleteSms != null && deleteSms.equals("true")) {
                deleteSMSstateBox.setChecked(true);
            } else {
                deleteSMSstateBox.setChecked(false);
            }
        }
    }

    private void setupSentboxSwitch() {
        CheckBox forwardToSentboxBox;
        forwardToSentboxBox = findViewById(R.id.toSentboxCheckbox);
        TextView desc = findViewById(R.id.text_forward_to_sentbox_desc);
        // The description resource is rendered as HTML, so any markup in it shows as formatting.
        desc.setText(Html.fromHtml(getString(R.string.forward_to_sentbox_desc)));

        String forwardToSentboxstate = KeyValueStore.getInstance(this).getValue("FWD_TO_SENTBOX");

        // Boolean.valueOf accepts "true" in any letter case, unlike the exact match used for the
        // other two keys.
        if (forwardToSentboxstate != null && Boolean.valueOf(forwardToSentboxstate)) {
            forwardToSentboxBox.setChecked(true);
        } else {
            forwardToSentboxBox.setChecked(false);
        }
        // Attached after setChecked, so loading the stored state does not fire it, re-store the
        // value or show the saved toast.
        forwardToSentboxBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                KeyValueStore.getInstance(EditMessageInActivity.this).putValue("FWD_TO_SENTBOX", String.valueOf(arg1));
                Toast.makeText(EditMessageInActivity.this, R.string.forward_to_sentbox_save_ok, Toast.LENGTH_LONG).show();

                StubLogger.logEvent(EditMessageInActivity.this, "set_fwd_to_sentbox_" + arg1);
            }
        });
    }



    private void loadSetReadSwitch() {
        CheckBox setReadStateBox;
        setReadStateBox = findViewById(R.id.checkboxSetRead);

        if (setReadStateBox != null) {

            String setRead = KeyValueStore.getInstance(getBaseContext()).getValue("fwd_set_read");

            if (setRead != null && setRead.equals("true")) {
                setReadStateBox.setChecked(true);
            } else {
                setReadStateBox.setChecked(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist when the superclass code
        // runs.
        setContentView(R.layout.activity_edit_message_in);
        super.onCreate(savedInstanceState);
        loadSetReadSwitch();
        loadDeleteSmsSwitch();
        setupSentboxSwitch();
        setTitle(getString(R.string.message_in));
    }


    /**
     * Receives the clicked CheckBox, whose isChecked already holds the new state; either branch
     * stores its string form.
     */
    public void onSwitchDeleteSMS(View v) {
        boolean bSet = ((CheckBox) v).isChecked();

        if (bSet) {

            KeyValueStore.getInstance(getBaseContext()).putValue(
                    "fwd_delete_sms", Boolean.toString(true));
        } else {

            KeyValueStore.getInstance(getBaseContext()).putValue(
                    "fwd_delete_sms", Boolean.toString(false));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("fwd_delete_sms", "" + bSet);
        StubLogger.logEventWithParams(v.getContext(), "fwd_delete_sms", params);
        // Reads the key back after the write, so the log shows what the store now returns.
        Log.i("WoReply2", "set fwd deletesms ok,now value=" + KeyValueStore.getInstance(getBaseContext())
                .getValue("fwd_delete_sms"));

    }

    /**
     * Same pattern as the delete handler: store the new state as "true" or "false", then log it
     * with the key as the parameter name.
     */
    public void onSwitchSetRead(View v) {
        boolean bSet = ((CheckBox) v).isChecked();

        if (bSet) {

            KeyValueStore.getInstance(getBaseContext()).putValue(
                    "fwd_set_read", Boolean.toString(true));
        } else {

            KeyValueStore.getInstance(getBaseContext()).putValue(
                    "fwd_set_read", Boolean.toString(false));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("fwd_set_read", "" + bSet);
        StubLogger.logEventWithParams(v.getContext(), "fwd_set_read", params);
        Log.i("WoReply2", "set fwd setread ok,now value=" + KeyValueStore.getInstance(getBaseContext())
                .getValue("fwd_set_read"));
    }

@Override
protected int getToolbarId() {
    return R.id.mytoolbar;
}
}
