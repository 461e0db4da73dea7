/*
 * Lets the user edit a regular expression that pulls content out of SMS text, then hands the
 * expression back to the calling screen. An incoming "regex_pattern" extra fills the input. A text
 * watcher turns the input red or black according to RegexUtils.isValidPattern, and four template
 * buttons fill it from PresetRules. The test dialog runs RegexUtils.extract on sample text and
 * writes the outcome into resultText and warningText on the main layout. Saving validates a
 * non-blank pattern and returns it under the same "regex_pattern" key with RESULT_OK, while the
 * home button finishes without setting a result.
 */
package com.syvotec.woreply.ui.reply;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.PresetRules;
import com.syvotec.woreply.utils.RegexUtils;

import com.brirodor.base.utils.StringUtils;

public class RegexExtractActivity extends BaseSubActivity {

    private EditText regexInput;
    private Button templateButton1, templateButton2, templateButton3, templateButton4;
    private Button testButton, aiHelpButton, docsButton;
    /**
     * warningText is shown only after a successful test with more than one match; resultText
     * becomes visible on the first test and keeps the last outcome.
     */
    private TextView warningText, resultText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regex_extract);
        super.onCreate(savedInstanceState);

        bindViews();

        Intent intent = getIntent();
        // This is the same key saveRegex writes, so a caller can pass the current pattern in and
        // read the edited one back. A missing or empty extra leaves the input as the layout
        // defines it.
        String existingPattern = intent.getStringExtra("regex_pattern");
        if (existingPattern != null && !existingPattern.isEmpty()) {
            regexInput.setText(existingPattern);
        }

        setTitle("设置内容提取");
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_regex_extract, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Save validates the pattern and returns it; home finishes without calling setResult, so
        // the caller gets the default canceled result.
        if (itemId == R.id.action_save) {
            saveRegex();
            return true;
        }
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        regexInput = (EditText) findViewById(R.id.regex_input);
        templateButton1 = (Button) findViewById(R.id.template_btn_1);
        templateButton2 = (Button) findViewById(R.id.template_btn_2);
        templateButton3 = (Button) findViewById(R.id.template_btn_3);
        templateButton4 = (Button) findViewById(R.id.template_btn_4);
        testButton = (Button) findViewById(R.id.test_button);
        aiHelpButton = (Button) findViewById(R.id.ai_help_button);
        docsButton = (Button) findViewById(R.id.docs_button);
        warningText = (TextView) findViewById(R.id.warning_text);
        resultText = (TextView) findViewById(R.id.result_text);

        bindTemplateButtons();

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testRegexExtract();
            }
        });

        aiHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAiPromptDialog();
            }
        });

        docsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocs();
            }
        });

        regexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pattern = s.toString();
                // Blank text skips the check, so the color from the last non-blank text stays;
                // deleting an invalid pattern entirely leaves the field red until something valid
                // is typed.
                if (StringUtils.isBlank(pattern)) {
                    return;
                }
                // This checks the text as typed, untrimmed, while testRegexExtract and saveRegex
                // trim it first.
                if (!RegexUtils.isValidPattern(pattern)) {
                    regexInput.setTextColor(Color.RED);
                } else {
                    regexInput.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindTemplateButtons() {
        View.OnClickListener templateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 0, so a view whose id matches none of the four buttons falls back to
                // the first preset.
                int ruleIndex = 0;
                int viewId = v.getId();

                if (viewId == R.id.template_btn_1) {
                    ruleIndex = 0;
                } else if (v.getId() == R.id.template_btn_2) {
                    ruleIndex = 1;
                } else if (v.getId() == R.id.template_btn_3) {
                    ruleIndex = 2;
                } else if (v.getId() == R.id.template_btn_4) {
                    ruleIndex = 3;
                }

                PresetRules.RuleItem rule = PresetRules.getRule(ruleIndex);
                // A null rule, for an index PresetRules does not provide, leaves the input
                // unchanged and shows no toast.
                if (rule != null) {
                    // Setting the text fires the watcher, so a preset is colored the same way as
                    // typed input.
                    regexInput.setText(rule.pattern);
                    Toast.makeText(RegexExtractActivity.this,
                            "已填入模板：" + rule.name + "\n" + rule.description,
                            Toast.LENGTH_LONG).show();
                }
            }
        };

        templateButton1.setOnClickListener(templateClickListener);
        templateButton2.setOnClickListener(templateClickListener);
        templateButton3.setOnClickListener(templateClickListener);
        templateButton4.setOnClickListener(templateClickListener);
    }

    private void showAiPromptDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_ai_prompt, null);

        TextView promptText = (TextView) dialogView.findViewById(R.id.ai_prompt_text);
        Button copyBtn = (Button) dialogView.findViewById(R.id.copy_prompt_btn);
        Button emailBtn = (Button) dialogView.findViewById(R.id.email_prompt_btn);

        // The bracketed placeholders are for the user to fill in before pasting into an AI chat;
        // the quadruple backslash in source displays as two backslashes, the escaped form a Java
        // string literal needs.
        String prompt = "我需要在Android应用中使用正则表达式从短信中提取特定内容。\n\n" +
                "请帮我写一个正则表达式，满足以下要求：\n\n" +
                "1. 提取规则：[请描述你要提取什么内容，例如：提取6位数字验证码]\n" +
                "2. 示例短信：[请提供几条真实的短信样例]\n" +
                "3. 提取说明：[例如：只需要提取验证码部分]\n\n" +
                "请直接给出Java正则表达式字符串格式（注意转义反斜杠，如\\\\d表示数字），" +
                "不用匹配所有短信内容，只要匹配要提取的内容就行\n\n";

        promptText.setText(prompt);

        // The positive button has no listener, so it only dismisses the dialog; the copy and email
        // buttons sit inside the custom view and leave the dialog open.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("🤖 使用AI帮你写正则表达式")
                .setView(dialogView)
                .setPositiveButton("知道了", null)
                .create();

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip =
                        android.content.ClipData.newPlainText("AI提示词", prompt);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(RegexExtractActivity.this, "✅ 已复制提示词，可以粘贴到AI对话框了", Toast.LENGTH_SHORT).show();
            }
        });

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "求助：正则表达式提取功能");
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "你好，我在使用正则表达式提取功能时遇到了困难，希望能得到帮助。\n\n" +
                                "我想要提取的内容：[请描述]\n\n" +
                                "短信样例：[请提供]\n\n" +
                                "谢谢！");

                // If no activity can take the chooser intent, startActivity throws
                // ActivityNotFoundException, and this turns it into a toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(emailIntent, "发送邮件"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(RegexExtractActivity.this, "未找到邮件客户端", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    private void testRegexExtract() {
        // The trimmed pattern is what gets tested, which matches what saveRegex stores.
        String pattern = regexInput.getText().toString().trim();

        // Both checks return before the dialog is built, so a blank or invalid pattern never
        // reaches RegexUtils.extract.
        if (StringUtils.isBlank(pattern)) {
            Toast.makeText(this, "请先输入正则表达式", Toast.LENGTH_SHORT).show();
            regexInput.requestFocus();
            return;
        }

        if (!RegexUtils.isValidPattern(pattern)) {
            Toast.makeText(this, "正则表达式语法错误，请检查", Toast.LENGTH_SHORT).show();
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_regex_test, null);
        final EditText testInput = (EditText) dialogView.findViewById(R.id.test_sms_input);

        // An AlertDialog closes once its positive listener returns, so even the blank-input branch
        // below dismisses the dialog and the user must reopen it.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("🧪 测试正则提取")
                .setView(dialogView)
                .setPositiveButton("测试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String smsBody = testInput.getText().toString();

                        if (StringUtils.isBlank(smsBody)) {
                            Toast.makeText(RegexExtractActivity.this, "请输入测试短信内容", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // pattern is the local captured when the dialog was built, so the test
                        // uses the text as it was when the dialog opened.
                        RegexUtils.RegexResult result = RegexUtils.extract(pattern, smsBody);
                        resultText.setVisibility(View.VISIBLE);

                        // An empty match counts the same as no match, and any earlier multi-match
                        // warning is hidden so it does not outlive its result.
                        if (result.value == null || result.value.isEmpty()) {
                            resultText.setText("❌ 未匹配到内容，请检查正则表达式");
                            resultText.setBackgroundColor(0xFFFFEBEE);
                            resultText.setTextColor(0xFFC62828);
                            warningText.setVisibility(View.GONE);
                            return;
                        }

                        resultText.setText("✅ 提取成功: " + result.value);
                        resultText.setBackgroundColor(0xFFE8F5E9);
                        resultText.setTextColor(0xFF2E7D32);

                        // The match count is shown only when more than one match is found.
                        if (result.found && result.matchCount > 1) {
                            // For example, a matchCount of 3 shows a warning naming 3 results and
                            // suggesting a tighter pattern.
                            warningText.setText("⚠️ 匹配到" + result.matchCount + "个结果，建议优化正则");
                            warningText.setVisibility(View.VISIBLE);
                        } else {
                            warningText.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();

        dialog.show();
    }

    private void saveRegex() {
        String pattern = regexInput.getText().toString().trim();

        // A blank pattern skips validation and is returned as-is, so an input of only spaces saves
        // an empty string.
        if (!StringUtils.isBlank(pattern)) {
            if (!RegexUtils.isValidPattern(pattern)) {
                Toast.makeText(this, "正则表达式语法错误，请检查", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent result = new Intent();
        result.putExtra("regex_pattern", pattern);
        setResult(RESULT_OK, result);
        finish();
    }

    private void openDocs() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/docs/ar/regexent/"));
        // Any exception from startActivity, not only a missing browser, ends in the same toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
