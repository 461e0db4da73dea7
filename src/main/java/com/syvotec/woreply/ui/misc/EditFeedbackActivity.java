/*
 * Lets the user type feedback and stores it locally in KeyValueStore under "feedback", setting
 * "sent_feedback" when the text is accepted. onCreate looks up the text box, and onSaveFeedback,
 * the Save handler, reads it.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;

public class EditFeedbackActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    EditText feedbackInput;

    /**
     * Writes one value. A later save overwrites the earlier feedback under the same key.
     */
    private void saveSetting(String key, String value) {
        KeyValueStore.getInstance(getBaseContext()).putValue(key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_feedback);
        super.onCreate(savedInstanceState);
        feedbackInput = (EditText) findViewById(R.id.etFeedbackSendInput);
        setTitle(getString(R.string.feedback));
    }

    public void onSaveFeedback(View view) {
        // Empty or whitespace-only input returns at once, with no toast, and the screen stays
        // open.
        if (feedbackInput == null || feedbackInput.getText().toString().trim().length() == 0) {
            return;
        }
        // Only trimmed text longer than six characters is stored. "great" (5 characters) shows the
        // discard toast, while "thanks!" (7) is saved; either way the screen then closes.
        if (feedbackInput.getText() != null && feedbackInput.getText().toString().trim().length() > 6) {
            saveSetting("feedback", feedbackInput.getText().toString().trim());
            // 标识已发送反馈
            KeyValueStore.getInstance(EditFeedbackActivity.this).putValue("sent_feedback", "true");
            Toast.makeText(getBaseContext(), getString(R.string.thanks4feedback3), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.discard_feedback), Toast.LENGTH_LONG).show();
        }
        finish();
    }

}
