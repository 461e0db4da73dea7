/*
 * Edits one forwarding rule and saves it to RuleStore. onCreate fills the form from Intent extras,
 * or from defaults when there are none, and ButterKnife check listeners show or hide each optional
 * section. Sub-screens are opened with startActivityForResult, and onActivityResult stores their
 * JSON or number lists in fields and views. validateAndSave reads all of that state, rejects the
 * first missing or malformed input with a toast, and then adds or replaces the rule, broadcasts a
 * change and marks the database changed for backup. ruleMd5 chooses between adding and replacing,
 * and saveRequested decides whether the back key asks to save.
 */
package com.syvotec.woreply.ui.rule;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.ui.ChooseContactsGroupActivity;
import com.brirodor.base.ui.EditTimeRangeActivity;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.FwdContentSettingsRule;
import com.syvotec.woreply.domain.ReplaceDynamicRule;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.ui.email.EditEmailActivity;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.ui.wx.ChooseWxNumbersActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.JsonUtils;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.NetPushForwarder;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.TimeUtils;
import com.syvotec.woreply.utils.WxForwarder;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State lives in two places: the bound views, and a few String fields holding sub-screen results
 * that have no editable view. validateAndSave and fillRuleOptions read both, so any new optional
 * section needs a checkbox, a field and a matching branch in each.
 */
