/*
 * Edits how many days of forward log to keep. The number is stored as text under "retaindays" in
 * KeyValueStore and shown in both a label and an edit box. A second button applies it at once by
 * asking ForwardLogDao to delete entries older than that many days.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ForwardLogDao;

public class EditHistoryActivity extends BaseSubActivity {
    TextView daysLabel;
    EditText daysEdit;
    /**
     * A missing or blank stored value leaves both views at their layout defaults.
     */
    private void loadRetainDays() {
        String dbValue = KeyValueStore.getInstance(this).getValue(
                "retaindays");
        if (dbValue != null) {
            if (dbValue.trim().length() <= 0) {
                return;
            }
            try {
                daysLabel.setText(dbValue.trim());
                daysEdit.setText(dbValue.trim());
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_history);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_activity_edit_hintory));
        daysLabel = findViewById(R.id.edit_tv_retain_days);
        daysEdit = findViewById(R.id.edit_retain_days);
        loadRetainDays();
    }

    /**
     * Only a whole number above 0 is stored. For example, " 14 " is saved as "14" and shown in the
     * label, 0 or -3 are ignored without a message, and "abc" shows the failure toast.
     */
    public void onSetRetainDays(View v) {
        String daysText = daysEdit.getText().toString();
        if (daysText.trim().length() > 0) {
            String daysNew = daysText.trim();
            try {
                int days = Integer.parseInt(daysNew);
                if (days > 0) {
                    KeyValueStore.getInstance(this).putValue(
                            "retaindays", "" + days);
                    Toast.makeText(this, R.string.toast_modify_succeed,
                            Toast.LENGTH_LONG).show();
                    daysLabel.setText("" + days);
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.toast_modify_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the stored value, not the edit box, so unsaved input has no effect; a stored value
     * that does not parse is ignored.
     */
    public void onTestRetainDays(View v) {
        String dbValue = KeyValueStore.getInstance(this).getValue(
                "retaindays");
        if (dbValue != null && dbValue.trim().length() > 0) {
            try {
                int days = Integer.parseInt(dbValue);
                ForwardLogDao.getInstance(getBaseContext())
                        .deleteOlderThanDays(days);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
