/*
 * Collects the user's first quick-reply settings, validates them and, after a confirm dialog,
 * creates the quick reply and moves to the main screen or back to the caller. initViews reads the
 * startFromInner extra, finds the checkboxes and sets channel-specific defaults. It also adds a
 * listener that disables the separate calls and SMS boxes while reply all is ticked.
 * onSaveQuickSettings re-reads the form, rejects a missing choice, empty content or bad addresses
 * with a toast, and hands the rest as a QuickSettings object to saveSettings. Skipping shows a
 * hint and navigates without saving.
 */
package com.syvotec.woreply.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirodor.base.BaseActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.QuickSettings;
import com.syvotec.woreply.utils.AnalyticsUtils;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.QuickReplySetup;

import rules.ReplyRuleHelper;

public class EditQuickSettingsActivity extends BaseActivity {

    /**
     * Set in initViews from the startFromInner extra; true makes navigateNext finish instead of
     * opening MainActivity.
     */
    private boolean startedFromInner;
    /**
     * Kept as fields because onSaveQuickSettings reads them directly, while the SMS box is looked
     * up again at save time.
     */
    private CheckBox replyCallsBox;
    private CheckBox replyAllBox;
    /**
     * Static, so the value from the latest onCreate is shared by every instance of this activity.
     */
    private static String[] replyOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_quick_settings);

        initViews();

        replyOptions = AppStateUtils.getPermissionsForChannel(this);

        setTitle(getString(R.string.title_quick_settings));
    }

    private void initViews() {
        startedFromInner = false;
        if (getIntent().getExtras() != null) {
            if (getIntent().getBooleanExtra("startFromInner", false)) {
                startedFromInner = true;
            }
        }

        replyAllBox = findViewById(R.id.replyall);
        replyCallsBox = findViewById(R.id.replycalls);
        final CheckBox replySmsesBox = findViewById(R.id.replysmses);
        RelativeLayout replyCallsLayout = findViewById(R.id.rl_replycallsbox);
        final RelativeLayout replaAllLayout = findViewById(R.id.ll_replysms);
        final RelativeLayout replyContentLayout = findViewById(R.id.ll_replycontent);
        RelativeLayout onlySilentOrViberationLayout = findViewById(R.id.ll_onlysilentorvibration);
        CheckBox enableRetryBox = findViewById(R.id.enableRetryinput);

        replyAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The two narrower boxes are only disabled and keep their checked state, so their
                // values still reach QuickSettings on save.
                replyCallsBox.setEnabled(!isChecked);
                replySmsesBox.setEnabled(!isChecked);

                // Only the calls/SMS choice is hidden: every choice needs the reply text that
                // save requires.
                replaAllLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        replyCallsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // On this channel the calls, reply-all and silent/vibration rows are hidden, so the user
        // cannot change those boxes.
        if (AppStateUtils.isProEnUltimateChannel(this)) {
            //只能回复短信，且必须选中
            replySmsesBox.setChecked(true);
            replyAllBox.setChecked(false);

            replyCallsLayout.setVisibility(View.GONE);
            replaAllLayout.setVisibility(View.GONE);
            onlySilentOrViberationLayout.setVisibility(View.GONE);
        } else {
            // If the box starts unchecked, setChecked(true) fires the listener above, which
            // disables the calls and SMS boxes and hides their row.
            replyAllBox.setChecked(true);
        }


    }

    @Override
    protected String[] getPermissions() {
        return null;
    }

    public void onSaveQuickSettings(View v) {
        // Stops before any validation when ReplyRuleHelper reports the limit has been passed.
        if (ReplyRuleHelper.refusedPastLimit(this)) {
            return;
        }

        CheckBox replySmsesBox = findViewById(R.id.replysmses);
        CheckBox onlyWhenSilentOrVibration = findViewById(R.id.onlysilentorvibration);

        EditText replyContentInput = findViewById(R.id.replycontentinput);
        EditText replyEmailInput = findViewById(R.id.replyemailinput);
        CheckBox replyToEmailBox = findViewById(R.id.replyemailboxinput);
        CheckBox enableRetryBox = findViewById(R.id.enableRetryinput);

        // Rejects the save only when reply all, calls and SMS are all unchecked.
        if (noneChecked(replyAllBox, replyCallsBox, replySmsesBox)) {
            Toast.makeText(this, R.string.quicksetting_mustselect, Toast.LENGTH_LONG).show();
            return;
        }
        // Whitespace-only content counts as empty.
        if (replyContentInput.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.quicksetting_pleaseinput_content, Toast.LENGTH_LONG).show();
            return;
        }

        if (replyEmailInput.getText().toString().trim().length() > 0) {
            String[] emails = replyEmailInput.getText().toString().trim().split("\\s+");
            if (emails != null && emails.length > 2) {
                Toast.makeText(this, R.string.notice_morethantwoemails, Toast.LENGTH_LONG).show();
                return;
            }
            // The first address that fails EmailHelper.isValidEmail stops the save.
            for (String email : emails) {
                if (!EmailHelper.isValidEmail(email)) {
                    Toast.makeText(this, R.string.notice_nonvaliademail, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        QuickSettings quickSettings = new QuickSettings();
        quickSettings.setReplyAll(replyAllBox.isChecked());
        quickSettings.setReplyCalls(replyCallsBox.isChecked());
        quickSettings.setReplySmses(replySmsesBox.isChecked());
        quickSettings.setReplyContent(replyContentInput.getText().toString().trim());
        quickSettings.setOnlyWhenSilentOrViberation(onlyWhenSilentOrVibration.isChecked());
        quickSettings.setReplyEmail(replyEmailInput.getText().toString().trim().replaceAll("\\s+", " "));
        quickSettings.setReplyToEmail(replyToEmailBox.isChecked());
        quickSettings.setEnableRetry(enableRetryBox.isChecked());

        saveSettingsAndContinue(quickSettings);
    }

    private void saveSettingsAndContinue(final QuickSettings quickSettings) {

        saveSettings(quickSettings);
    }

    private void saveSettings(final QuickSettings quickSettings) {
        // Nothing is created until the user confirms; the listener captures the QuickSettings
        // object and uses it only for index 0.
        DialogUtils.showConfirmDialog(this, getString(R.string.title_confirm), getString(R.string.qs_notice_create_quickreply), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int i) {
                if (i == 0) {
                    QuickReplySetup.createQuickReply(EditQuickSettingsActivity.this, quickSettings);
                    AnalyticsUtils.trackEvent(EditQuickSettingsActivity.this, "qsSaved");
                    navigateNext();
                }
            }
        });
    }

    private void navigateNext() {
        // Outside the inner flow this activity stays on the back stack beneath MainActivity; from
        // inside, finish returns to whichever screen opened it.
        if (!startedFromInner) {
            Intent intent = new Intent(EditQuickSettingsActivity.this, MainActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private boolean noneChecked(CheckBox replyAllBox, CheckBox replyCallsBox,
                                CheckBox replySmsesBox) {
        if (!(replyAllBox.isChecked()
                || replyCallsBox.isChecked() || replySmsesBox.isChecked())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves no settings; the user only sees the skip hint before moving on.
     */
    public void onSkipQuickSettings(View v) {
        Toast.makeText(this, R.string.quicksetting_skip_hint, Toast.LENGTH_LONG).show();
        navigateNext();
    }

}
