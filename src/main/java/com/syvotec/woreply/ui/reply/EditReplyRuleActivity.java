/*
 * Edits one auto-reply rule. onCreate reads the rule type and an optional rule id from the
 * launching intent, registers the checkbox listeners that show, hide or enable option sections,
 * and, when the id matches a stored rule, copies that rule's fields into the views. Pickers for
 * numbers, contact groups, time ranges, SIM cards, templates and a regex pattern are started for a
 * result and write back into views or into the fields timeRangeJson, selectedIds and regexPattern.
 * onSaveReplyRule applies licence and channel gates, validates every section, builds a fresh
 * ReplyRule from the views and those fields, checks SMS permissions, then adds or updates it in
 * ReplyRuleStore. Listeners are registered before loading, so loaded checkbox states also drive
 * section visibility.
 */
package com.syvotec.woreply.ui.reply;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.ui.ChooseContactsGroupActivity;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.ReplyTimeRange;
import com.syvotec.woreply.ui.guide.NewGuideActivity;
import com.syvotec.woreply.ui.rule.EditNumbersActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.utils.AnalyticsUtils;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.JsonUtils;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.QrCodeDialogUtils;
import com.syvotec.woreply.utils.SimCardHelper;
import com.syvotec.woreply.utils.TaskRunner;
import com.brirodor.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Form for one reply rule. The views live in viewHolder. A few values that have no visible field
 * of their own (time ranges, group ids, regex pattern) are kept in instance fields between picker
 * results and the save.
 */
public class EditReplyRuleActivity extends BaseSubActivity {
    /**
     * One store instance shared by every instance of this activity. It is used to look up the rule
     * on open and to count, add or update rules on save.
     */
    private static ReplyRuleStore ruleStore = new ReplyRuleStore();
    private static Gson gson = new Gson();
    /**
     * Bound in onCreate after the layout is set. Every view access in this class goes through it.
     */
    private EditReplyRuleViewHolder viewHolder;
    /**
     * Set from the number picker result. On save it is replaced by the trimmed text of the
     * forward-numbers field, and that text is what gets stored.
     */
    private String forwardNumbersJson;
    /**
     * Contact group ids, taken either from the loaded rule or from the group picker. It is saved
     * only when "all sources" is unchecked, and validateSourceNumbers requires it to be non-blank
     * when the groups box is checked.
     */
    private String selectedIds;
    /**
     * Stays null for a new rule and holds the stored rule when editing. Its null-ness decides add
     * versus update, the enabled flag of the saved rule, and which licence threshold applies.
     */
    private ReplyRule rule;
    private String ruleId;
    private String timeRangeJson; // json list of TimeRange for timerange
    /**
     * Falls back to 1 when the intent carries no "ruleType" extra. Types 1 to 4 each save a
     * different subset of the call and incoming-SMS fields.
     */
    private int ruleType = 1;
    private String regexPattern; // 存储正则表达式模式

