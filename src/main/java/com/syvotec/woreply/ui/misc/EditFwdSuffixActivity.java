/*
 * Edits one text stored in KeyValueStore under "FWD_SUFFIX_CONTENT". onCreate loads any stored
 * value into the box, and the save handler refuses blank input, or else stores the trimmed text
 * and closes the screen.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;

public class EditFwdSuffixActivity extends BaseSubActivity {
    EditText contentEdit;

    /**
     * A missing or empty stored value leaves the box at its layout default.
     */
    private void loadSuffixContent() {
        String dbContent = KeyValueStore.getInstance(this).getValue(
                "FWD_SUFFIX_CONTENT");
        if (dbContent != null && dbContent.length() > 0) {
            contentEdit.setText(dbContent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_fwd_suffix);
        super.onCreate(savedInstanceState);
        contentEdit = findViewById(R.id.edit_text_content_fwd_suffix);
        loadSuffixContent();
        setTitle(getString(R.string.title_activity_edit_fwd_suffix));
    }

    public void onSaveFwdSuffixContent(View v) {
        if (contentEdit != null) {
            // A blank or whitespace-only entry shows a message and returns before finish, so the
            // screen stays open for correction.
            if (contentEdit.getText().toString().trim().length() == 0) {
                Toast.makeText(getBaseContext(),
                        getString(R.string.toast_can_not_save_empty_suffix), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            if (contentEdit.getText() != null
                    && contentEdit.getText().toString().trim().length() > 0) {
                // The trimmed text is what gets stored, so "  thanks " is saved as "thanks".
                String toAdd = contentEdit.getText().toString().trim();
                KeyValueStore.getInstance(this).putValue(
                        "FWD_SUFFIX_CONTENT", toAdd);
                Toast.makeText(getBaseContext(),
                        getString(R.string.toast_save_succeed),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(),
                        getString(R.string.toast_can_not_save_empty_suffix), Toast.LENGTH_LONG)
                        .show();
            }
            // The screen closes after a save; a blank entry has already returned and keeps it
            // open.
            finish();
        }

    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
