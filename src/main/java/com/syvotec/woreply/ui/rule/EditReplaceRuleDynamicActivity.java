/*
 * Edits a dynamic replacement rule, made of a pattern with one "(dynamic_content)" placeholder and
 * a replacement text, and lets the user try it on sample text before saving. readInputs copies the
 * three trimmed inputs into fields, and validateInputs checks them. testReplace turns the pattern
 * into a regex with RegexPatternUtils, matches it against the whole sample and shows the replaced
 * result. The rule is loaded from and returned as Gson JSON under the same
 * "replaceRuleDynamicJsonString" extra. Each button handler calls readInputs first, since
 * validation and testing read only the fields.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.ReplaceDynamicRule;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.utils.RegexPatternUtils;

import com.brirodor.base.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑替换数据
 */
public class EditReplaceRuleDynamicActivity extends BaseSubActivity {

    // placeholder that marks the dynamic part of a pattern
    private static final String REPLACE_KEY_DYNAMIC_CONTENT = "(dynamic_content)";

    /**
     * A single shared Gson instance both reads and writes the rule JSON.
     */
    private static Gson gson = new Gson();

    private EditText patternInput;
    private EditText replaceInput;
    private EditText testInput;
    /**
     * Filled only by readInputs; validateInputs and testReplace read these fields, not the views.
     */
    private String pattern, replacement, testContent;

    private TextView resultView;

    private void initData() {
        findViews();
        loadRule();
    }

    /**
     * A missing extra, or one that parses to null, leaves both inputs empty.
     */
    private void loadRule() {
        if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().size() > 0)) {
            String replaceRuleDynamicJsonString = getIntent().getStringExtra("replaceRuleDynamicJsonString");
            ReplaceDynamicRule rule = gson.fromJson(replaceRuleDynamicJsonString, ReplaceDynamicRule.class);
            if (rule != null) {
                patternInput.setText(rule.getFromPattern());
                replaceInput.setText(rule.getTo());
            }
        }
    }

    private void findViews() {
        patternInput = (EditText) findViewById(R.id.etInputPattern);
        replaceInput = (EditText) findViewById(R.id.etInputReplace);
        testInput = (EditText) findViewById(R.id.etInputTestContent);
        resultView = (TextView) findViewById(R.id.tvResult);
    }

    private void readInputs() {
        pattern = patternInput.getText().toString().trim();
        replacement = replaceInput.getText().toString().trim();
        testContent = testInput.getText().toString().trim();
    }

    /**
     * Pattern and replacement must be non-blank, and so must the sample when checkTestContent is
     * set. The placeholder must occur exactly once: in "a(dynamic_content)b(dynamic_content)" the
     * first and last index differ, so the check fails. A pattern that is only the placeholder is
     * refused with its own message.
     */
    private boolean validateInputs(boolean checkTestContent) {
        if (StringUtils.isBlank(pattern) || StringUtils.isBlank(replacement)) {
            return false;
        }
        if (checkTestContent) {
            if (StringUtils.isBlank(testContent)) {
                return false;
            }
        }
        int firstDynamicKeyIndex = pattern.indexOf(REPLACE_KEY_DYNAMIC_CONTENT);
        int lastDynamicKeyIndex = pattern.lastIndexOf(REPLACE_KEY_DYNAMIC_CONTENT);
        if (firstDynamicKeyIndex == -1 || lastDynamicKeyIndex != firstDynamicKeyIndex) {
            Toast.makeText(this, R.string.dynamic_rule_invalid_dynamic_key, Toast.LENGTH_LONG).show();
            return false;
        }
        if (pattern.equals(REPLACE_KEY_DYNAMIC_CONTENT)) {
            Toast.makeText(this, R.string.dynamic_rule_dynamic_key_good_job, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void testReplace() {
        // Clears the old result first, so a failed test leaves no stale text.
        resultView.setText("");
        final String reg = RegexPatternUtils.buildWildcardRegex(REPLACE_KEY_DYNAMIC_CONTENT, pattern);
        // A blank regex from buildWildcardRegex is treated as an invalid pattern.
        if (StringUtils.isBlank(reg)) {
            Toast.makeText(this, R.string.dynamic_rule_pattern_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        Pattern compiledPattern = Pattern.compile(reg);
        Matcher matcher = compiledPattern.matcher(testContent);
        // matches() requires the whole sample to match, not just part of it; this same matcher is
        // then passed to replaceGroup.
        if (!matcher.matches()) {
            Toast.makeText(this, R.string.dynamic_rule_test_not_match, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, R.string.dynamic_rule_test_pattern_ok, Toast.LENGTH_SHORT).show();
        String replaced = RegexPatternUtils.replaceGroup(matcher, testContent, replacement);
        // A blank replacement result is reported as a failure.
        if (StringUtils.isNotBlank(replaced)) {
            resultView.setText("replace success:" + replaced);
        } else {
            resultView.setText("replace failed,check your pattern or test content");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rule_edit_replace_rule_dynamic);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.rule_edit_replace_rules_dynamic));

        initData();
    }

    public void onClickInputDynamicKey(View view) {
        // Selection ends are -1 when the field has no selection, so they are clamped to 0. Min and
        // max handle a backwards selection, so start 5 and end 2 replaces characters 2 to 5 with
        // the placeholder.
        int selectionStart = Math.max(patternInput.getSelectionStart(), 0);
        int selectionEnd = Math.max(patternInput.getSelectionEnd(), 0);
        patternInput.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd),
            REPLACE_KEY_DYNAMIC_CONTENT, 0, REPLACE_KEY_DYNAMIC_CONTENT.length());
    }

    public void onTest(View view) {
        readInputs();
        // validateInputs may already have shown a specific message; this generic one follows it.
        if (!validateInputs(true)) {
            Toast.makeText(this, R.string.dynamic_rule_invalid_rule, Toast.LENGTH_LONG).show();
            return;
        }
        testReplace();
    }

    public void onShowHelp(View view) {
        String title = this.getString(R.string.dynamic_rule_help_title);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.dynamic_rule_help_content);
        startActivity(intent);
    }

    public void onSave(View view) {
        readInputs();
        // Saving skips the sample check, so a rule can be saved without being tested.
        if (!validateInputs(false)) {
            Toast.makeText(this, R.string.dynamic_rule_invalid_rule, Toast.LENGTH_SHORT).show();
            return;
        }
        ReplaceDynamicRule rule = new ReplaceDynamicRule();
        rule.setFromPattern(pattern);
        rule.setTo(replacement);
        Intent intent = new Intent();
        intent.putExtra("replaceRuleDynamicJsonString", gson.toJson(rule));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