    /**
     * Pairs openRegexExtract with its branch in onActivityResult. The other request codes (130,
     * 131, 121, 8020) are literals in their launch methods.
     */
    private static final int REQUEST_CODE_REGEX_EXTRACT = 132;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.edit_reply_rule);
        super.onCreate(savedInstanceState);
        viewHolder = EditReplyRuleViewHolder.bind(this);

        ruleType = getIntent().getIntExtra("ruleType", 1);
        // Shows the sections that fit the rule type before any listener or saved value is applied.
        viewHolder.showState(ruleType);
        viewHolder.showSimCardOptionIfNeeded(this);

        // These setup calls attach the listeners and set defaults: calls "all" checked, source
        // "all" checked, incoming SMS "all" checked, no-reply-on-fail checked. The load calls
        // below then overwrite those defaults, and the listeners fire on those changes.
        setupFwdSmsListener();
        setupTimeRangeAllListener();
        setupWeeklyListener();
        setupMonthlyListener();
        setupYearlyListener();
        setupReplyOnceListener();
        setupSameCallerListener();
        setupReplyDelayListener();
        setupExcludeNumbersListener();
        setupExcludeKeywordsListener();
        setupBySimListener();
        setupApplySimListener();
        setupCallOptionListeners();
        setupSourceNumberListeners();
        setupIncomingSmsListener();
        setupRegexListener();

        ruleId = getIntent().getStringExtra("ruleId");
        // With a blank id the form stays at its defaults and rule stays null, so saving adds a new
        // rule.
        if (StringUtils.isNotBlank(ruleId)) {
            rule = ruleStore.getRuleById(this, ruleId);
            if (rule != null) {
                // Each loader writes one section of the form. All of them read rule, which is
                // known to be non-null here.
                loadRuleName();
                bindRuleToViews();
                loadTimeRangeFields();
                loadCallOptions();
                loadSourceNumbers();
                loadIncomingSms();
                loadRuleSettings();
            } else {
                // For an unknown id, rule remains null, so a later save adds a new rule instead of
                // updating.
                AppLog.logDebug("no replyrule found for id:" + ruleId);
            }
        }

        afterSetup();
        setTitle(getString(R.string.edit_reply_rule_title));
    }

    /**
     * Fills the reply text, the forwarding option and the regex options from rule. Forward numbers
     * are written only when forwarding is enabled.
     */
    private void bindRuleToViews() {
        viewHolder.getReplyContentText().setText(rule.getReplyContent());
        viewHolder.getFwdToSmsCheckBox().setChecked(rule.isFwdToSms());
        if (rule.isFwdToSms()) {
            viewHolder.getFwdToSmsNumbersText().setText(rule.getFwdToSmsListJson());
        }

        // 加载已保存的正则表达式配置
        regexPattern = rule.getRegexExtractPattern();
        // regexPattern is assigned first so that the regex checkbox listener, fired by this
        // setChecked, shows the saved pattern. On a channel that fails the isProCnEntChannel
        // check, that listener instead shows the premium dialog and unchecks the box again.
        viewHolder.getRegexExtractCheckBox().setChecked(rule.isEnableRegexExtract());
        // Runs after the regex checkbox is checked, because that listener forces this box to true.
        // This way the saved value wins.
        viewHolder.getNoReplyOnFailCheckBox().setChecked(rule.isNoReplyWhenExtractFail());
        if (rule.isEnableRegexExtract()) {
            viewHolder.getRegexConfigButton().setVisibility(View.VISIBLE);
            viewHolder.getNoReplyOnFailCheckBox().setVisibility(View.VISIBLE);
            viewHolder.getRegexOptionsLayout().setVisibility(View.VISIBLE);
            updateRegexConfigText();
        }
    }

    @Override
    protected String[] getPermissions() {
        // Returns null, so no permission array is handed to the base class. This activity requests
        // or checks permissions itself in the SIM pickers and in checkSmsPermissions.
        return null;
    }

    private void afterSetup() {
    }

    /**
     * Keeps the three call checkboxes consistent. Checking "all" disables "received" and "missed".
     * Checking either of those unchecks "all", which re-enables both of them.
     */
    private void setupCallOptionListeners() {
        viewHolder.getCallsAllCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewHolder.getCallsReceivedCheckBox().setEnabled(false);
                viewHolder.getCallsMissedCheckBox().setEnabled(false);
            } else {
                viewHolder.getCallsReceivedCheckBox().setEnabled(true);
                viewHolder.getCallsMissedCheckBox().setEnabled(true);
            }
        });
        // Default for new rules. The listener registered just above runs and disables the two
        // specific boxes.
        viewHolder.getCallsAllCheckBox().setChecked(true);

        // Only checking clears "all". Unchecking "missed" leaves "all" as it is, so all three
        // boxes can end up unchecked, and validateCallsAndSms rejects that for type 2.
        viewHolder.getCallsMissedCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewHolder.getCallsAllCheckBox().setChecked(false);
            }
        });

        viewHolder.getCallsReceivedCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewHolder.getCallsAllCheckBox().setChecked(false);
            }
        });
    }

    /**
     * Each of these setup listeners ties one checkbox to the visibility of its detail layout:
     * visible when checked, gone when unchecked.
     */
    private void setupApplySimListener() {
        viewHolder.getApplySimCardCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getApplySimCardLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupFwdSmsListener() {
        viewHolder.getFwdToSmsCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getFwdToSmsLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupExcludeKeywordsListener() {
        viewHolder.getExcludeKeywordsCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getExcludeKeywordsLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupExcludeNumbersListener() {
        viewHolder.getExcludeNumbersCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getExcludeNumbersLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupReplyDelayListener() {
        viewHolder.getReplyDelayCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getReplyDelayLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupReplyOnceListener() {
        viewHolder.getReplyOnceCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getReplyOnceLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupSameCallerListener() {
        viewHolder.getSameCallerCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getSameCallerLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupBySimListener() {
        viewHolder.getBySimCardCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getBySimCardLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Inverted compared with the others: checking "all times" hides the time range layout, because
     * no range is needed.
     */
    private void setupTimeRangeAllListener() {
        viewHolder.getTimeRangeAllCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getTimeRangeLayout().setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });
    }

    private void setupMonthlyListener() {
        viewHolder.getMonthlyCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getMonthlyLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupWeeklyListener() {
        viewHolder.getWeeklyCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getWeeklyLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    private void setupYearlyListener() {
        viewHolder.getYearlyCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getYearlyLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Week, month and year settings are loaded only when the rule is limited in time. When it
     * applies at all times, timeRangeJson stays null and the time range picker opens without a
     * preset.
     */
    private void loadTimeRangeFields() {
        viewHolder.getTimeRangeAllCheckBox().setChecked(rule.isTimeRangeAll());
        if (!rule.isTimeRangeAll()) {
            timeRangeJson = rule.getTimeRangeJson();
            // The field holds the raw JSON for saving, while the view shows only the text from
            // ReplyTimeRange.toDesc.
            viewHolder.getTimeRangeText().setText(ReplyTimeRange.toDesc(this, timeRangeJson));

            viewHolder.getWeeklyCheckBox().setChecked(rule.isWeekly());
            if (rule.isWeekly()) {
                viewHolder.getWeekListText().setText(rule.getWeekListJson());
            }

            viewHolder.getMonthlyCheckBox().setChecked(rule.isMonthly());
            if (rule.isMonthly()) {
                viewHolder.getMonthListText().setText(rule.getMonthListJson());
            }

            viewHolder.getYearlyCheckBox().setChecked(rule.isYearly());
            if (rule.isYearly()) {
                viewHolder.getYearDaysText().setText(rule.getYearDaysRangeJson());
            }
        }
    }

    /**
     * "All" is set first. When it is false the listener re-enables the two specific boxes before
     * they receive their saved states. A saved "all" of true leaves them disabled.
     */
    private void loadCallOptions() {
        if (rule != null) {
            viewHolder.getCallsAllCheckBox().setChecked(rule.isByCallsOfAll());
            viewHolder.getCallsReceivedCheckBox().setChecked(rule.isByCallsOfReceived());
            viewHolder.getCallsMissedCheckBox().setChecked(rule.isByCallsOfMissed());
        }
    }

    private void loadRuleName() {
        viewHolder.getRuleNameText().setText(rule.getName());
    }

    /**
     * Copies the trigger conditions, reply limits, exclusions and SIM choices into the form. Each
     * setChecked fires its visibility listener.
     */
    private void loadRuleSettings() {
        viewHolder.getWhenSilenceCheckBox().setChecked(rule.isWhenSilence());
        viewHolder.getWhenChargingCheckBox().setChecked(rule.isWhenCharging());
        viewHolder.getOriginToSuffixCheckBox().setChecked(rule.isOriginToSuffix());
        viewHolder.getOriginToPrefixCheckBox().setChecked(rule.isOriginToPrefix());
        viewHolder.getWhenVibrateCheckBox().setChecked(rule.isWhenVibrate());
        viewHolder.getReplyOnceCheckBox().setChecked(rule.isReplyOnce());
        viewHolder.getSameCallerCheckBox().setChecked(rule.isSameCallerReplyOnce());
        viewHolder.getReplyDelayCheckBox().setChecked(rule.isReplyDelay());
        viewHolder.getReplyOnceLayout().setVisibility(rule.isReplyOnce() ? View.VISIBLE : View.GONE);

        // The hour and minute values are shown even when their option is off, so a rule saved with
        // the option off shows 0 here.
        viewHolder.getReplyOnceHoursText().setText(String.valueOf(rule.getReplyOnceHours()));
        viewHolder.getReplyDelayMinsText().setText(String.valueOf(rule.getReplyDelayMins()));

        viewHolder.getExcludeNumbersCheckBox().setChecked(rule.isExcludeNumbers());
        viewHolder.getExcludeNumbersText().setText(rule.getExcludeNumbersContent());
        viewHolder.getExcludeKeywordsCheckBox().setChecked(rule.isExcludeKeywords());
        viewHolder.getExcludeKeywordsText().setText(rule.getExcludeKeywordsContent());

        viewHolder.getBySimCardCheckBox().setChecked(rule.isBySimCard());
        // The hidden slot field receives the stored index string unchanged. The label next to it
        // is formatted from that same index.
        viewHolder.getBySimCardSlotText().setText(rule.getSimCardSlotIndex());
        viewHolder.getBySimCardText().setText(formatSimSlotLabel(rule.getSimCardSlotIndex()));
        viewHolder.getApplySimCardCheckBox().setChecked(rule.isApplySimCard());
        viewHolder.getApplySimCardSlotText().setText(rule.getApplySimCardSlotIndex());
        viewHolder.getApplySimCardText().setText(formatSimSlotLabel(rule.getApplySimCardSlotIndex()));
    }

    /**
     * Gates the regex option behind a channel check and opens the pattern editor from the config
     * button.
     */
    private void setupRegexListener() {
        // Default for new rules. bindRuleToViews later replaces it with the saved value.
        viewHolder.getNoReplyOnFailCheckBox().setChecked(true);
        viewHolder.getRegexExtractCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Only on channels where isProCnEntChannel returns true are the config button, the
                // fail option and the options layout shown. The label is then refreshed from
                // regexPattern.
                if (AppStateUtils.isProCnEntChannel(this)) {
                    viewHolder.getRegexConfigButton().setVisibility(View.VISIBLE);
                    viewHolder.getNoReplyOnFailCheckBox().setChecked(true);
                    viewHolder.getNoReplyOnFailCheckBox().setVisibility(View.VISIBLE);
                    viewHolder.getRegexOptionsLayout().setVisibility(View.VISIBLE);
                    updateRegexConfigText();
                } else {
                    QrCodeDialogUtils.showQrCodeWithConfirm(this, R.string.feature_regex_extract_premium);
                    // Unchecking here fires this listener again with false, which hides the regex
                    // controls.
                    viewHolder.getRegexExtractCheckBox().setChecked(false);
                }
            } else {
                viewHolder.getRegexConfigButton().setVisibility(View.GONE);
                viewHolder.getNoReplyOnFailCheckBox().setVisibility(View.GONE);
                viewHolder.getRegexOptionsLayout().setVisibility(View.GONE);
            }
        });
        viewHolder.getRegexConfigButton().setOnClickListener(v -> openRegexExtract());
    }

    /**
     * Checking "all incoming SMS" hides the keyword layout, because no keyword filter is needed.
     */
    private void setupIncomingSmsListener() {
        viewHolder.getIncomingSmsAllCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewHolder.getIncomingSmsKeywordsLayout().setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });
        // Default for new rules. The spinner is filled and set to position 0 right after.
        viewHolder.getIncomingSmsAllCheckBox().setChecked(true);
        selectMatchType(0);
    }

    /**
     * Keywords are loaded only when the rule filters by keyword. The match type spinner is rebuilt
     * and set from the saved value.
     */
    private void loadIncomingSms() {
        if (rule != null) {
            viewHolder.getIncomingSmsAllCheckBox().setChecked(rule.isByIncomingSmsOfAll());
            if (!rule.isByIncomingSmsOfAll()) {
                viewHolder.getIncomingSmsKeywordsText().setText(rule.getByIncomingSmsOfKeywords());
            }
            // For types 2 and 4 the keyword layout stays hidden even when "all" is unchecked,
            // overriding what the listener just set.
            if (rule.getType() == 2 || rule.getType() == 4) {
                viewHolder.getIncomingSmsKeywordsLayout().setVisibility(View.GONE);
            }
            selectMatchType(rule.getSmsContentMatchType());
        }
    }

    /**
     * Copies every source-number criterion and its text, whether or not "all sources" is set. Only
     * the group ids also go into a field, so saving without re-picking keeps the existing groups.
     */
    private void loadSourceNumbers() {
        if (rule != null) {
            // Through its listener, checking this disables the child views of the source options
            // layout, and unchecking enables them.
            viewHolder.getSourceAllCheckBox().setChecked(rule.isSourceNumberAll());

            viewHolder.getSourceInContactsCheckBox().setChecked(rule.isSourceNumerInContacts());
            viewHolder.getSourceNotInContactsCheckBox().setChecked(rule.isSourceNumberNotInContacts());

            viewHolder.getSourceSpecificCheckBox().setChecked(rule.isSourceNumberSpecific());
            viewHolder.getSourceSpecificText().setText(rule.getSourceNumberSpecificContent());

            viewHolder.getSourcePrefixCheckBox().setChecked(rule.isSourceNumberPrefix());
            viewHolder.getSourcePrefixText().setText(rule.getSourceNumberPrefixContent());

            viewHolder.getSourceSuffixCheckBox().setChecked(rule.isSourceNumberSuffix());
            viewHolder.getSourceSuffixText().setText(rule.getSourceNumberSuffixContent());

            viewHolder.getSourceGroupsCheckBox().setChecked(rule.isSourceNumberInContactGroups());
            selectedIds = rule.getSourceNumberContactGroupsListJson();
            // The ids are turned into group names for display. The ids themselves stay in
            // selectedIds for saving.
            viewHolder.getSourceGroupsText().setText(ContactUtils.getGroupNamesFromIds(this, selectedIds, " "));
        }
    }

    private void setupSourceNumberListeners() {
        viewHolder.getSourceAllCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            setSourceFieldsEnabled(!isChecked);
        });
        // Default for new rules, so the specific source options start disabled.
        viewHolder.getSourceAllCheckBox().setChecked(true);
        viewHolder.getSourceGroupsCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewHolder.getSourceGroupsLayout().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getSourceGroupsLayout().setVisibility(View.GONE);
            }
        });

        viewHolder.getSourceSpecificCheckBox().setOnCheckedChangeListener((buttonView, isChecked) ->
                viewHolder.getSourceSpecificLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE));

        viewHolder.getSourcePrefixCheckBox().setOnCheckedChangeListener((buttonView, isChecked) ->
                viewHolder.getSourcePrefixLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE));

        viewHolder.getSourceSuffixCheckBox().setOnCheckedChangeListener((buttonView, isChecked) ->
                viewHolder.getSourceSuffixLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE));
    }

    /**
     * Rebuilds the spinner adapter with three options in a fixed order: any keyword, prefix,
     * suffix. The spinner position is what onSaveReplyRule stores as the match type, so stored 0,
     * 1 and 2 map back to these entries. Any other value, for example 5, selects position 0.
     */
    private void selectMatchType(int i) {
        List<String> listItems = new ArrayList<>();
        listItems.add(getString(R.string.sms_content_matchtype_keywordany));
        listItems.add(getString(R.string.sms_content_matchtype_keywordprefix));
        listItems.add(getString(R.string.sms_content_matchtype_keywordsuffix));

        ArrayAdapter<String> adtTypes = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listItems);
        adtTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewHolder.getMatchTypeSpinner().setAdapter(adtTypes);

        switch (i) {
            case 0:
                viewHolder.getMatchTypeSpinner().setSelection(0);
                break;
            case 1:
                viewHolder.getMatchTypeSpinner().setSelection(1);
                break;
            case 2:
                viewHolder.getMatchTypeSpinner().setSelection(2);
                break;
            default:
                viewHolder.getMatchTypeSpinner().setSelection(0);
        }
    }

    /**
     * Opens a text dialog for the rule name. On confirm, a trimmed non-empty input replaces the
     * name field and shows a toast. Empty input or cancel leaves the name unchanged.
     */
    public void onEditReplyRuleDesc(View view) {
        final EditText editorDesc = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.edit_msg_rule_title2)
                .setMessage(getString(R.string.rule_name_or_desc))
                .setView(editorDesc)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editorDesc.getText().toString().trim();
                        if (name.length() > 0) {
                            if (viewHolder.getRuleNameText() != null)
                                viewHolder.getRuleNameText().setText(name.trim());
                            Toast.makeText(getBaseContext(), R.string.alert_editmsgruledecrsuccess, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Saves the form. The order is: licence limit, renew gate, validation, building a fresh
     * ReplyRule from the views, permission check, then add or update. Any failed step returns
     * before the store is touched.
     */
    public void onSaveReplyRule(View view) {
        if (!LicenseManager.isLicenseActive(this)) {
            // Without an active licence, a new rule may be saved only when no rules are stored,
            // and an edit only when at most one is stored. With one stored rule, editing it gives
            // 1 <= 1 and is allowed, while adding another gives 1 < 1 and shows the VIP dialog.
            boolean allowSave = (rule == null) ? ruleStore.count(this) < 1 : ruleStore.count(this) <= 1;
            if (!allowSave) {
                showVipDialog();
                return;
            }
        }

        // On channels where isProEnUltimateChannel is true, type 3 rules cannot be saved when
        // getSdkVersion reports below 24. A renew hint is shown instead.
        if (AppStateUtils.isProEnUltimateChannel(this) && AppStateUtils.getSdkVersion(this) < 24 && ruleType == 3) {
            showRenewHint();
            return;
        }

        StringBuffer sb = new StringBuffer();
        // The first failing check appends its message to sb, and that message is shown as a long
        // toast.
        if (!validateAll(sb)) {
            Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        String ruleName = viewHolder.getRuleNameText().getText().toString().trim();

        String replyContent = viewHolder.getReplyContentText().getText().toString().trim();
        boolean fwdToSms = viewHolder.getFwdToSmsCheckBox().isChecked();

        boolean isTimeRangeAll = viewHolder.getTimeRangeAllCheckBox().isChecked();
        boolean weekly = false;
        boolean monthly = false;
        boolean yearly = false;
        String weekJson = null;
        String monthJson = null;
        String yearDaysJson = null;

        // A new object is always built. For an update, only the id is copied over from rule
        // further down, so fields this form doesn't set fall back to ReplyRule's defaults.
        ReplyRule replyRule = new ReplyRule();
        replyRule.setTimeRangeAll(isTimeRangeAll);

        // Week, month and year lists are saved only when the rule is limited in time, and each
        // only when its own box is checked.
        if (!isTimeRangeAll) {
            replyRule.setTimeRangeJson(timeRangeJson);
            weekly = viewHolder.getWeeklyCheckBox().isChecked();
            replyRule.setWeekly(weekly);
            if (weekly) {
                weekJson = viewHolder.getWeekListText().getText().toString().trim();
                replyRule.setWeekListJson(weekJson);
            }
            monthly = viewHolder.getMonthlyCheckBox().isChecked();
            replyRule.setMonthly(monthly);
            if (monthly) {
                monthJson = viewHolder.getMonthListText().getText().toString().trim();
                replyRule.setMonthListJson(monthJson);
            }
            yearly = viewHolder.getYearlyCheckBox().isChecked();
            replyRule.setYearly(yearly);
            if (yearly) {
                yearDaysJson = viewHolder.getYearDaysText().getText().toString().trim();
                replyRule.setYearDaysRangeJson(yearDaysJson);
            }
        }

        boolean isSilence = viewHolder.getWhenSilenceCheckBox().isChecked();

        boolean isCharging = viewHolder.getWhenChargingCheckBox().isChecked();
        boolean isKxCall = viewHolder.getOriginToPrefixCheckBox().isChecked();
        boolean isKyCall = viewHolder.getOriginToSuffixCheckBox().isChecked();
        boolean isVibrate = viewHolder.getWhenVibrateCheckBox().isChecked();

        boolean replyOnce = viewHolder.getReplyOnceCheckBox().isChecked();
        boolean sameCallerReplyOnce = viewHolder.getSameCallerCheckBox().isChecked();
        // The zero default is kept when the option is off. validateFields has already rejected
        // non-integer text when it is on, so the parse normally succeeds.
        int onceHours = 0;
        if (replyOnce) {
            try {
                onceHours = Integer.parseInt(viewHolder.getReplyOnceHoursText().getText().toString().trim());
            } catch (Exception e) {
            }
        }

        boolean replyDelay = viewHolder.getReplyDelayCheckBox().isChecked();
        int replyDelayMins = 0;
        if (replyDelay) {
            try {
                replyDelayMins = Integer.parseInt(viewHolder.getReplyDelayMinsText().getText().toString().trim());
            } catch (Exception e) {
            }
        }

        // Exclusion texts are read even when their boxes are unchecked and are saved as they are,
        // next to the flags.
        boolean excludeNumbers = viewHolder.getExcludeNumbersCheckBox().isChecked();
        String excludeNumbersContent = viewHolder.getExcludeNumbersText().getText().toString().trim();
        boolean excludeKeyword = viewHolder.getExcludeKeywordsCheckBox().isChecked();
        String excludeKeywordContent = viewHolder.getExcludeKeywordsText().getText().toString().trim();

        boolean bySimCardSwitch = viewHolder.getBySimCardCheckBox().isChecked();
        String bySimCardSlotIndex = viewHolder.getBySimCardSlotText().getText().toString().trim();

        boolean applySimCardSwitch = viewHolder.getApplySimCardCheckBox().isChecked();
        String applySimCardContent = viewHolder.getApplySimCardSlotText().getText().toString().trim();

        replyRule.setName(ruleName);
        // The name also serves as the description.
        replyRule.setDescription(ruleName);
        // Set on every save, including updates, so an edited rule gets the current time.
        replyRule.setCreateTime(System.currentTimeMillis());
        // New rules start enabled. An edited rule keeps the enabled state it had before.
        replyRule.setEnable(rule == null || rule.isEnable());
        replyRule.setReplyContent(replyContent);

        boolean isExtractRegex = viewHolder.getRegexExtractCheckBox().isChecked();
        replyRule.setEnableRegexExtract(isExtractRegex);
        replyRule.setNoReplyWhenExtractFail(viewHolder.getNoReplyOnFailCheckBox().isChecked());
        // The pattern is stored only while regex extraction is checked. Unchecking it stores null,
        // even if a pattern was configured earlier.
        if(isExtractRegex) {
            replyRule.setRegexExtractPattern(regexPattern);
        } else{
            replyRule.setRegexExtractPattern(null);
        }

        replyRule.setWhenSilence(isSilence);
        replyRule.setWhenCharging(isCharging);
        replyRule.setOriginToPrefix(isKxCall);
        replyRule.setOriginToSuffix(isKyCall);
        replyRule.setWhenVibrate(isVibrate);
        replyRule.setReplyOnce(replyOnce);
        replyRule.setSameCallerReplyOnce(sameCallerReplyOnce);
        replyRule.setReplyOnceHours(onceHours);
        replyRule.setReplyDelay(replyDelay);
        replyRule.setReplyDelayMins(replyDelayMins);
        replyRule.setExcludeNumbers(excludeNumbers);
        replyRule.setExcludeNumbersContent(excludeNumbersContent);
        replyRule.setExcludeKeywords(excludeKeyword);
        replyRule.setExcludeKeywordsContent(excludeKeywordContent);
        replyRule.setBySimCard(bySimCardSwitch);
        replyRule.setApplySimCard(applySimCardSwitch);
        replyRule.setApplySimCardSlotIndex(applySimCardContent);
        replyRule.setSimCardSlotIndex(bySimCardSlotIndex);
        replyRule.setFwdToSms(fwdToSms);

        // Checked after the rule object is built but before storing. When permissions are missing,
        // a guide dialog is shown and nothing is saved.
        if (!checkSmsPermissions(ruleType)) {
            AppLog.logRemoteIfEnabled(this, "no permission to send auto reply " + ruleType);
            return;
        }

        if (fwdToSms) {
            // The stored value is the field's space-separated text, not a JSON array.
            forwardNumbersJson = viewHolder.getFwdToSmsNumbersText().getText().toString().trim();
            replyRule.setFwdToSmsListJson(forwardNumbersJson);
        }

        // Type 1 saves the call filters. Its incoming-SMS flag set to true below is then
        // overwritten from the checkbox in the types 1 and 3 block.
        if (ruleType == 1) {
            replyRule.setByCallsOfAll(viewHolder.getCallsAllCheckBox().isChecked());
            if (!replyRule.isByCallsOfAll()) {
                replyRule.setByCallsOfMissed(viewHolder.getCallsMissedCheckBox().isChecked());
                replyRule.setByCallsOfReceived(viewHolder.getCallsReceivedCheckBox().isChecked());
            }
            replyRule.setByIncomingSmsOfAll(true);
        }

        // Type 2 saves only the call filters. The incoming-SMS fields keep their defaults.
        if (ruleType == 2) {
            replyRule.setByCallsOfAll(viewHolder.getCallsAllCheckBox().isChecked());
            if (!replyRule.isByCallsOfAll()) {
                replyRule.setByCallsOfMissed(viewHolder.getCallsMissedCheckBox().isChecked());
                replyRule.setByCallsOfReceived(viewHolder.getCallsReceivedCheckBox().isChecked());
            }
        }

        // Type 4 answers answered calls only; the call checkboxes are ignored and All is stored.
        if (ruleType == 4) {
            replyRule.setByCallsOfAll(true);
        }

        // Types 1 and 3 save the SMS filter. The match type is the spinner position from
        // selectMatchType.
        if (ruleType == 3 || ruleType == 1) {
            replyRule.setByIncomingSmsOfAll(viewHolder.getIncomingSmsAllCheckBox().isChecked());
            replyRule.setByIncomingSmsOfKeywords(viewHolder.getIncomingSmsKeywordsText().getText().toString().trim());
            replyRule.setSmsContentMatchType(viewHolder.getMatchTypeSpinner().getSelectedItemPosition());
        }

        // With "all sources" checked, none of the specific criteria are written, and they keep
        // ReplyRule's defaults.
        replyRule.setSourceNumberAll(viewHolder.getSourceAllCheckBox().isChecked());
        if (!replyRule.isSourceNumberAll()) {
            replyRule.setSourceNumerInContacts(viewHolder.getSourceInContactsCheckBox().isChecked());
            replyRule.setSourceNumberNotInContacts(viewHolder.getSourceNotInContactsCheckBox().isChecked());
            replyRule.setSourceNumberSpecific(viewHolder.getSourceSpecificCheckBox().isChecked());
            replyRule.setSourceNumberSpecificContent(viewHolder.getSourceSpecificText().getText().toString().trim());
            replyRule.setSourceNumberPrefix(viewHolder.getSourcePrefixCheckBox().isChecked());
            replyRule.setSourceNumberPrefixContent(viewHolder.getSourcePrefixText().getText().toString().trim());
            replyRule.setSourceNumberSuffix(viewHolder.getSourceSuffixCheckBox().isChecked());
            replyRule.setSourceNumberSuffixContent(viewHolder.getSourceSuffixText().getText().toString().trim());
            replyRule.setSourceNumberInContactGroups(viewHolder.getSourceGroupsCheckBox().isChecked());
            replyRule.setSourceNumberContactGroupsListJson(selectedIds);
        }

        replyRule.setTimeRangeAll(isTimeRangeAll);
        if (!isTimeRangeAll) {
            replyRule.setWeekly(weekly);
            if (weekly) {
                replyRule.setWeekListJson(weekJson);
            }
            replyRule.setMonthly(monthly);
            if (monthly) {
                replyRule.setMonthListJson(monthJson);
            }
            replyRule.setYearly(yearly);
            if (yearly) {
                replyRule.setYearDaysRangeJson(yearDaysJson);
            }
        }

        // The type comes from the launching intent, not from a view.
        replyRule.setType(ruleType);

        // rule being null means the form was opened without a matching stored rule.
        if (rule == null) {
            ruleStore.add(this, replyRule);
            Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
            AnalyticsUtils.trackEventWithParam(this, "ruleAdded", "ruleType", String.valueOf(replyRule.getType()));
        } else {
            // Reusing the stored id makes update replace that rule.
            replyRule.setId(rule.getId());
            ruleStore.update(this, replyRule);
            Toast.makeText(this, R.string.updated, Toast.LENGTH_LONG).show();
            AnalyticsUtils.trackEventWithParam(this, "ruleUpdated", "ruleType", String.valueOf(replyRule.getType()));
        }

        // After type 4 rules change, a broadcast is sent so receivers of that action can react.
        if (replyRule.getType() == 4) {
            BroadcastHelper.sendBroadcast(this, "com.brirodor.wozhuan3.replyrejectruleschanged");
        }
        AppStateUtils.scheduleSmsListenModeUpdate(this);
        // After saving and scheduling the listen-mode update, a confirm prompt is shown, and the
        // activity finishes once the runner calls the callback.
        TaskRunner.confirmThenRun(this, true, R.string.alert_refresh_reply_list, () -> finish());
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Fills the "by SIM card" label and slot fields from a spinner dialog listing the SIM labels.
     */
    public void onChooseSimCard(View view) {
        PermissionUtils.requestPermission(EditReplyRuleActivity.this, Manifest.permission.READ_PHONE_STATE);

        // The SIM map is loaded only when it is empty or null, and then checked again, because
        // loading may still find no cards.
        if (App.simCardMap == null || App.simCardMap.size() == 0) {
            SimCardHelper.ensureSimCardsLoaded(this);
        }
        if (App.simCardMap != null && App.simCardMap.size() > 0) {
            String[] simCardArray = AppStateUtils.getSimCardLabels(this);
            ArrayAdapter simCardAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, simCardArray);
            final Spinner spinner = new Spinner(this);
            spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            spinner.setAdapter(simCardAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cmdword_para_selbysimit_hint);
            builder.setView(spinner);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The visible label and the slot index are written together, and both are
                    // required by validateFields.
                    String value = (String) spinner.getSelectedItem();
                    viewHolder.getBySimCardText().setText(value);
                    int simIndex = SimCardHelper.getSlotIndexForLabel(EditReplyRuleActivity.this, value);
                    viewHolder.getBySimCardSlotText().setText(String.valueOf(simIndex));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();
        } else {
            // Shown when no SIM cards could be found.
            Toast.makeText(getApplicationContext(), R.string.sdkVesion21, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same dialog as onChooseSimCard, but for the SIM that applies the rule. It also stops with a
     * toast when READ_PHONE_STATE isn't granted at the time of the check.
     */
    public void onChooseApplicableSimCard(View view) {
        PermissionUtils.requestPermission(EditReplyRuleActivity.this, Manifest.permission.READ_PHONE_STATE);
        boolean granted = PermissionUtils.hasPermission(EditReplyRuleActivity.this, Manifest.permission.READ_PHONE_STATE);
        if (!granted) {
            Toast.makeText(getApplicationContext(), R.string.rule_no_calllog_perm, Toast.LENGTH_LONG).show();
            return;
        }
        if (App.simCardMap == null || App.simCardMap.size() == 0) {
            SimCardHelper.ensureSimCardsLoaded(this);
        }
        if (App.simCardMap != null && App.simCardMap.size() > 0) {
            String[] simCardArray = AppStateUtils.getSimCardLabels(this);
            ArrayAdapter simCardAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, simCardArray);
            final Spinner spinner = new Spinner(this);
            spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            spinner.setAdapter(simCardAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cmdword_para_selbysimit_hint);
            builder.setView(spinner);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = (String) spinner.getSelectedItem();
                    viewHolder.getApplySimCardText().setText(value);
                    int simIndex = SimCardHelper.getSlotIndexForLabel(EditReplyRuleActivity.this, value);
                    viewHolder.getApplySimCardSlotText().setText(String.valueOf(simIndex));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.sdkVesion21, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the SIM label text from a stored slot index string. A non-numeric or empty index
     * counts as 0. The number shown is index + 1, so "1" gives "2" and "" gives "1", together with
     * the label from SimCardHelper.
     */
    private String formatSimSlotLabel(String slotIndex) {
        int index = 0;
        try {
            index = Integer.parseInt(slotIndex);
        } catch (Exception e) {
        }
        return String.format(getString(R.string.replyinfo_sim_name), String.valueOf(index + 1),
                SimCardHelper.getSimLabel(this, slotIndex));
    }

    /**
     * Opens the number editor with the current forward numbers. The result comes back under
     * request code 130.
     */
    public void onChooseFwdTargetsFromContacts(View view) {
        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        // splitNumbers returns null for an empty field, so the editor gets no preset list in that
        // case.
        intent.putStringArrayListExtra("numberList", splitNumbers(viewHolder.getFwdToSmsNumbersText()));
        startActivityForResult(intent, 130);
    }

    /**
     * Offers the reply templates from R.array.replyTemplate in a spinner. On confirm, the chosen
     * template replaces the reply text entirely.
     */
    public void onChooseFromTemplate(View view) {
        String[] templateArray = view.getContext().getResources().getStringArray(R.array.replyTemplate);
        ArrayAdapter templateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, templateArray);
        final Spinner spinner = new Spinner(this);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        spinner.setAdapter(templateAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.template_dialog_title);
        builder.setView(spinner);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = (String) spinner.getSelectedItem();
                viewHolder.getReplyContentText().setText(value);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Opens the time range editor, passing the current ranges only when some exist. The result
     * arrives under code 131.
     */
    public void onSetTimeRange(View view) {
        Intent intent = new Intent(getBaseContext(), EditReplyTimeRangeActivity.class);
        if (StringUtils.isNotBlank(timeRangeJson)) {
            intent.putExtra("timeRangeListJsonString", timeRangeJson);
        }
        startActivityForResult(intent, 131);
    }

    /**
     * Multi-select contact picker. Its selected names are written into the specific-numbers field
     * under code 8020.
     */
    public void onSetNumberSpecific(View view) {
        Intent selectNumbers = new Intent(view.getContext(), ChooseContactsActivity.class);
        selectNumbers.putExtra("singleSelectionMode", false);
        startActivityForResult(selectNumbers, 8020);
    }

    /**
     * Multi-select group picker. Names and ids come back under code 121.
     */
    public void onSetNumberGroups(View view) {
        Intent selectNumbers = new Intent(getBaseContext(), ChooseContactsGroupActivity.class);
        selectNumbers.putExtra("singleSelectionMode", false);
        startActivityForResult(selectNumbers, 121);
    }

    /**
     * After confirmation, clears the stored map kept under this key in KeyValueStore and shows a
     * short toast.
     */
    public void onClearSameCallerReplyRecords(View view) {
        final String PREF_KEY = "DB_SAME_USER_REPLY_STATUS_MAP";
        DialogUtils.showConfirmDialog(this, R.string.dialog_hint,
                R.string.delreplyrecordhint,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Only choice 0 from the dialog listener clears the records.
                        if (which == 0) {
                            KeyValueStore.getInstance(EditReplyRuleActivity.this).clearValue(PREF_KEY);
                            Toast.makeText(EditReplyRuleActivity.this, R.string.reply_record_cleared, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Routes each picker result by its request code. Cancelled results are ignored, so the fields
     * keep their previous values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Read for every result, but only the code 130 branch uses it.
            ArrayList<String> list = data.getStringArrayListExtra("numbers");
            if (requestCode == 130) {
                // The field text is built by appendMissingItems with a space separator, starting
                // from an empty base, so it replaces the earlier numbers.
                viewHolder.getFwdToSmsNumbersText().setText(ContactUtils.appendMissingItems("", list, " "));
                viewHolder.getFwdToSmsNumbersText().setSelected(true);
                forwardNumbersJson = JsonUtils.toJsonStringList(list);
            }
            if (requestCode == 131) {
                // Replaces the stored ranges with the editor's result and refreshes the
                // description that validateTimeRange later checks.
                timeRangeJson = data.getStringExtra("timeRangeListJsonString");
                viewHolder.getTimeRangeText().setText(ReplyTimeRange.toDesc(this, timeRangeJson));
            }
            if (requestCode == 121) {
                ArrayList<String> selectedNames;
                selectedNames = data.getStringArrayListExtra("selected");
                String newSelectedIds = data.getStringExtra("selectedIds");
                viewHolder.getSourceGroupsText().setText(ContactUtils.joinGroupNames(this,
                        selectedNames, " "));
                // The space-separated group ids are saved with the rule; the visible text holds
                // the joined group names.
                selectedIds = newSelectedIds;
            }
            if (requestCode == 8020) {
                ArrayList<String> selectedNames = data.getStringArrayListExtra("selected");
                // The field receives the chosen names joined with spaces, starting from an empty
                // base, so earlier choices are replaced.
                viewHolder.getSourceSpecificText().setText(ContactUtils.appendMissingItems("", selectedNames, " "));
            }
            if (requestCode == REQUEST_CODE_REGEX_EXTRACT) {
                // The pattern becomes whatever the editor returns, and the label is refreshed to
                // match.
                regexPattern = data.getStringExtra("regex_pattern");
                updateRegexConfigText();
            }
        }
    }

    /**
     * Passes the current pattern only when it is non-empty, so the editor starts blank otherwise.
     * The result returns under REQUEST_CODE_REGEX_EXTRACT.
     */
    private void openRegexExtract() {
        Intent intent = new Intent(this, RegexExtractActivity.class);
        if (regexPattern != null && !regexPattern.isEmpty()) {
            intent.putExtra("regex_pattern", regexPattern);
        }
        startActivityForResult(intent, REQUEST_CODE_REGEX_EXTRACT);
    }

    /**
     * Shown when the licence limit blocks a save. Choice 0 opens EditVIPActivity with a slide
     * animation.
     */
    private void showVipDialog() {
        DialogUtils.showConfirmDialog(this, R.string.dialog_hint,
                R.string.maxrulehint,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == 0) {
                            Intent intent = new Intent(EditReplyRuleActivity.this, EditVIPActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_bottom_out);
                        }
                    }
                });
    }

    /**
     * Informational choice dialog shown by the renew gate. Its listener does nothing, so the save
     * stays aborted whichever button is pressed.
     */
    private void showRenewHint() {
        DialogUtils.showChoiceDialog(this, R.string.dialog_hint,
                R.string.renewhint,
                R.string.renewhint_detail, R.string.cancel,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {

                    }
                });
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so the toast carries
     * exactly one message.
     */
    private boolean validateAll(StringBuffer sbToast) {
        if (!validateCallsAndSms(sbToast)) return false;
        if (!validateTimeRange(sbToast)) return false;
        if (!validateFields(sbToast)) return false;
        if (!validateSourceNumbers(sbToast)) return false;
        if (!validateExcludes(sbToast)) return false;

        return true;
    }

    /**
     * Type 2 needs at least one call box checked. Types 1 and 3 need keywords whenever "all
     * incoming SMS" is unchecked.
     */
    private boolean validateCallsAndSms(StringBuffer sbToast) {
        if (ruleType == 2) {
            boolean allChecked = viewHolder.getCallsAllCheckBox().isChecked();
            boolean receivedChecked = viewHolder.getCallsReceivedCheckBox().isChecked();
            boolean missedChecked = viewHolder.getCallsMissedCheckBox().isChecked();
            if (!allChecked && !receivedChecked && !missedChecked) {
                sbToast.append(getString(R.string.replyrulecheckboxcall));
                return false;
            }
        }

        if ((ruleType == 3 || ruleType == 1) && !viewHolder.getIncomingSmsAllCheckBox().isChecked()) {
            if (StringUtils.isBlank(viewHolder.getIncomingSmsKeywordsText().getText().toString().trim())) {
                sbToast.append(getString(R.string.autoreply_rule_autoreply_rule2));
                return false;
            }
        }

        return true;
    }

    /**
     * Requires a name and reply text, forward numbers when forwarding is on, integer hours and
     * minutes when their options are on, and both label and slot index for each enabled SIM
     * option.
     */
    private boolean validateFields(StringBuffer sbToast) {
        if (StringUtils.isBlank(viewHolder.getRuleNameText().getText().toString().trim())) {
            sbToast.append(getString(R.string.autoreply_rule_autoreply_rule1));
            return false;
        }

        if (StringUtils.isBlank(viewHolder.getReplyContentText().getText().toString().trim())) {
            sbToast.append(getString(R.string.autoreply_rule_autoreply_rule3));
            return false;
        }

        if (viewHolder.getFwdToSmsCheckBox().isChecked()) {
            if (StringUtils.isBlank(viewHolder.getFwdToSmsNumbersText().getText().toString().trim())) {
                sbToast.append(getString(R.string.autoreply_rule_autoreply_rule4));
                return false;
            }
        }

        if (viewHolder.getReplyOnceCheckBox().isChecked()) {
            // The blank check uses the untrimmed text, and the parse then uses the trimmed text.
            // Both must pass, so "12" passes and "1.5" fails.
            if (StringUtils.isBlank(viewHolder.getReplyOnceHoursText().getText().toString())) {
                sbToast.append(getString(R.string.autoreply_rule_autoreply_rule5));
                return false;
            } else {
                try {
                    Integer.parseInt(viewHolder.getReplyOnceHoursText().getText().toString().trim());
                } catch (NumberFormatException ex) {
                    sbToast.append(getString(R.string.autoreply_rule_autoreply_rule5));
                    return false;
                }
            }
        }

        if (viewHolder.getReplyDelayCheckBox().isChecked()) {
            if (StringUtils.isBlank(viewHolder.getReplyDelayMinsText().getText().toString())) {
                sbToast.append(getString(R.string.autoreply_rule_autoreply_rule6));
                return false;
            } else {
                try {
                    Integer.parseInt(viewHolder.getReplyDelayMinsText().getText().toString().trim());
                } catch (NumberFormatException ex) {
                    sbToast.append(getString(R.string.autoreply_rule_autoreply_rule6));
                    return false;
                }
            }
        }

        // Both the label field and the separate slot index field, filled by the same dialog, must
        // hold a value.
        if (viewHolder.getBySimCardCheckBox().isChecked()) {
            if (StringUtils.isBlank(viewHolder.getBySimCardText().getText().toString())
                    || StringUtils.isBlank(viewHolder.getBySimCardSlotText().getText().toString().trim())) {
                sbToast.append(getString(R.string.alert_edit_account_msg_apply_simcard2));
                return false;
            }
        }

        if (viewHolder.getApplySimCardCheckBox().isChecked()) {
            if (StringUtils.isBlank(viewHolder.getApplySimCardText().getText().toString())
                    || StringUtils.isBlank(viewHolder.getApplySimCardSlotText().getText().toString().trim())) {
                sbToast.append(getString(R.string.alert_edit_account_msg_apply_simcard));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the source criteria only when "all sources" is unchecked. A checked specific, prefix,
     * suffix or groups box with nothing filled in fails at once with its own message.
     */
    private boolean validateSourceNumbers(StringBuffer sbToast) {
        if (!viewHolder.getSourceAllCheckBox().isChecked()) {
            boolean allSourceNumberRequested = viewHolder.getSourceInContactsCheckBox().isChecked();
            boolean noneSourceNumberRequested = viewHolder.getSourceNotInContactsCheckBox().isChecked();
            boolean specificAccepted = false;
            boolean prefixAccepted = false;
            boolean suffixAccepted = false;
            boolean groupsAccepted = false;

            if (viewHolder.getSourceSpecificCheckBox().isChecked()) {
                if (StringUtils.isBlank(viewHolder.getSourceSpecificText().getText().toString().trim())) {
                    sbToast.append(getString(R.string.replyrule_apply_sender_hint));
                    return false;
                } else {
                    specificAccepted = true;
                }
            }

            if (viewHolder.getSourcePrefixCheckBox().isChecked()) {
                if (StringUtils.isBlank(viewHolder.getSourcePrefixText().getText().toString().trim())) {
                    sbToast.append(getString(R.string.sender_rule_prefix_hint));
                    return false;
                } else {
                    prefixAccepted = true;
                }
            }

            if (viewHolder.getSourceSuffixCheckBox().isChecked()) {
                if (StringUtils.isBlank(viewHolder.getSourceSuffixText().getText().toString().trim())) {
                    sbToast.append(getString(R.string.sender_rule_suffix_hint));
                    return false;
                } else {
                    suffixAccepted = true;
                }
            }

            if (viewHolder.getSourceGroupsCheckBox().isChecked()) {
                if (StringUtils.isBlank(selectedIds)) {
                    sbToast.append(getString(R.string.toast_please_choose_onlyfwd_contact_groups));
                    return false;
                } else {
                    groupsAccepted = true;
                }
            }

            // When not accepting all sources, at least one criterion must be chosen. A specific,
            // prefix, suffix or groups box counts only if it holds something.
            if (!specificAccepted && !prefixAccepted && !suffixAccepted && !groupsAccepted && !allSourceNumberRequested && !noneSourceNumberRequested) {
                sbToast.append(getString(R.string.sender_origin_rule1));
                return false;
            }

            // "In contacts" and "not in contacts" together would match every number, and that
            // combination is rejected.
            if (noneSourceNumberRequested && allSourceNumberRequested) {
                sbToast.append(getString(R.string.sender_origin_rule2));
                return false;
            }
        }

        return true;
    }

    /**
     * Each exclusion needs non-blank text only when its box is checked. Text left behind in an
     * unchecked box does not block saving.
     */
    private boolean validateExcludes(StringBuffer sbToast) {
        boolean excludeNumbers = viewHolder.getExcludeNumbersCheckBox().isChecked();
        String excludeNumbersContent = viewHolder.getExcludeNumbersText().getText().toString().trim();

        boolean excludeKeyword = viewHolder.getExcludeKeywordsCheckBox().isChecked();
        String excludeKeywordContent = viewHolder.getExcludeKeywordsText().getText().toString().trim();

        if (excludeNumbers) {
            if (StringUtils.isBlank(excludeNumbersContent)) {
                sbToast.append(getString(R.string.exclude_numbers_hint));
                return false;
            }
        }

        if (excludeKeyword) {
            if (StringUtils.isBlank(excludeKeywordContent)) {
                sbToast.append(getString(R.string.exclude_keyword_hint));
                return false;
            }
        }
        return true;
    }

    private boolean validateTimeRange(StringBuffer sbToast) {
        if (!viewHolder.getTimeRangeAllCheckBox().isChecked()) {
            // Validated through the description, not the raw JSON, so ranges that produce no
            // description text count as missing.
            if (StringUtils.isBlank(ReplyTimeRange.toDesc(this, timeRangeJson))) {
                sbToast.append(getString(R.string.sender_apply_time_hint));
                return false;
            }
            // The week, month and year boxes each require their own list text.
            if (viewHolder.getWeeklyCheckBox().isChecked()) {
                if (StringUtils.isBlank(viewHolder.getWeekListText().getText().toString().trim())) {
                    sbToast.append(getString(R.string.sender_apply_week_hint));
                    return false;
                }
            }
            if (viewHolder.getMonthlyCheckBox().isChecked()) {
                if (StringUtils.isBlank(viewHolder.getMonthListText().getText().toString().trim())) {
                    sbToast.append(getString(R.string.sender_apply_month_hint));
                    return false;
                }
            }
            if (viewHolder.getYearlyCheckBox().isChecked()) {
                if (StringUtils.isBlank(viewHolder.getYearDaysText().getText().toString().trim())) {
                    sbToast.append(getString(R.string.sender_apply_year_hint));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Enables or disables only the direct children of the source options layout. Nested views
     * inside those children are not visited.
     */
    private void setSourceFieldsEnabled(boolean enable) {
        for (int i = 0; i < viewHolder.getSourceOptionsLayout().getChildCount(); i++) {
            viewHolder.getSourceOptionsLayout().getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * Requires READ_SMS, SEND_SMS and READ_CALL_LOG all at once, for every rule type. When any is
     * missing, it offers the guide screen, started with startFromInner set, and returns false.
     */
    private boolean checkSmsPermissions(int ruleType) {
        boolean toCheck = PermissionUtils.hasAllPermissions(this, new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CALL_LOG});

        if (!toCheck) {
            DialogUtils.showConfirmDialog(this, R.string.dialog_permission_title, R.string.replyrulehint3, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(int which) {
                    if (which == 0) {
                        Intent intent = new Intent(EditReplyRuleActivity.this, NewGuideActivity.class);
                        intent.putExtra("startFromInner", true);
                        startActivity(intent);
                    }
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Three states: the pattern is shown when enabled and set, a not-set label is shown when
     * enabled without a pattern, and the label is hidden when extraction is off.
     */
    private void updateRegexConfigText() {
        boolean isRegexEnabled = viewHolder.getRegexExtractCheckBox().isChecked();
        TextView configText = viewHolder.getRegexConfigText();
        if (isRegexEnabled && regexPattern != null && !regexPattern.isEmpty()) {
            configText.setText("当前配置：" + regexPattern);
            configText.setVisibility(View.VISIBLE);
        } else if (isRegexEnabled) {
            configText.setText("当前配置：未设置");
            configText.setVisibility(View.VISIBLE);
        } else {
            configText.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the trimmed text on single spaces. For example "123 456" gives [123, 456], and "123
     * 456" gives [123, "", 456]. Empty text returns null instead of an empty list.
     */
    private ArrayList splitNumbers(TextView editPhone) {
        String text = editPhone.getText().toString().trim();
        if (text.length() == 0) return null;
        List numbers = Arrays.asList(String.valueOf(text).split(" "));
        ArrayList list = new ArrayList();
        list.addAll(numbers);
        return list;
    }

}
