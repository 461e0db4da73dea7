/*
 * Edits a custom SMS template and returns it to the caller as JSON. The template arrives and
 * leaves in the "ruleCustomTemplateString" extra as a serialized CustomTemplateRule. Buttons
 * insert the placeholders {contactName}, {SMSContent}, {phoneNumber} and {recvDateTime} at the
 * cursor. Both test and save run validateTemplate first, which rejects a blank template or one
 * without {SMSContent}. Testing formats a fixed sample message with SmsTemplateFormatter and shows
 * the output.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.utils.SmsTemplateFormatter;
import com.brirodor.base.utils.StringUtils;

public class EditCustomTemplateActivity extends BaseSubActivity {

    /**
     * One shared Gson reads and writes the template JSON.
     */
    private static Gson gson = new Gson();
    @BindView(R.id.etCustomTemplate)
    EditText etCustomTemplate;
    @BindView(R.id.tvTestResult)
    TextView tvTestResult;

    private void testTemplate() {
        // A rule holding only the trimmed template is enough for the formatter.
        CustomTemplateRule customTemplateRule = new CustomTemplateRule();
        customTemplateRule.setTemplate(etCustomTemplate.getText().toString().trim());

        // format a fixed sample message with the entered template
        String SMSContent = SmsTemplateFormatter.formatSms(this, new ISMS() {
            @Override
            public String getToAddress() {
                return null;
            }

            @Override
            public String getMessageId() {
                return null;
            }

            @Override
            public String getFromAddress() {
                // Sample sender "12345678", body "test content" and the current time fill the
                // placeholders in the preview.
                return "12345678";
            }

            @Override
            public long getOccurTime() {
                return System.currentTimeMillis();
            }

            @Override
            public String getBody() {
                return "test content";
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public int getThreadId() {
                return 0;
            }
        }, customTemplateRule);

        tvTestResult.setText(SMSContent);
        Toast.makeText(this, R.string.template_test_success, Toast.LENGTH_SHORT).show();
    }

    private void loadRule() {
        loadRuleFromIntent();
    }

    private void loadRuleFromIntent() {
        // With no extras the field stays empty for a new template.
        if (getIntent() == null || getIntent().getExtras() == null
                || getIntent().getExtras().size() <= 0) {
            // do nothing
        } else {
            String customTemplateJson = getIntent().getStringExtra("ruleCustomTemplateString");
            CustomTemplateRule customTemplateRule = gson.fromJson(customTemplateJson,
                    CustomTemplateRule.class);
            // A null parse result, for example from a missing extra, leaves the field unchanged.
            if (customTemplateRule == null) {
                return;
            }
            etCustomTemplate.setText(customTemplateRule.getTemplate());
        }
    }

    private boolean validateTemplate() {
        String template = etCustomTemplate.getText().toString().trim();

        // A blank template fails without its own toast; callers show template_phrase_error.
        if (StringUtils.isBlank(template)) {
            return false;
        }

        // A template without {SMSContent} shows its own toast and fails, so the caller's error
        // toast follows it.
        if (template.indexOf("{SMSContent}") == -1) {
            Toast.makeText(this, R.string.template_must_contains_smscontent, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public void onClickInputKeyContactName(View view) {
        // A negative cursor position is clamped to 0, so the placeholder then goes at the start.
        int selectionStart = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int selectionEnd = Math.max(etCustomTemplate.getSelectionEnd(), 0);

        // The selection may run backwards; ordering the ends replaces the selected text, e.g.
        // start 5 and end 2 replace range 2 to 5.
        int minSec = Math.min(selectionStart, selectionEnd);
        int maxSec = Math.max(selectionStart, selectionEnd);
        etCustomTemplate.getText().replace(minSec, maxSec, "{contactName}", 0, "{contactName}".length());
    }

    /**
     * Same cursor handling as onClickInputKeyContactName, inserting {SMSContent}.
     */
    public void onClickInputKeyContent(View view) {
        int selectionStart = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int selectionEnd = Math.max(etCustomTemplate.getSelectionEnd(), 0);

        int minSec = Math.min(selectionStart, selectionEnd);
        int maxSec = Math.max(selectionStart, selectionEnd);
        etCustomTemplate.getText().replace(minSec, maxSec, "{SMSContent}", 0, "{SMSContent}".length());
    }

    /**
     * Same cursor handling, inserting {phoneNumber}.
     */
    public void onClickInputKeyPhoneNumber(View view) {
        int selectionStart = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int selectionEnd = Math.max(etCustomTemplate.getSelectionEnd(), 0);

        int minSec = Math.min(selectionStart, selectionEnd);
        int maxSec = Math.max(selectionStart, selectionEnd);
        etCustomTemplate.getText().replace(minSec, maxSec, "{phoneNumber}", 0, "{phoneNumber}".length());
    }

    /**
     * Same cursor handling, inserting {recvDateTime}.
     */
    public void onClickInputKeyRecvDateTime(View view) {
        int selectionStart = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int selectionEnd = Math.max(etCustomTemplate.getSelectionEnd(), 0);

        int minSec = Math.min(selectionStart, selectionEnd);
        int maxSec = Math.max(selectionStart, selectionEnd);
        etCustomTemplate.getText().replace(minSec, maxSec, "{recvDateTime}", 0, "{recvDateTime}".length());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_template);

        // Binding runs after setContentView, since the bound views must already be inflated.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.custom_template));

        loadRule();

    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Returns only the trimmed template text, under the same key it was loaded from, then finishes
     * with RESULT_OK.
     */
    public void onSave(View view) {
        if (!validateTemplate()) {
            Toast.makeText(this, R.string.template_phrase_error, Toast.LENGTH_SHORT).show();
            return;
        }

        CustomTemplateRule customTemplateRule = new CustomTemplateRule();
        customTemplateRule.setTemplate(etCustomTemplate.getText().toString().trim());

        Intent data = new Intent();

        data.putExtra("ruleCustomTemplateString",
                gson.toJson(customTemplateRule));

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The help screen receives a title string and the resource id of its body text.
     */
    public void onShowHelp(View view) {

        String helpTitle = getString(R.string.help_title_site_template);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", helpTitle);
        intent.putExtra("helpContentResId", R.string.help_content_site_template);

        startActivity(intent);
    }

    public void onTestCustomTemplate(View view) {
        if (!validateTemplate()) {
            Toast.makeText(this, R.string.template_phrase_error, Toast.LENGTH_LONG).show();
            return;
        }
        testTemplate();
    }
}