public class EditRuleActivity extends BaseSubActivity {
    /**
     * Shared by the onActivityResult branches for requests 126, 153 and 154. The parsed object is
     * only tested for null, to decide whether the section stays ticked. The JSON string itself is
     * what gets stored.
     */
    private static Gson gson = new Gson();
    @BindView(R.id.etExcludeNumbers)
    TextView etExcludeNumbers;
    @BindView(R.id.etRuleFrom)
    TextView etRuleFrom;
    @BindView(R.id.etRuleFromContent)
    EditText etRuleFromContent;
    @BindView(R.id.etRuleFwdWx)
    EditText etRuleFwdWx;
    @BindView(R.id.et_rule_fwd_net)
    EditText etRuleFwdNet;
    @BindView(R.id.cb_fwd_to_web)
    CheckBox cbFwdToWeb;
    @BindView(R.id.etRuleOnlyInContactGroup)
    EditText etRuleOnlyInContactGroup;
    @BindView(R.id.etRuleOnlyInContactGroup2)
    EditText etRuleOnlyInContactGroup2;
    @BindView(R.id.etRuleTo)
    TextView etRuleTo;
    @BindView(R.id.etRuleToEmailAddresses)
    TextView etRuleToEmailAddresses;
    @BindView(R.id.etRuleToTelegram)
    TextView etRuleToTelegram;
    @BindView(R.id.cb_check_unfwdsms)
    CheckBox cbCheckUnFwdHistory;
    @BindView(R.id.cb_fwdcontent_seetings)
    CheckBox cbFwdContentSettings;
    @BindView(R.id.llFwdContentSettings)
    LinearLayout llFwdContentSettings;
    @BindView(R.id.tvFwdContentSettings)
    TextView tvFwdContentSettings;
    /**
     * Taken from the "ruleMD5" extra. A null value puts validateAndSave on the add path with its
     * one-rule license limit. A non-null value makes it look up and replace the stored rule under
     * this key.
     */
    String ruleMd5;
    /**
     * Set from the "fwdContentSettingsJson" extra or by request 154. fillRuleOptions copies it
     * into the rule whether or not its checkbox is ticked. The checkbox only decides the stored
     * boolean and whether validation demands a non-empty value.
     */
    private String fwdContentSettingsJson;
    /**
     * Kept equal to cb_check_unfwdsms by onCheckChangedCheckUnFwdHistory, and first set from the
     * "checkUnFwdHistory" extra. When it is true after a save, the saved rule is passed to the
     * asynchronous check of earlier unforwarded messages.
     */
    private boolean checkUnFwdHistory = false;
    @BindView(R.id.tvRuleDesc)
    TextView tvRuleDesc;
    @BindView(R.id.cbFromContentCaseOption)
    CheckBox cbFromContentCaseOption;
    @BindView(R.id.cbExcludeNumbers)
    CheckBox cbExcludeNumbers;
    @BindView(R.id.tvRuleFrom)
    TextView tvRuleFrom;
    @BindView(R.id.tv_from_desc)
    TextView tvFromDesc;
    @BindView(R.id.tvRuleFromContent)
    TextView tvRuleFromContent;
    @BindView(R.id.cbExcludeKeywords)
    CheckBox cbExcludeKeywords;
    @BindView(R.id.tvExcludeNumbersDesc)
    TextView tvExcludeNumbersDesc;
    @BindView(R.id.tvExcludeKeywordsDesc)
    TextView tvExcludeKeywordsDesc;
    @BindView(R.id.etExcludeKeywords)
    EditText etExcludeKeywords;
    @BindView(R.id.cb_custom_template)
    CheckBox cbCustomTemplate;
    @BindView(R.id.llCustomTemplate)
    LinearLayout llCustomTemplate;
    @BindView(R.id.cbReplaceRule)
    CheckBox cbReplaceRule;
    @BindView(R.id.cbReplaceRuleDynamic)
    CheckBox cbReplaceRuleDynamic;
    @BindView(R.id.llReplaceRule)
    LinearLayout llReplaceRule;
    @BindView(R.id.llReplaceRuleDynamic)
    LinearLayout llReplaceRuleDynamic;
    @BindView(R.id.tvCustomTemplate)
    TextView tvCustomTemplate;
    /**
     * Chooses which sender inputs are shown and required. It stays RULE_TYPE_NUMBER when no
     * "ruleType" extra is passed.
     */
    int ruleType = PermissionConfig.RULE_TYPE_NUMBER;
    @BindView(R.id.llExcludeNumbers)
    LinearLayout llExcludeNumbers;
    @BindView(R.id.llFrom)
    LinearLayout llFrom;
    @BindView(R.id.llFromContent)
    RelativeLayout llFromContent;
    @BindView(R.id.llTo)
    RelativeLayout llTo;
    @BindView(R.id.llToEmailAddresses)
    RelativeLayout llToEmailAddresses;
    @BindView(R.id.llToTelegram)
    RelativeLayout llToTelegram;
    @BindView(R.id.llTimeRange)
    LinearLayout llTimeRange;
    @BindView(R.id.spFromNumberMatch)
    Spinner spFromNumberMatch;
    @BindView(R.id.spFromContentMatch)
    Spinner spFromContentMatch;
    @BindView(R.id.llFwdNet)
    LinearLayout llFwdNet;
    @BindView(R.id.llFwdWx)
    LinearLayout llFwdWx;
    /**
     * Read from the "ruleCreateTime" extra, and 0 when that extra is absent. The add path stamps
     * the current time instead, and the replace path keeps whatever the stored rule holds.
     */
    long ruleCreateTime;
    @BindView(R.id.tvTimeRangeDesc)
    TextView tvTimeRangeDesc;
    @BindView(R.id.tvReplaceRuleDesc)
    TextView tvReplaceRuleDesc;
    @BindView(R.id.tvReplaceRuleDynamicDesc)
    TextView tvReplaceRuleDynamicDesc;
    @BindView(R.id.cb_is_only_fwd_unread)
    CheckBox cbOnlyFwdUnRead;
    @BindView(R.id.llEtRuleFwdUnRead)
    LinearLayout llEtRuleFwdUnRead;
    @BindView(R.id.etRuleOnlyFwdUnReadTimeLimit)
    EditText etRuleOnlyFwdUnReadTimeLimit;
    /**
     * Filled from the "ruleReplaceRuleDynamic" extra or by request 126. It goes into the rule only
     * while cbReplaceRuleDynamic is ticked; otherwise fillRuleOptions writes null.
     */
    private String replaceRuleDynamicJsonString;
    @BindView(R.id.cb_only_fwd_contacts)
    CheckBox cbOnlyFwdContacts;
    @BindView(R.id.cb_only_fwd_contact_groups)
    CheckBox cbOnlyFwdContactGroups;
    @BindView(R.id.llEtRuleOnlyInContactGroup)
    LinearLayout llEtRuleOnlyInContactGroup;
    @BindView(R.id.cbDeleteOrigin)
    CheckBox cbDeleteOrigin;
    @BindView(R.id.cbReadAfterFwd)
    CheckBox cbReadAfterFwd;
    @BindView(R.id.tvCheckUnFwdHistoryDesc)
    TextView tvCheckUnFwdHistoryDesc;
    @BindView(R.id.cbFwdBySms)
    CheckBox cbFwdBySms;
    @BindView(R.id.cb_fwd_by_net)
    CheckBox cbFwdByNet;
    @BindView(R.id.cb_fwd_by_net_old)
    CheckBox cbFwdByNetOld;
    @BindView(R.id.cb_fwd_to_email_addresses)
    CheckBox cbFwdToEmailAddresses;
    @BindView(R.id.cb_fwd_to_telegram)
    CheckBox cbFwdToTelegram;
    @BindView(R.id.cbFwdWx)
    CheckBox cbFwdWx;
    @BindView(R.id.cbTimeRange)
    CheckBox cbTimeRange;
    /**
     * Set by onSaveRule before validation runs. After one save attempt, successful or not, the
     * back key closes the screen directly and no longer offers the save dialog.
     */
    private boolean saveRequested;
    /**
     * Filled from the "ruleReplaceRule" extra or by request 123. validateAndSave also needs
     * tvReplaceRuleDesc to be non-empty, and request 123 clears that text when the returned list
     * is empty.
     */
    private String replaceRuleJsonString;
    /**
     * Filled from the "ruleTimeRange" extra or by request 120. As with the replace rules, the
     * check before saving also needs a non-empty description in tvTimeRangeDesc.
     */
    private String timeRangeJsonString;
    /**
     * Filled from the "customTemplateContent" extra or by request 153. Like
     * fwdContentSettingsJson, it is copied into the rule whether or not cbCustomTemplate is
     * ticked.
     */
    private String customTemplateContent;

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false before
     * anything is stored. Only after every check passes does the method build a new Rule or update
     * the stored one. It returns true once the add or replace step has run, and also when the edit
     * path finds no stored rule for ruleMd5.
     */
    private boolean validateAndSave() {
        boolean fwdSms = cbFwdBySms.isChecked();
        boolean fwdWx = cbFwdWx.isChecked();
        boolean fwdNet = cbFwdByNet.isChecked();
        boolean fwdToWeb = cbFwdToWeb.isChecked();
        boolean fwdToTelegram = cbFwdToTelegram.isChecked();
        boolean caseInsensitive = cbFromContentCaseOption.isChecked();
        String desc = tvRuleDesc.getText().toString().trim();
        String from = etRuleFrom.getText().toString().trim();
        // Spinner positions are stored directly as match types. Their meaning is the list order in
        // setupFromNumberSpinner and setupFromContentSpinner, so reordering those lists changes
        // how saved rules are read.
        int fromMatchType = spFromNumberMatch.getSelectedItemPosition();
        int fromContentMatchType = spFromContentMatch.getSelectedItemPosition();
        String fromContent = etRuleFromContent.getText().toString().trim();
        String to = etRuleTo.getText().toString().trim();
        // The address and username text is read untrimmed here. It is only used for the blank test
        // in the channel check, and fillRuleOptions stores trimmed copies.
        String emailAddresses = etRuleToEmailAddresses.getText().toString();
        String fwdTelegramTargetUsernames = etRuleToTelegram.getText().toString();
        // The following checks only cover sections whose checkbox is ticked. A ticked section with
        // an empty field fails, while an unticked section's contents are ignored here and cleared
        // by fillRuleOptions.
        if (cbExcludeNumbers.isChecked() && etExcludeNumbers.getText().toString().trim().length() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_exclude_numbers), Toast.LENGTH_LONG).show();
            return false;
        }
        if (cbExcludeKeywords.isChecked() && etExcludeKeywords.getText().toString().trim().length() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_exclude_keywords), Toast.LENGTH_LONG).show();
            return false;
        }
        if (cbFwdToEmailAddresses.isChecked() && etRuleToEmailAddresses.getText().toString().trim().length() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_email), Toast.LENGTH_LONG).show();
            return false;
        }
        if (cbFwdToTelegram.isChecked() && etRuleToTelegram.getText().toString().trim().length() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_telegram_usernames), Toast.LENGTH_LONG).show();
            return false;
        }
        // customTemplateContent has no editable view, so this check reads the field itself. It is
        // non-empty only when an extra or request 153 supplied it.
        if (cbCustomTemplate.isChecked() && (customTemplateContent == null || customTemplateContent.length() == 0)) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_set_custom_template_first), Toast.LENGTH_LONG).show();
            return false;
        }
        if (cbFwdContentSettings.isChecked() && (fwdContentSettingsJson == null || fwdContentSettingsJson.length() == 0)) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_specify_forward_and_decoding), Toast.LENGTH_LONG).show();
            return false;
        }

        if (cbFwdToEmailAddresses.isChecked() && etRuleToEmailAddresses.getText().toString().trim().length() > 0) {
            //check email addresses
            for (String address : etRuleToEmailAddresses.getText().toString().trim().split(" ")) {
                if (!EmailHelper.isValidEmail(address)) {
                    Toast.makeText(getBaseContext(), getString(R.string.toast_email_list_check_fail), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        // Both the JSON and its description must be present. Request 120 blanks the description
        // and unticks the box when the editor returns no ranges, so the description is what shows
        // whether the ranges are usable.
        if (cbTimeRange.isChecked() && (timeRangeJsonString == null || tvTimeRangeDesc.getText().length() == 0)) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_set_time_range_first), Toast.LENGTH_LONG).show();
            return false;
        }

        if (cbReplaceRule.isChecked() && (replaceRuleJsonString == null || tvReplaceRuleDesc.getText().length() == 0)) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_set_replace_rule_first), Toast.LENGTH_LONG).show();
            return false;
        }

        if (cbReplaceRuleDynamic.isChecked() && (replaceRuleDynamicJsonString == null || tvReplaceRuleDynamicDesc.getText().length() == 0)) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_set_renamic_replace_rule_first), Toast.LENGTH_LONG).show();
            return false;
        }

        // This test uses the untrimmed text, so "  " passes it. The parse below then rejects it
        // after trimming.
        if (cbOnlyFwdUnRead.isChecked() && etRuleOnlyFwdUnReadTimeLimit.getText().length() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_mail_unread_time_limit), Toast.LENGTH_LONG).show();
            return false;
        }
        // Parse failures and the value 0 throw into the same catch and get the same format toast.
        // For example "abc" and "0" both fail, while "30" passes. fillRuleOptions later parses the
        // same trimmed text again.
        if (cbOnlyFwdUnRead.isChecked()) {
            try {
                int x = Integer.parseInt(etRuleOnlyFwdUnReadTimeLimit.getText().toString().trim());
                if (x == 0) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), getString(R.string.toast_mail_unread_time_limit_format_invalid), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // The WeChat forwarding switch is turned on as soon as this check passes, before the
        // checks below it. A later failure therefore still leaves the switch on.
        if (cbFwdWx.isChecked()) {
            if (StringUtils.isBlank(etRuleFwdWx.getText().toString())) {
                Toast.makeText(getBaseContext(), getString(R.string.toast_please_set_wx_number), Toast.LENGTH_LONG).show();
                return false;
            }
            WxForwarder.enableSwitch(getBaseContext());

        }
        // This mirrors the WeChat case: net push is enabled once a target list exists, even if a
        // later check rejects the save.
        if (cbFwdByNet.isChecked()) {
            if (StringUtils.isBlank(etRuleFwdNet.getText().toString())) {
                Toast.makeText(getBaseContext(), getString(R.string.toast_please_set_netpush_number), Toast.LENGTH_LONG).show();
                return false;
            }
            NetPushForwarder.enableNetPush(getBaseContext());
        }

        if (cbFwdBySms.isChecked() && StringUtils.isBlank(etRuleTo.getText().toString())) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_sms_forward_to_numbers), Toast.LENGTH_LONG).show();
            return false;
        }

        if (cbExcludeNumbers.isChecked() && (etExcludeNumbers.getText() != null && etExcludeNumbers.getText().toString().trim().length() > 0)) {
            etExcludeNumbers.getText().toString().trim();
        }

        if (cbExcludeKeywords.isChecked() && (etExcludeKeywords.getText() != null && etExcludeKeywords.getText().toString().trim().length() > 0)) {
            etExcludeKeywords.getText().toString().trim();
        }
        // The check reads the field that shows group names. The value that gets saved comes from
        // etRuleOnlyInContactGroup2, which holds the matching group ids set by request 121 or the
        // "groups" extra.
        if (cbOnlyFwdContactGroups.isChecked() && (StringUtils.isBlank(etRuleOnlyInContactGroup.getText().toString()))) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_choose_onlyfwd_contact_groups), Toast.LENGTH_LONG).show();
            return false;

        }
        if (desc.length() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_please_type_rule_name), Toast.LENGTH_LONG).show();
            return false;
        }

        // The sender requirement depends on the type. RULE_TYPE_NUMBER needs numbers, RULE_TYPE_CONTENT
        // needs content, and RULE_TYPE_NUMBER_AND_CONTENT needs both. Any other type needs neither.
        if (ruleType == PermissionConfig.RULE_TYPE_NUMBER) {
            // check from
            if (from.length() == 0) {
                Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_sms_forward_from_numbers), Toast.LENGTH_LONG).show();
                return false;
            }

        } else if (ruleType == PermissionConfig.RULE_TYPE_CONTENT) {
            // check fromContent
            if (fromContent.length() == 0) {
                Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_sms_forward_from_content), Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (ruleType == PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT) {
            // check from and fromContent
            if (fromContent.trim().length() == 0 || from.trim().length() == 0) {
                Toast.makeText(getBaseContext(), getString(R.string.toast_please_fill_in_sms_forward_from_number_and_content), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // At least one delivery channel is required. Email counts only while its checkbox is
        // ticked and its field has text.
        if (fwdSms || (cbFwdToEmailAddresses.isChecked() && !StringUtils.isBlank(emailAddresses)) || fwdToWeb || fwdWx || fwdNet || fwdToTelegram) {
            //some rule is defined
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.toast_rule_no_action), Toast.LENGTH_LONG).show();
            return false;
        }

        //check finished. save data.

        Rule rule = null;
        // A null ruleMd5 means the screen was opened without an existing rule, so a new Rule is
        // created from scratch.
        if (ruleMd5 == null) {
            // Without an active license, only one rule may exist. With one stored rule, count
            // returns 1 and the add is refused. Editing an existing rule skips this limit.
            if (!LicenseManager.isLicenseActive(this)) {
                if (RuleStore.count(this) >= 1) {
                    Toast.makeText(this, R.string.toast_save_rule_exceed_license, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // desc was already required to be non-empty, so the add path always enters this block
            // once it gets this far.
            if (desc.length() > 0) {
                // add rule
                rule = new Rule();
                rule.setDescription(desc);
                rule.setEnable(true);
                // Both paths force fromNumberLike to false. The "ruleFromNumberLike" extra never
                // reaches the rule.
                rule.setFromNumberLike(false);
                rule.setFromNumberMatchType(fromMatchType);
                rule.setFromContentMatchType(fromContentMatchType);
                rule.setType(ruleType);
                rule.setFrom(from);
                rule.setFromContent(fromContent);
                rule.setFromContentCaseInsensitive(caseInsensitive);
                // fillRuleOptions is called once the base fields are set. Several of its fields,
                // such as delete-origin, read-after-forward, net forwarding and Telegram
                // usernames, are set again just below from the same views.
                fillRuleOptions(rule);
                // Creation and update times are read from the clock one after the other, so they
                // can differ by a millisecond or so.
                rule.setCreateTime(System.currentTimeMillis());
                rule.setUpdateTime(System.currentTimeMillis());
                rule.setToSms(fwdSms);
                rule.setTo(to);
                rule.setCheckUnFwdHistory(checkUnFwdHistory);
                rule.setDeleteOriginSMS(cbDeleteOrigin.isChecked());
                rule.setReadAfterFwd(cbReadAfterFwd.isChecked());
                rule.setFwdByNet(cbFwdByNet.isChecked());
                rule.setFwdByNetNumberJson(etRuleFwdNet.getText().toString());
                rule.setFwdByNetOld(cbFwdByNetOld.isChecked());
                rule.setToWeb(fwdToWeb);
                rule.setOnlyFwdContacts(cbOnlyFwdContacts.isChecked());
                rule.setOnlyFwdContactGroups(cbOnlyFwdContactGroups.isChecked());
                rule.setGroups(etRuleOnlyInContactGroup2.getText().toString());
                rule.setFwdWx(cbFwdWx.isChecked());
                rule.setFwdWxNumbersJson(etRuleFwdWx.getText().toString());
                rule.setFwdTelegram(cbFwdToTelegram.isChecked());
                rule.setFwdTelegramTargetUsernames(fwdTelegramTargetUsernames);
                try {
                    //save rules to local DB.
                    if (!checkLicenseLimit(rule)) {
                        AppLog.logDebug("rule not match license limit,save abort.");
                        return false;
                    }
                    // The same store name is passed to findByMd5 on the edit path, so added and
                    // edited rules live in one collection.
                    RuleStore.add(this, rule, "user.rules");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("rule", rule.toString());
                    StubLogger.logInfoWithParams("ADD_MANUAL_RULE", params);
                    Toast.makeText(getBaseContext(), R.string.toast_rule_updated, Toast.LENGTH_SHORT).show();
                    // The same action string is broadcast after a replace on the edit path, so
                    // receivers see adds and edits alike.
                    BroadcastHelper.sendBroadcast(this, "com.example.wozhuan3.RULES_CHANGED");
                } catch (Exception ex) {
                    AppLog.logException("", ex);
                }
            }
        } else {
            // A null result skips every update, the license check and the broadcast. Control then
            // falls through to the history check, which is skipped because rule is null, and to
            // markDbChanged.
            rule = RuleStore.findByMd5(this, ruleMd5, "user.rules");
            if (rule != null) {
                rule.setDescription(desc);
                rule.setFrom(from);
                rule.setFromContent(fromContent);
                rule.setFromContentCaseInsensitive(caseInsensitive);
                rule.setFromNumberLike(false);
                rule.setFromNumberMatchType(fromMatchType);
                rule.setFromContentMatchType(fromContentMatchType);
                fillRuleOptions(rule);
                rule.setTo(to);
                rule.setToSms(fwdSms);
                rule.setUpdateTime(System.currentTimeMillis());
                rule.setCheckUnFwdHistory(checkUnFwdHistory);
                rule.setDeleteOriginSMS(cbDeleteOrigin.isChecked());
                rule.setReadAfterFwd(cbReadAfterFwd.isChecked());
                rule.setFwdByNet(cbFwdByNet.isChecked());
                rule.setFwdByNetNumberJson(etRuleFwdNet.getText().toString());
                rule.setFwdByNetOld(cbFwdByNetOld.isChecked());
                rule.setToWeb(cbFwdToWeb.isChecked());
                rule.setOnlyFwdContacts(cbOnlyFwdContacts.isChecked());
                rule.setOnlyFwdContactGroups(cbOnlyFwdContactGroups.isChecked());
                rule.setGroups(etRuleOnlyInContactGroup2.getText().toString());
                rule.setFwdWx(cbFwdWx.isChecked());
                rule.setFwdWxNumbersJson(etRuleFwdWx.getText().toString());
                rule.setFwdTelegram(cbFwdToTelegram.isChecked());
                // The license check runs after the in-memory rule has been changed but before the
                // store write. On failure replace is never called, and the method returns false,
                // so the screen stays open.
                if (!checkLicenseLimit(rule)) {
                    AppLog.logDebug("rule not match license limit,save abort.");
                    return false;
                }

                RuleStore.replace(this, ruleMd5, rule);
                Toast.makeText(getBaseContext(), R.string.toast_rule_saved, Toast.LENGTH_SHORT).show();
                BroadcastHelper.sendBroadcast(this, "com.example.wozhuan3.RULES_CHANGED");
            }
        }

        // The history check needs both the ticked option and a rule object. On the add path, rule
        // is set even when the store write threw and was swallowed.
        if (checkUnFwdHistory) {
            if (rule != null) {
                SmsForwardHelper.checkUnforwardedForRuleAsync(this, rule);
            }
        }
        // The database is marked changed after both paths. This includes an edit where no stored
        // rule was found.
        BackupHelper.markDbChanged(this);

        return true;
    }

    /**
     * Copies the optional sections into rule. Each unticked text or JSON section is cleared to ""
     * or null, so turning a feature off also removes its stored value. The two exceptions are the
     * custom template and the content settings, whose content is copied as is and whose flag
     * follows the checkbox. validateAndSave is the only caller, after all its checks pass.
     */
    private void fillRuleOptions(Rule rule) {
        if (cbExcludeKeywords.isChecked()) {
            rule.setExcludeKeywords(etExcludeKeywords.getText().toString().trim());
        } else {
            rule.setExcludeKeywords("");
        }
        if (cbExcludeNumbers.isChecked()) {
            rule.setExcludeNumbers(etExcludeNumbers.getText().toString().trim());
        } else {
            rule.setExcludeNumbers("");
        }
        if (cbFwdToEmailAddresses.isChecked()) {
            rule.setToEmailAddresses(etRuleToEmailAddresses.getText().toString().trim());
        } else {
            rule.setToEmailAddresses("");
        }
        if (cbFwdToTelegram.isChecked()) {
            rule.setFwdTelegramTargetUsernames(etRuleToTelegram.getText().toString().trim());
        } else {
            rule.setFwdTelegramTargetUsernames("");
        }
        if (cbDeleteOrigin.isChecked()) {
            rule.setDeleteOriginSMS(true);
        } else {
            rule.setDeleteOriginSMS(false);
        }
        if (cbReadAfterFwd.isChecked()) {
            rule.setReadAfterFwd(true);
        } else {
            rule.setReadAfterFwd(false);
        }
        if (cbFwdByNet.isChecked()) {
            rule.setFwdByNet(true);
        } else {
            rule.setFwdByNet(false);
        }

        if (cbTimeRange.isChecked()) {
            rule.setTimeRangeJsonString(timeRangeJsonString);
        } else {
            rule.setTimeRangeJsonString(null);
        }

        if (cbReplaceRule.isChecked()) {
            rule.setReplaceRuleJsonString(replaceRuleJsonString);
        } else {
            rule.setReplaceRuleJsonString(null);
        }
        if (cbReplaceRuleDynamic.isChecked()) {
            rule.setReplaceRuleDynamicJsonString(replaceRuleDynamicJsonString);
        } else {
            rule.setReplaceRuleDynamicJsonString(null);
        }

        if (cbOnlyFwdUnRead.isChecked()) {
            rule.setOnlyFwdUnRead(true);
            // This parse follows the one in validateAndSave on the same trimmed text, so it cannot
            // throw here. When the option is unticked the stored limit is not touched, and it
            // keeps its earlier value.
            rule.setUnReadTimeLimit(Integer.parseInt(etRuleOnlyFwdUnReadTimeLimit.getText().toString().trim()));
        } else {
            rule.setOnlyFwdUnRead(false);
        }

        // Only the flag follows the checkbox. The content stays on the rule even when the template
        // is switched off, so ticking the box again restores it.
        rule.setCustomTemplate(cbCustomTemplate.isChecked());
        rule.setCustomTemplateContent(customTemplateContent);
        rule.setFwdContentSettings(cbFwdContentSettings.isChecked());
        rule.setFwdContentSettingsJson(fwdContentSettingsJson);
    }

    /**
     * Shows or hides the sender inputs for the current type. RULE_TYPE_NUMBER has no branch, so its
     * layout stays as onCreate left it. In that case the contact-only checkboxes stay hidden.
     */
    private void updateVisibilityByType() {
        // The content type hides the number inputs and shows the content inputs. It also re-shows
        // the contact-only checkboxes that onCreate hid.
        if (ruleType == PermissionConfig.RULE_TYPE_CONTENT) {
            // from ui
            tvRuleFrom.setVisibility(View.GONE);
            tvFromDesc.setVisibility(View.GONE);
            etRuleFrom.setVisibility(View.GONE);
            spFromNumberMatch.setVisibility(View.GONE);
            llFrom.setVisibility(View.GONE);

            spFromContentMatch.setVisibility(View.VISIBLE);
            tvRuleFromContent.setVisibility(View.VISIBLE);
            etRuleFromContent.setVisibility(View.VISIBLE);
            cbFromContentCaseOption.setVisibility(View.VISIBLE);
            llFromContent.setVisibility(View.VISIBLE);

            cbExcludeNumbers.setVisibility(View.VISIBLE);

            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }

        // This branch hides both the number and the content inputs, but keeps exclude-numbers and
        // the contact-only options visible.
        if (ruleType == 3) {
            // from ui
            tvRuleFrom.setVisibility(View.GONE);
            tvFromDesc.setVisibility(View.GONE);
            etRuleFrom.setVisibility(View.GONE);
            spFromNumberMatch.setVisibility(View.GONE);
            spFromContentMatch.setVisibility(View.GONE);
            llFrom.setVisibility(View.GONE);


            tvRuleFromContent.setVisibility(View.GONE);
            etRuleFromContent.setVisibility(View.GONE);
            cbFromContentCaseOption.setVisibility(View.GONE);
            llFromContent.setVisibility(View.GONE);

            cbExcludeNumbers.setVisibility(View.VISIBLE);

            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }

        // Both sender sections are shown, matching the validation rule that this type needs
        // numbers and content together.
        if (ruleType == PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT) {
            // from ui
            tvRuleFrom.setVisibility(View.VISIBLE);
            etRuleFrom.setVisibility(View.VISIBLE);
            spFromNumberMatch.setVisibility(View.VISIBLE);
            spFromContentMatch.setVisibility(View.VISIBLE);
            llFrom.setVisibility(View.VISIBLE);

            tvRuleFromContent.setVisibility(View.VISIBLE);
            etRuleFromContent.setVisibility(View.VISIBLE);
            cbFromContentCaseOption.setVisibility(View.VISIBLE);
            llFromContent.setVisibility(View.VISIBLE);

            cbExcludeNumbers.setVisibility(View.VISIBLE);

            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static entry used by the back-press dialog listener. A false result keeps the screen open.
     */
    static boolean saveFromActivity(EditRuleActivity activity) {
        return activity.validateAndSave();
    }

    /**
     * Returns false right away while the notice dialog is still open; it does not wait for the
     * user. The caller unticks its box, so a user who registers from the dialog has to tick the
     * option again afterwards.
     */
    private boolean checkRegistered() {
        boolean result = true;
        if (!RegisterManager.hasUserInfo(this, true)) {
            DialogUtils.showConfirmDialog(this, R.string.text_dialog_title_notice, R.string.toast_notify_register_needed,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int reason) {
                            // Choice 0 is the confirming button. Any other choice just closes the
                            // dialog.
                            if (reason == 0) {
                                Intent it = new Intent(EditRuleActivity.this, EditRegisterActivity.class);
                                EditRuleActivity.this.startActivity(it);

                            }
                        }
                    });
            result = false;
        }
        return result;
    }

    private void hideTelegramIfUnsupported() {
        // This runs at the end of onCreate, after the Telegram state has been restored. Only the
        // checkbox is hidden, and llToTelegram keeps the visibility onCreate gave it.
        if (AppStateUtils.isProCnLikeChannel(this)) {
            cbFwdToTelegram.setVisibility(View.GONE);
        }
    }

    /**
     * ButterKnife binds these listeners in onCreate before any setChecked call. Restoring a saved
     * rule therefore fires them too, with all their side effects such as registration dialogs and
     * permission requests.
     */
    @OnCheckedChanged(R.id.cbExcludeKeywords)
    public void onCheckChangedExcludeKeywords(boolean checked) {
        if (checked) {
            tvExcludeKeywordsDesc.setVisibility(View.VISIBLE);
            etExcludeKeywords.setVisibility(View.VISIBLE);
        } else {
            tvExcludeKeywordsDesc.setVisibility(View.GONE);
            etExcludeKeywords.setVisibility(View.GONE);
        }
    }

    /**
     * This gate also runs when onCreate restores a ticked net option. An unregistered user then
     * sees the dialog and the box is unticked at once.
     */
    @OnCheckedChanged(R.id.cb_fwd_by_net)
    public void onCheckChangedFwdByNet(boolean checked) {
        if (checked) {
            if (!checkRegistered()) {
                cbFwdByNet.setChecked(false);
                return;
            }
            llFwdNet.setVisibility(View.VISIBLE);
        } else {
            llFwdNet.setVisibility(View.GONE);
            // Unticking also hides the old-protocol checkbox, and ticking again does not bring it
            // back. It stays hidden until the screen is recreated.
            cbFwdByNetOld.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbFwdBySms)
    public void onCheckChangedFwdBySms(boolean checked) {
        if (checked) {
            llTo.setVisibility(View.VISIBLE);
        } else {
            llTo.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cb_fwdcontent_seetings)
    public void onCheckChangedFwdContentSettings(boolean checked) {
        if (checked) {
            llFwdContentSettings.setVisibility(View.VISIBLE);
        } else {
            llFwdContentSettings.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cb_fwd_to_email_addresses)
    public void onCheckChangedFwdToEmailAddresses(boolean checked) {
        if (checked) {
            llToEmailAddresses.setVisibility(View.VISIBLE);
            // Runs on every tick, including the one onCreate makes when saved addresses exist.
            EmailHelper.hasValidCredentials(this);
        } else {
            llToEmailAddresses.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cb_fwd_to_telegram)
    public void onCheckChangedFwdToTelegram(boolean checked) {
        if (checked) {
            llToTelegram.setVisibility(View.VISIBLE);
        } else {
            llToTelegram.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cb_fwd_to_web)
    public void onCheckChangedFwdToWeb(boolean checked) {
        if (checked) {
            // No section is shown for web forwarding. Ticking only runs the registration gate,
            // which unticks the box if there is no user info.
            if (!checkRegistered()) {
                cbFwdToWeb.setChecked(false);
            }
        }
    }

    @OnCheckedChanged(R.id.cbExcludeNumbers)
    public void onCheckChangedOfExcludeNumbers(boolean checked) {
        if (checked) {
            tvExcludeNumbersDesc.setVisibility(View.VISIBLE);
            llExcludeNumbers.setVisibility(View.VISIBLE);

        } else {
            tvExcludeNumbersDesc.setVisibility(View.GONE);
            llExcludeNumbers.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cb_only_fwd_contact_groups)
    public void onCheckChangedOnlyFwdContactGroups(boolean checked) {
        // Contact permission is requested on every change, whether the box is ticked or unticked.
        PermissionUtils.requestPermission(this, Manifest.permission.READ_CONTACTS);
        if (checked) {
            llEtRuleOnlyInContactGroup.setVisibility(View.VISIBLE);
        } else {
            llEtRuleOnlyInContactGroup.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cb_only_fwd_contacts)
    public void onCheckChangedOnlyFwdContacts(boolean checked) {
        PermissionUtils.requestPermission(this, Manifest.permission.READ_CONTACTS);
    }

    @OnCheckedChanged(R.id.cb_is_only_fwd_unread)
    public void onCheckChangedOnlyFwdUnRead(boolean checked) {
        if (checked) {
            llEtRuleFwdUnRead.setVisibility(View.VISIBLE);
        } else {
            llEtRuleFwdUnRead.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbReplaceRule)
    public void onCheckChangedReplaceRule(boolean checked) {
        if (checked) {
            llReplaceRule.setVisibility(View.VISIBLE);
        } else {
            llReplaceRule.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbReplaceRuleDynamic)
    public void onCheckChangedReplaceRuleDynamic(boolean checked) {
        if (checked) {
            llReplaceRuleDynamic.setVisibility(View.VISIBLE);
        } else {
            llReplaceRuleDynamic.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbTimeRange)
    public void onCheckChangedTimeRange(boolean checked) {
        if (checked) {
            llTimeRange.setVisibility(View.VISIBLE);
        } else {
            llTimeRange.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbFwdWx)
    public void onCheckChangedcbFwdWx(boolean checked) {
        if (checked) {
            llFwdWx.setVisibility(View.VISIBLE);
        } else {
            llFwdWx.setVisibility(View.GONE);
        }
    }

    /**
     * Each chooser uses its own request code, which onActivityResult branches on: 121 groups, 116
     * senders, 117 excluded numbers, 118 targets, 120 time range, 123 replace rules, 126 dynamic
     * replace, 153 template, 154 content settings, 2027 WeChat, 2028 net.
     */
    public void onChooseContactGroup(View view) {
        Intent it = new Intent(getBaseContext(), ChooseContactsGroupActivity.class);
        it.putExtra("singleSelectionMode", false);
        startActivityForResult(it, 121);
    }

    public void onChooseExcludeNumbers(View view) {
        Intent it = new Intent(getBaseContext(), EditNumbersActivity.class);
        // splitNumbers returns null for an empty field, so the editor can receive a null list.
        it.putStringArrayListExtra("numberList", splitNumbers(etExcludeNumbers));
        // These flags are sent as the Strings "false" and "true", not as booleans.
        it.putExtra("checkNumberFormat", "false");
        // Only the exclude list asks for wildcard support. The sender editor below sends the
        // format flag alone.
        it.putExtra("supportWildcard", "true");
        startActivityForResult(it, 117);
    }

    public void onChooseFrom(View view) {
        Intent it = new Intent(getBaseContext(), EditNumbersActivity.class);
        it.putStringArrayListExtra("numberList", splitNumbers(etRuleFrom));
        it.putExtra("checkNumberFormat", "false");
        startActivityForResult(it, 116);

    }

    public void onChooseNet(View view) {
        Intent it = new Intent(getBaseContext(), ChooseNetNumbersActivity.class);
        it.putExtra("singleSelectionMode", false);
        startActivityForResult(it, 2028);
    }

    public void onChooseTo(View view) {
        Intent it = new Intent(getBaseContext(), EditNumbersActivity.class);
        it.putStringArrayListExtra("numberList", splitNumbers(etRuleTo));
        // The target editor gets no flags. onActivityResult limits the returned list to one number
        // without an active license.
        startActivityForResult(it, 118);
    }

    public void onChooseWx(View view) {
        Intent it = new Intent(getBaseContext(), ChooseWxNumbersActivity.class);
        it.putExtra("singleSelectionMode", false);
        startActivityForResult(it, 2027);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_rule);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        Intent toCome = this.getIntent();
        String ruleDesc = null, ruleFrom = null, ruleFromContent = null, ruleTo = null, excludeNumbers = null, excludeKeywords = null;
        int fromMatchType;
        int fromContentMatchType = 0;
        boolean fromContentCaseInsensitive = false;
        boolean deleteOriginSMS, readAfterFwd, isFwdBySms, isToWeb;
        boolean isOnlyFwdContacts, isOnlyFwdContactGroups, isFwdContentSettings, isCustomTemplate;
        String groups = null;
        boolean isFwdWx, isOnlyFwdUnRead, isFwdByNet, isFwdByNetOld;
        String fwdWxNumbers = "";
        String fwdNetNumbers = "";
        String unReadTimeLimit = null;
        String emailAddresses = null;
        String fwdTelegramTargetUsernames = null;
        fromMatchType = 0;
        isFwdBySms = false;
        isToWeb = false;
        isFwdWx = false;
        isFwdByNet = false;
        isFwdByNetOld = false;
        deleteOriginSMS = false;
        readAfterFwd = false;
        isOnlyFwdContacts = false;
        isOnlyFwdContactGroups = false;
        isFwdContentSettings = false;
        isOnlyFwdUnRead = false;
        isCustomTemplate = false;
        // Without extras every value keeps its default, which gives a new rule of type
        // RULE_TYPE_NUMBER.
        if (toCome != null && toCome.getExtras() != null) {
            // Reading through getExtras().getString gives the same value as getStringExtra for
            // this key.
            ruleDesc = toCome.getExtras().getString("ruleDesc");
            ruleFrom = toCome.getStringExtra("ruleFrom");
            ruleFromContent = toCome.getStringExtra("ruleFromContent");
            fromContentCaseInsensitive = toCome.getBooleanExtra("ruleFromContentCaseInsensitive", false);
            ruleTo = toCome.getStringExtra("ruleTo");
            excludeNumbers = toCome.getStringExtra("ruleExcludeNumbers");
            excludeKeywords = toCome.getStringExtra("ruleExcludeKeywords");
            fromMatchType = toCome.getIntExtra("ruleFromNumberMatchType", 0);
            fromContentMatchType = toCome.getIntExtra("ruleFromContentMatchType", 0);
            // Only the presence of this extra decides between adding and editing in
            // validateAndSave.
            ruleMd5 = toCome.getStringExtra("ruleMD5");
            ruleCreateTime = toCome.getLongExtra("ruleCreateTime", 0L);
            toCome.getBooleanExtra("ruleFromNumberLike", true);
            deleteOriginSMS = toCome.getBooleanExtra("deleteOrigin", false);
            readAfterFwd = toCome.getBooleanExtra("readAfterFwd", false);
            isFwdByNet = toCome.getBooleanExtra("fwdByNet", false);
            isFwdBySms = toCome.getBooleanExtra("fwdBySms", false);
            isToWeb = toCome.getBooleanExtra("fwdToWeb", false);
            isOnlyFwdContacts = toCome.getBooleanExtra("onlyFwdContacts", false);
            isOnlyFwdContactGroups = toCome.getBooleanExtra("onlyFwdContactGroups", false);
            groups = toCome.getStringExtra("groups");

            timeRangeJsonString = toCome.getStringExtra("ruleTimeRange");
            replaceRuleJsonString = toCome.getStringExtra("ruleReplaceRule");
            replaceRuleDynamicJsonString = toCome.getStringExtra("ruleReplaceRuleDynamic");

            emailAddresses = toCome.getStringExtra("ruleEmails");
            fwdTelegramTargetUsernames = toCome.getStringExtra("ruleTelegrams");

            checkUnFwdHistory = toCome.getBooleanExtra("checkUnFwdHistory", false);
            isOnlyFwdUnRead = toCome.getBooleanExtra("onlyFwdUnRead", false);
            unReadTimeLimit = toCome.getStringExtra("fwdUnReadTimeLimit");
            isFwdWx = toCome.getBooleanExtra("fwdWx", false);
            fwdWxNumbers = toCome.getStringExtra("fwdWxNumbers");
            isFwdByNetOld = toCome.getBooleanExtra("fwdByNetOld", false);
            fwdNetNumbers = toCome.getStringExtra("fwdByNetNumbers");

            isCustomTemplate = toCome.getBooleanExtra("isCustomTemplate", false);
            customTemplateContent = toCome.getStringExtra("customTemplateContent");
            isFwdContentSettings = toCome.getBooleanExtra("isFwdContentSettings", false);
            fwdContentSettingsJson = toCome.getStringExtra("fwdContentSettingsJson");

            ruleType = toCome.getIntExtra("ruleType", PermissionConfig.RULE_TYPE_NUMBER);
        }

        String ruleTypeString = Rule.getRuleTypeString(getBaseContext(), ruleType);
        // The default name is the type label followed by the current date and time. The "ruleDesc"
        // extra replaces it further down, once every other section has been restored.
        tvRuleDesc.setText(ruleTypeString + TimeUtils.formatDateTimeWithContext(getBaseContext(), System.currentTimeMillis()));

        // Saved match types outside the spinner ranges fall back to position 0.
        setupFromNumberSpinner(fromMatchType);
        setupFromContentSpinner(fromContentMatchType);
        etRuleFromContent.setHint(R.string.text_hint_sender_content);
        etRuleTo.setHint(R.string.hint_input_sms_forward_to_numbers);
        etExcludeNumbers.setHint(R.string.edittext_hint_type_exclude_numbers);
        // The contact-only options start hidden. updateVisibilityByType shows them again for types
        // that have a branch there, so for number rules they stay hidden even when restored as
        // ticked.
        cbOnlyFwdContacts.setVisibility(View.GONE);
        cbOnlyFwdContactGroups.setVisibility(View.GONE);
        llEtRuleOnlyInContactGroup.setVisibility(View.GONE);

        // Ticking here fires onCheckChangedOfExcludeNumbers, which shows the description and input
        // row.
        if (null != excludeNumbers && excludeNumbers.trim().length() > 0) {
            cbExcludeNumbers.setVisibility(View.VISIBLE);
            cbExcludeNumbers.setChecked(true);
            etExcludeNumbers.setText(excludeNumbers);
        } else {
            cbExcludeNumbers.setChecked(false);
        }

        // When there are no saved addresses the field is cleared, so the email channel counts as
        // unset in validateAndSave.
        if (null != emailAddresses && emailAddresses.length() > 0) {
            cbFwdToEmailAddresses.setChecked(true);
            llToEmailAddresses.setVisibility(View.VISIBLE);
            etRuleToEmailAddresses.setText(emailAddresses);
        } else {
            cbFwdToEmailAddresses.setChecked(false);
            llToEmailAddresses.setVisibility(View.GONE);
            // here clear the content
            etRuleToEmailAddresses.setText("");
        }

        if (null != fwdTelegramTargetUsernames && fwdTelegramTargetUsernames.length() > 0) {
            cbFwdToTelegram.setChecked(true);
            llToTelegram.setVisibility(View.VISIBLE);
            etRuleToTelegram.setText(fwdTelegramTargetUsernames);
        } else {
            cbFwdToTelegram.setChecked(false);
            llToTelegram.setVisibility(View.GONE);
            // here clear the content
            etRuleToTelegram.setText("");
        }

        if (deleteOriginSMS) {
            cbDeleteOrigin.setChecked(true);
        }

        if (readAfterFwd) {
            cbReadAfterFwd.setChecked(true);
        }

        // On SDK 21 and above these two options are hidden but keep their restored state.
        // validateAndSave still saves that state.
        if (AppStateUtils.getSdkVersion(this) >= 21) {
            cbDeleteOrigin.setVisibility(View.GONE);
            cbReadAfterFwd.setVisibility(View.GONE);
        }

        if (isFwdBySms) {
            llTo.setVisibility(View.VISIBLE);
            cbFwdBySms.setChecked(true);
        } else {
            llTo.setVisibility(View.GONE);
        }
        // The old-protocol state is restored even when the checkbox ends up hidden, and
        // validateAndSave saves it from the box.
        cbFwdByNetOld.setChecked(isFwdByNetOld);
        etRuleFwdNet.setText(fwdNetNumbers);
        // This fires onCheckChangedFwdByNet. Without registration the box is unticked again, while
        // the section visibility below still follows the extra.
        cbFwdByNet.setChecked(isFwdByNet);
        if (isFwdByNet) {
            llFwdNet.setVisibility(View.VISIBLE);
        } else {
            llFwdNet.setVisibility(View.GONE);
            cbFwdByNetOld.setVisibility(View.GONE);
        }
        if (isToWeb) {
            cbFwdToWeb.setChecked(true);
        }

        // The listener for this box requests contact permission when the box is ticked.
        if (isOnlyFwdContacts) {
            cbOnlyFwdContacts.setChecked(true);
        }

        if (isCustomTemplate) {
            cbCustomTemplate.setChecked(true);
            tvCustomTemplate.setText(customTemplateContent);
            llCustomTemplate.setVisibility(View.VISIBLE);
        } else {
            cbCustomTemplate.setChecked(false);
            llCustomTemplate.setVisibility(View.GONE);
        }

        if (isFwdContentSettings) {
            cbFwdContentSettings.setChecked(true);
            tvFwdContentSettings.setText(fwdContentSettingsJson);
            llFwdContentSettings.setVisibility(View.VISIBLE);
        } else {
            cbFwdContentSettings.setChecked(false);
            llFwdContentSettings.setVisibility(View.GONE);
        }

        // Ticking fires onCheckChangedOnlyFwdContactGroups, which requests contact permission and
        // shows the group row.
        if (isOnlyFwdContactGroups) {
            cbOnlyFwdContactGroups.setChecked(true);
            llEtRuleOnlyInContactGroup.setVisibility(View.VISIBLE);
        }


        // Two fields hold the groups: group names for display and the validation check, and the
        // raw id string that gets saved.
        if (groups != null) {
            etRuleOnlyInContactGroup.setText(ContactUtils.getGroupNamesFromIds(this, groups, " "));
            etRuleOnlyInContactGroup2.setText(groups);
        }

        if (isFwdWx) {
            cbFwdWx.setChecked(true);
            llFwdWx.setVisibility(View.VISIBLE);
        } else {
            cbFwdWx.setChecked(false);
            llFwdWx.setVisibility(View.GONE);
        }

        // A blank or missing WeChat list clears the field, so a ticked WeChat option fails
        // validation until numbers are chosen.
        if (StringUtils.isNotBlank(fwdWxNumbers)) {
            etRuleFwdWx.setText(fwdWxNumbers);
        } else {
            etRuleFwdWx.setText("");
        }

        // TimeRange.toDesc builds the readable summary. An empty description later blocks saving
        // even when the JSON is present.
        if (timeRangeJsonString != null && timeRangeJsonString.length() > 0) {
            cbTimeRange.setChecked(true);
            tvTimeRangeDesc.setText(TimeRange.toDesc(this, timeRangeJsonString));
        } else {
            cbTimeRange.setChecked(false);
        }
        if (cbTimeRange.isChecked()) {
            llTimeRange.setVisibility(View.VISIBLE);
        } else {
            llTimeRange.setVisibility(View.GONE);
        }

        if (replaceRuleJsonString != null && replaceRuleJsonString.length() > 0) {
            cbReplaceRule.setChecked(true);
            tvReplaceRuleDesc.setText(ReplaceRule.toDesc(this, replaceRuleJsonString));
        } else {
            cbReplaceRule.setChecked(false);
        }
        if (replaceRuleDynamicJsonString != null && replaceRuleDynamicJsonString.length() > 0) {
            cbReplaceRuleDynamic.setChecked(true);
            // The dynamic replace description shows the raw JSON rather than a summary.
            tvReplaceRuleDynamicDesc.setText(replaceRuleDynamicJsonString);
        } else {
            cbReplaceRuleDynamic.setChecked(false);
        }

        if (cbReplaceRule.isChecked()) {
            llReplaceRule.setVisibility(View.VISIBLE);
        } else {
            llReplaceRule.setVisibility(View.GONE);
        }
        if (cbReplaceRuleDynamic.isChecked()) {
            llReplaceRuleDynamic.setVisibility(View.VISIBLE);
        } else {
            llReplaceRuleDynamic.setVisibility(View.GONE);
        }

        cbOnlyFwdUnRead.setChecked(isOnlyFwdUnRead);
        // The limit arrives as a String extra and is shown as is. It is checked only at save time.
        if (unReadTimeLimit != null) {
            etRuleOnlyFwdUnReadTimeLimit.setText(unReadTimeLimit);
        }
        if (cbOnlyFwdUnRead.isChecked()) {
            llEtRuleFwdUnRead.setVisibility(View.VISIBLE);
        } else {
            llEtRuleFwdUnRead.setVisibility(View.GONE);
        }

        if (null != excludeKeywords && excludeKeywords.trim().length() > 0) {
            cbExcludeKeywords.setVisibility(View.VISIBLE);
            cbExcludeKeywords.setChecked(true);
            etExcludeKeywords.setText(excludeKeywords);
        } else {
            cbExcludeKeywords.setChecked(false);
        }
        // A null view here would skip the history option.
        if (cbCheckUnFwdHistory != null) {
            cbCheckUnFwdHistory.setChecked(checkUnFwdHistory);
            if (checkUnFwdHistory) {
                tvCheckUnFwdHistoryDesc.setVisibility(View.VISIBLE);
            } else {
                tvCheckUnFwdHistoryDesc.setVisibility(View.GONE);
            }
        }

        // This second pass restores the text fields once all toggles are set. It also ticks the
        // exclude options again when the saved values are non-empty.
        if (null != toCome && toCome.getExtras() != null) {
            if (ruleDesc != null) {
                tvRuleDesc.setText(ruleDesc);
            }
            if (ruleFrom != null) {
                etRuleFrom.setText(ruleFrom);
            }
            if (ruleFromContent != null) {
                etRuleFromContent.setText(ruleFromContent);
            }
            if (fromContentCaseInsensitive) {
                cbFromContentCaseOption.setChecked(true);
            }
            if (ruleTo != null) {
                etRuleTo.setText(ruleTo);
            }
            if (null != excludeNumbers && excludeNumbers.trim().length() > 0) {
                cbExcludeNumbers.setChecked(true);
            }

            if (null != excludeKeywords && excludeKeywords.length() > 0) {
                cbExcludeKeywords.setChecked(true);
            }

        }
        // This must come after every restore step, because it overrides visibilities set above for
        // the sender and contact views.
        updateVisibilityByType();
        hideTelegramIfUnsupported();
        // The title uses the add-rule text in both add and edit mode.
        setTitle(getString(R.string.text_add_rule));
    }

    /**
     * The current content is passed only when it exists, so the editor opens empty for a new
     * template. The result comes back through request 153.
     */
    public void onEditCustomTemplate(View v) {
        Intent it = new Intent(getBaseContext(), EditCustomTemplateActivity.class);
        if (null != customTemplateContent) {
            it.putExtra("ruleCustomTemplateString", customTemplateContent);
        }
        startActivityForResult(it, 153);
    }

    public void onEditFwdContentSettings(View v) {
        Intent it = new Intent(getBaseContext(), EditFwdContentSettingsActivity.class);
        if (null != fwdContentSettingsJson) {
            it.putExtra("fwdContentSettingsJson", fwdContentSettingsJson);
        }
        startActivityForResult(it, 154);
    }

    public void onEditReplaceRule(View v) {
        Intent it = new Intent(getBaseContext(), EditReplaceRuleActivity.class);
        if (null != replaceRuleJsonString) {
            it.putExtra("replaceRuleListJsonString", replaceRuleJsonString);
        }
        startActivityForResult(it, 123);
    }

    public void onEditReplaceRuleDynamic(View v) {
        Intent it = new Intent(getBaseContext(), EditReplaceRuleDynamicActivity.class);
        if (null != replaceRuleDynamicJsonString) {
            it.putExtra("replaceRuleDynamicJsonString", replaceRuleDynamicJsonString);
        }
        startActivityForResult(it, 126);
    }

    /**
     * The rename dialog ignores blank input and keeps the existing name. A name typed here
     * replaces the default one built in onCreate.
     */
    public void onEditRuleDesc(View v) {
        final EditText input = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_input_name);
        builder.setMessage(this.getString(R.string.hint_input_name));
        builder.setView(input);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString().trim();
                if (value.length() > 0) {
                    if (tvRuleDesc != null) {
                        tvRuleDesc.setText(value.trim());
                    }
                    Toast.makeText(getBaseContext(), R.string.toast_name_updated, Toast.LENGTH_LONG).show();
                    StubLogger.logInfo("change_rule_name");
                }
            }
        });
        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public void onEditTimeRange(View v) {
        Intent it = new Intent(getBaseContext(), EditTimeRangeActivity.class);
        if (null != timeRangeJsonString) {
            it.putExtra("timeRangeListJsonString", timeRangeJsonString);
        }
        startActivityForResult(it, 120);
    }

    public void onHelpHowEmailWorks(View v) {
        String title = getString(R.string.text_help_how_email_works);
        Intent it = new Intent(getBaseContext(), EditHelpActivity.class);
        it.putExtra("helpTitle", title);
        it.putExtra("helpContentResId", R.string.text_help_how_email_works_content);
        startActivity(it);
    }

    public void onHelpHowTelegramWorks(View v) {
        String title = getString(R.string.text_telegram_help_title);
        Intent it = new Intent(getBaseContext(), EditHelpActivity.class);
        it.putExtra("helpTitle", title);
        it.putExtra("helpContentResId", R.string.text_help_how_telegram_works_content);
        startActivity(it);
    }

    public void onManageEmail(View v) {
        Intent it = new Intent(this, EditEmailActivity.class);
        startActivity(it);
    }

    public void onManageFwdByNet(View v) {

    }

    public void onManageWx(View v) {
        Intent it = new Intent(this, EditFwdWxActivity.class);
        startActivity(it);
    }

    /**
     * The flag is set before validation, so even a rejected save turns off the back-press save
     * dialog. Only a successful save closes the screen.
     */
    public void onSaveRule(View v) {
        saveRequested = true;
        boolean success = validateAndSave();
        if (success) {
            finish();
        }
    }

    @OnCheckedChanged(R.id.cb_check_unfwdsms)
    public void onCheckChangedCheckUnFwdHistory(boolean checked) {
        StubLogger.logInfo("update_check_unfwdsms_rule:" + checked);
        checkUnFwdHistory = checked;
        tvCheckUnFwdHistoryDesc.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged(R.id.cb_custom_template)
    public void onCheckChangedCustomTemplate(boolean checked) {
        if (checked) {
            llCustomTemplate.setVisibility(View.VISIBLE);
        } else {
            llCustomTemplate.setVisibility(View.GONE);
        }
    }


    /**
     * Splits the field on single spaces. For example " 123 456 " becomes ["123","456"], while "1
     * 2" gives ["1","","2"] because the doubled space leaves an empty entry. An empty field
     * returns null, not an empty list.
     */
    private ArrayList splitNumbers(TextView edit) {
        String numbersString = edit.getText().toString().trim();
        if (numbersString.length() == 0) return null;
        List nums_old = Arrays.asList(numbersString.split(" "));
        ArrayList nums = new ArrayList();
        nums.addAll(nums_old);
        return nums;
    }

    /**
     * Position 0 is include-match and position 1 is extract. Any other saved value, such as 5,
     * selects position 0.
     */
    private void setupFromContentSpinner(int selected) {
        List<String> typeList = new ArrayList<String>();
        typeList.add(getString(R.string.text_rule_conent_include_match));
        typeList.add(getString(R.string.text_rule_conent_extract));
        ArrayAdapter<String> fromContentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                typeList);
        fromContentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFromContentMatch.setAdapter(fromContentAdapter);

        switch (selected) {
            case 0:
                spFromContentMatch.setSelection(0);
                break;
            case 1:
                spFromContentMatch.setSelection(1);
                break;
            default:
                spFromContentMatch.setSelection(0);
                break;
        }
    }

    /**
     * Positions 0 to 3 follow the order of the labels added above. For example a saved type of 2
     * selects the full-match label, and 7 falls back to 0.
     */
    private void setupFromNumberSpinner(int selected) {
        List<String> typeList = new ArrayList<String>();
        typeList.add(getString(R.string.text_rule_sender_fullcontain));
        typeList.add(getString(R.string.text_rule_sender_contain));
        typeList.add(getString(R.string.text_rule_sender_fullmatch));
        typeList.add(getString(R.string.text_rule_sender_extract));
        ArrayAdapter<String> fromSmsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                typeList);
        fromSmsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFromNumberMatch.setAdapter(fromSmsAdapter);

        switch (selected) {
            case 0:
                spFromNumberMatch.setSelection(0);
                break;
            case 1:
                spFromNumberMatch.setSelection(1);
                break;
            case 2:
                spFromNumberMatch.setSelection(2);
                break;
            case 3:
                spFromNumberMatch.setSelection(3);
                break;
            default:
                spFromNumberMatch.setSelection(0);
                break;
        }
    }

    /**
     * Counts space-separated Telegram usernames. For example "a b" gives two values, which needs
     * an active license, while a single name always passes. Exceptions are logged and count as a
     * pass.
     */
    private boolean checkLicenseLimit(Rule rule) {
        if (rule != null) {
            try {
                String fwdTelegramTargetUsernames = rule.getFwdTelegramTargetUsernames();
                if (StringUtils.isNotEmpty(fwdTelegramTargetUsernames)) {
                    String[] values = fwdTelegramTargetUsernames.split(" ");
                    // more than one telegram target needs an active license
                    if (values != null && values.length > 1 && !LicenseManager.isLicenseActive(this)) {
                        Toast.makeText(this, R.string.toast_save_rule_exceed_license_2, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            } catch (Exception ex) {
                AppLog.logException("", ex);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing. data is read without a null check, and the "numbers"
        // extra is read for every request code, giving null for those that do not return it.
        if (resultCode == RESULT_OK) {
            List<String> nums = data.getStringArrayListExtra("numbers");
            if (requestCode == 116) {
                // came from choose from
                etRuleFrom.setText(ContactUtils.appendMissingItems("", nums, " "));
                etRuleFrom.setSelected(true);
            } else if (requestCode == 117) {
                etExcludeNumbers.setText(ContactUtils.appendMissingItems("", nums, " "));
                etExcludeNumbers.setSelected(true);
            } else if (requestCode == 118) {
                //check count
                etRuleTo.getText().toString();
                // Without an active license, more than one target is refused and the field keeps
                // its old numbers. For example a returned list of two numbers shows the license
                // toast.
                if (nums != null && nums.size() > 1) {
                    if (!LicenseManager.isLicenseActive(this)) {
                        Toast.makeText(this, R.string.toast_save_rule_exceed_license_1, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                etRuleTo.setText(ContactUtils.appendMissingItems("", nums, " "));
                etRuleTo.setSelected(true);
            }
            if (requestCode == 120) {
                timeRangeJsonString = data.getStringExtra("timeRangeListJsonString");
                // When the editor returns no ranges, the option is switched off and its
                // description blanked, which keeps validateAndSave consistent with an empty
                // setting.
                List<TimeRange> list = JsonUtils.parseTimeRanges(timeRangeJsonString);
                if (list.size() == 0) {
                    cbTimeRange.setChecked(false);
                    llTimeRange.setVisibility(View.GONE);
                    tvTimeRangeDesc.setText("");
                } else {
                    tvTimeRangeDesc.setText(TimeRange.toDesc(this, timeRangeJsonString));
                }
            }

            if (requestCode == 123) {
                replaceRuleJsonString = data.getStringExtra("replaceRuleListJsonString");
                List<ReplaceRule> list = JsonUtils.parseReplaceRules(replaceRuleJsonString);
                if (list.size() == 0) {
                    cbReplaceRule.setChecked(false);
                    llReplaceRule.setVisibility(View.GONE);
                    tvReplaceRuleDesc.setText("");
                } else {
                    tvReplaceRuleDesc.setText(ReplaceRule.toDesc(this, replaceRuleJsonString));
                }
            }

            if (requestCode == 126) {
                replaceRuleDynamicJsonString = data.getStringExtra("replaceRuleDynamicJsonString");
                // With Gson a null or empty string parses to null, and that unticks and hides the
                // section. Otherwise the raw JSON is shown as the description.
                ReplaceDynamicRule rule = gson.fromJson(replaceRuleDynamicJsonString, ReplaceDynamicRule.class);
                if (rule == null) {
                    cbReplaceRuleDynamic.setChecked(false);
                    llReplaceRuleDynamic.setVisibility(View.GONE);
                    tvReplaceRuleDynamicDesc.setText("");
                } else {
                    tvReplaceRuleDynamicDesc.setText(replaceRuleDynamicJsonString);
                }
            }

            if (requestCode == 153) {
                customTemplateContent = data.getStringExtra("ruleCustomTemplateString");
                // A null or empty template parses to null and unticks the template.
                // validateAndSave would otherwise reject the empty content while the box is still
                // ticked.
                CustomTemplateRule rule = gson.fromJson(customTemplateContent, CustomTemplateRule.class);
                if (rule == null) {
                    cbCustomTemplate.setChecked(false);
                    llCustomTemplate.setVisibility(View.GONE);
                    tvCustomTemplate.setText("");
                } else {
                    tvCustomTemplate.setText(customTemplateContent);
                }
            }

            if (requestCode == 154) {
                fwdContentSettingsJson = data.getStringExtra("fwdContentSettingsJson");
                // Same pattern as the template: an empty result unticks the section, and a
                // non-empty one shows the raw JSON.
                FwdContentSettingsRule rule = gson.fromJson(fwdContentSettingsJson, FwdContentSettingsRule.class);
                if (rule == null) {
                    cbFwdContentSettings.setChecked(false);
                    llFwdContentSettings.setVisibility(View.GONE);
                    tvFwdContentSettings.setText("");
                } else {
                    tvFwdContentSettings.setText(fwdContentSettingsJson);
                }
            }
            // Group names go to the display field and ids to the field that gets saved, matching
            // the split set up in onCreate.
            if (requestCode == 121) {
                ArrayList<String> groupNames = data.getStringArrayListExtra("selected");
                String groupIds = data.getStringExtra("selectedIds");
                if (etRuleOnlyInContactGroup != null) {

                    etRuleOnlyInContactGroup.setText(ContactUtils.joinGroupNames(this, groupNames, " "));
                }
                if (etRuleOnlyInContactGroup2 != null) {
                    etRuleOnlyInContactGroup2.setText(groupIds);
                }
            }
            // The chosen WeChat numbers are stored in the field as a JSON list string, and that
            // string is saved as the rule's WeChat targets. An empty selection clears the field.
            if (requestCode == 2027) {
                ArrayList<String> wxNums = data.getStringArrayListExtra("selectedWxNumbers");
                if (CollectionUtils.isNotEmpty(wxNums)) {
                    String temp = JsonUtils.toJsonStringList(wxNums);
                    etRuleFwdWx.setText(temp);
                } else {
                    etRuleFwdWx.setText("");
                }
            }
            // Net targets use the same JSON list format as WeChat, and an empty selection likewise
            // clears the field.
            if (requestCode == 2028) {
                ArrayList<String> netNums = data.getStringArrayListExtra("selectedNetNumbers");
                if (CollectionUtils.isNotEmpty(netNums)) {
                    String temp = JsonUtils.toJsonStringList(netNums);
                    etRuleFwdNet.setText(temp);
                } else {
                    etRuleFwdNet.setText("");
                }
            }

        }

    }

    /**
     * Without a prior save attempt, the user is asked whether to save. Choice 0 saves. The screen
     * closes in both cases, unless validation rejects the save and shows a toast.
     */
    @Override
    public void onBackPressed() {
        if (!saveRequested) {
            DialogUtils.showConfirmDialog(this, R.string.text_dialog_title_notice, R.string
                    .dialog_message_confirm_save, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm(int which) {
                    if (which == 0) {
                        // A failed save returns without closing, and the toast from
                        // validateAndSave explains why. Any other choice falls through and closes
                        // the screen without saving.
                        if (!EditRuleActivity.saveFromActivity(EditRuleActivity.this)) {
                            return;
                        }
                    }
                    EditRuleActivity.super.onBackPressed();
                }
            });
        } else {
            // After a save attempt through onSaveRule, back closes the screen directly and unsaved
            // changes are lost.
            super.onBackPressed();
        }
    }
}
