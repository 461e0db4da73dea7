/*
 * Backs a list of forwarding rules read from RuleStore and turns each rule into a row. Each row's
 * summary starts from a template chosen by the rule's type, followed by a comma-joined tail for
 * every optional setting the rule has. Tapping a row opens the rule in RulesActivity for editing.
 * A long press opens a dialog of options, and handleOption routes the picked option back to the
 * activity. deleteRule and toggleEnable change the in-memory list, redraw the rows and then write
 * the whole list back through RuleStore, while reloadRules replaces the list with a fresh read.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.ReplaceDynamicRule;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.SmsForwardHelper;

import dialogs.ActivityDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RuleListAdapter extends BaseAdapter {
    /**
     * Used as the Context for strings and system services and as the target of the edit, confirm
     * and resend calls; setActivity swaps it.
     */
    private RulesActivity activity;
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Raw list of Rule objects that getView, getRule and deleteRule cast or remove directly; a
     * null list counts as zero rows in getCount.
     */
    private List rules = null;
    /**
     * Static, so each construction replaces the inflater that every instance uses in getView.
     */
    private static LayoutInflater inflater;
    private ArrayList<String> options;

    /**
     * These three fields are rebuilt by initDialog on every long press, so each options dialog is
     * a new instance.
     */
    ListView listView;
    Dialog dialog;
    ArrayAdapter dialogAdapter;

    public RuleListAdapter(RulesActivity activity) {

        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The position of each entry is the index handleOption switches on (0 edit, 1 delete and
        // 2 on or off after confirming, 3 resend), so reordering these changes what a tap does.
        if (options == null) {
            options = new ArrayList<String>();
            options.add(activity.getString(R.string.string_edit_rule));
            options.add(activity.getString(R.string.del_selected_item));
            options.add(activity.getString(R.string.toggle_selected_item));
            options.add(activity.getString(R.string.rule_resend_unforwarded));
        }
        // The list is read once here, so changes made outside this adapter appear only after
        // reloadRules.
        rules = RuleStore.getAll(activity.getBaseContext());
    }

    /**
     * Returns the keywords unchanged when they are null, blank or one word after trimming.
     * Otherwise it splits them on single spaces and joins the parts with a localized connector:
     * the OR connector when matchKeywordsType is 1 and the AND connector for any other value. For
     * example, "sale promo" with type 1 becomes "sale", a space, the OR connector, a space and
     * "promo".
     */
    private String formatKeywords(Context context, String fromContent, int matchKeywordsType) {
        if (fromContent == null || fromContent.trim().length() == 0 || fromContent.trim().indexOf(" ") == -1) {
            return fromContent;
        } else {
            String connector = context.getString(R.string.string_keywords_and_connector);
            if (matchKeywordsType == 1) {
                connector = context.getString(R.string.string_keywords_or_connector);
            }
            // The untrimmed string is split, so a leading space or a run of spaces yields empty
            // parts that still get a connector, as "a  b" gives three parts.
            String[] strings = fromContent.split(" ");
            StringBuffer stringBuffer = new StringBuffer();
            if (strings != null) {
                for (int i = 0; i < strings.length; i++) {
                    stringBuffer.append(strings[i]);
                    if (i < strings.length - 1) {
                        stringBuffer.append(" " + connector + " ");
                    }
                }
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Builds a new cancelable dialog from the filter_dialog layout and gives its filter_list an
     * empty string adapter, which showOptions fills afterwards.
     */
    private void initDialog() {
        dialog = new ActivityDialog(activity);
        dialog.setContentView(R.layout.filter_dialog);
        listView = (ListView) dialog.findViewById(R.id.filter_list);
        dialogAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1);
        listView.setAdapter(dialogAdapter);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.string_select_filter);
    }

    /**
     * A null rule is ignored, and any position outside 0 to 3 does nothing. Delete and toggle go
     * to the activity's confirm dialog with action codes 1 and 2 instead of changing the list
     * here.
     */
    private void handleOption(Rule rule, int which) {
        if (rule == null) return;
        switch (which) {
            case 0:
                activity.editRule(rule);
                break;
            case 1:
                activity.showRuleConfirmDialog(1, rule);
                break;

            case 2:
                activity.showRuleConfirmDialog(2, rule);
                break;
            case 3:
                activity.resendUnforwardedRule(rule);
                break;
        }

    }


    /**
     * Writes the entire current list rather than one rule, so it has to run after the in-memory
     * change is made.
     */
    private void saveRules() {

        RuleStore.save(activity.getBaseContext(),rules);
    }


    /**
     * Options are added only for a non-null rule, so a null rule gives an empty dialog. The click
     * listener captures this rule, so the tapped position always applies to it.
     */
    private void showOptions(final Rule rule) {
        initDialog();
        dialogAdapter.clear();
        if (rule != null) {
            for (String opt : options) {
                dialogAdapter.add(opt);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                handleOption(rule, position);
                dialog.dismiss();
            }
        });
        // If the dialog cannot be shown, the exception is caught and a short toast appears
        // instead.
        try {
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.string_error_dialog,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * List.remove(Object) uses equals and drops only the first match; the rows are redrawn before
     * the list is saved.
     */
    public void deleteRule(Rule rule) {
        rules.remove(rule);
        notifyDataSetChanged();
        saveRules();
    }

    public void toggleEnable(Rule rule) {
        // Flips the flag on the same Rule object held in the list, so both the redrawn row and the
        // saved list see the new state.
        rule.setEnable(!rule.isEnable());
        notifyDataSetChanged();
        saveRules();
        // a freshly enabled rule that checks history starts looking for unforwarded messages
        if(rule.isEnable() && rule.isCheckUnFwdHistory()){
            AppLog.logDebug("rule "+rule.getDescription()+" enabled,start check unfwded sms for this rule.");
            SmsForwardHelper.checkUnforwardedForRuleAsync(activity,rule);
        }
    }
    /**
     * Returns null only when no list was loaded; a position out of range throws from the list's
     * get.
     */
    public Rule getRule(int position) {
        if (rules == null) return null;
        return (Rule) rules.get(position);
    }

    @Override
    public int getCount() {
        return rules == null?0:rules.size();
    }

    /**
     * Returns the position boxed as an Integer; getRule is the way to reach the Rule at a
     * position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given and fills the RuleDetailView inside it. The summary
     * begins with the type template, then each optional setting that is present appends a comma
     * and its own text, in the fixed order of the checks below. A disabled rule gets the disabled
     * label and icon at the end, which overrides the type label set first.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_rule, null);
        RuleDetailView rdv = (RuleDetailView) convertView
                .findViewById(R.id.rule_item_info);
        TextView tvTitle = rdv.getTvRuleDesc();
        TextView tvDate = rdv.getTvRuleImageText();
        TextView tvItem = rdv.getTvRuleFromTo();
        final Rule rule = (Rule) rules.get(position);
        if (rule != null && tvItem != null) {

            tvDate.setText(rule.getRuleTypeString(activity.getBaseContext()));
            tvTitle.setText(rule.getDescription());

            // Every type template below uses this recipient text, so it is fetched once up front.
            String toWithContacts = rule.getToWithContacts(activity.getBaseContext());

            // The rule type picks the base summary template. RULE_TYPE_NUMBER shows sender match
            // and recipients, 3 shows unread-only, RULE_TYPE_CONTENT shows content keywords and
            // RULE_TYPE_NUMBER_AND_CONTENT shows both sender and keywords.
            if (rule.getType() == PermissionConfig.RULE_TYPE_NUMBER) {
                String fromWithContacts = rule.getFromWithContacts(activity.getBaseContext());
                String ruleMatchType = rule.getMatchTypeStr(activity);

                tvItem.setText(Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_template_from_to_sip),
                        ruleMatchType, fromWithContacts, toWithContacts)));
            } else if (rule.getType() == 3) {
                tvItem.setText(Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_template_unread_only), toWithContacts)));
            } else if (rule.getType() == PermissionConfig.RULE_TYPE_CONTENT) {
                String fromContent = rule.getFromContent();
                int fromContentMatchType = rule.getFromContentMatchType();
                // Joins multi-word keywords with the AND or OR connector, chosen by
                // fromContentMatchType.
                fromContent = formatKeywords(activity, fromContent, fromContentMatchType);
                tvItem.setText(Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_template_from_content_to),
                        fromContent, toWithContacts)));
            } else if (rule.getType() == PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT) {
                String ruleMatchType = rule.getMatchTypeStr(activity);
                String fromWithContacts = rule.getFromWithContacts(activity.getBaseContext());
                String fromContent = rule.getFromContent();
                int fromContentMatchType = rule.getFromContentMatchType();
                fromContent = formatKeywords(activity, fromContent, fromContentMatchType);
                tvItem.setText(Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_template_from_match_content_to),
                        fromWithContacts, fromContent, toWithContacts)));
            }
            // Each block below joins the current text, a comma and its own part, so the order of
            // these blocks is the order in which the user reads them.
            if (rule.getExcludeNumbers() != null && rule.getExcludeNumbers().length() > 0) {
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_exclude_sender_address_template), rule.getExcludeNumbers())));
            }

            if (rule.isOnlyFwdContacts()) {
                tvItem.setText(tvItem.getText() + "," + activity.getString(R.string.string_exclude_contacts_tip));
            }
            if (rule.isOnlyFwdContactGroups()) {
                String groupIdStr = rule.getGroups();
                // Turns the stored group id string into group names separated by spaces for
                // display.
                String groupNamesStr = ContactUtils.getGroupNamesFromIds(activity, groupIdStr, " ");
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_only_fwd_group_template), groupNamesStr)));
            }
            if (rule.isOnlyFwdUnRead()) {
                // The unread time limit is converted to a string before it goes into the template.
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_forward_unread_template), String.valueOf(rule.getUnReadTimeLimit()))));
            }

            if (rule.getExcludeKeywords() != null && rule.getExcludeKeywords().length() > 0) {
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_exclude_content_keywords_tip), rule.getExcludeKeywords())));
            }

            if (rule.getTimeRangeJsonString() != null && rule.getTimeRangeJsonString().length() > 0) {
                String desc = TimeRange.toDesc(activity, rule.getTimeRangeJsonString());
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_item_template_time_range), desc)));
            }

            if (rule.getReplaceRuleJsonString() != null && rule.getReplaceRuleJsonString().length() > 0) {
                String desc = ReplaceRule.toDesc(activity, rule.getReplaceRuleJsonString());
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_item_template_replace_rule), desc)));
            }

            if (rule.getReplaceRuleDynamicJsonString() != null && rule.getReplaceRuleDynamicJsonString().length() > 0) {
                String desc = ReplaceDynamicRule.toDesc(activity, rule.getReplaceRuleDynamicJsonString());
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_item_template_replace_rule_dynamic), desc)));
            }
            // The custom template and forwarded-content parts appear only when their switch is on
            // and their content is non-empty.
            if (rule.isCustomTemplate() && rule.getCustomTemplateContent() != null && rule.getCustomTemplateContent().length() > 0) {
                String desc = CustomTemplateRule.toDesc(activity, rule.getCustomTemplateContent());
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_item_template_custom_template), desc)));
            }

            if (rule.isFwdContentSettings() && rule.getFwdContentSettingsJson() != null && rule.getFwdContentSettingsJson().length() > 0) {
                // The raw settings JSON goes into the template as it is, without being turned into
                // a description.
                String desc = rule.getFwdContentSettingsJson();
                tvItem.setText(tvItem.getText() + "," + Html.fromHtml(String.format(activity.getString(R.string.string_rule_list_item_template_fwd_content), desc)));
            }

            if (rule.isCheckUnFwdHistory()) {
                tvItem.setText(tvItem.getText() + "," + activity.getString(R.string.string_check_outbox_tip));
            }

            if (rule.isDeleteOriginSMS()) {
                tvItem.setText(tvItem.getText() + "," + activity.getString(R.string.string_delete_origin_sms));
            }
            if (rule.isReadAfterFwd()) {
                tvItem.setText(tvItem.getText() + "," + activity.getString(R.string.string_delete_read_after_fwd));
            }

            rdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Errors thrown while opening the editor are logged instead of crashing the
                    // list.
                    try {
                        activity.editRule(rule);

                    } catch (Exception e) {
                        AppLog.logException("", e);
                    }

                }
            });
            rdv.setOnLongClickListener(new View.OnLongClickListener() {

                // Returning true consumes the long press, so the plain click listener does not
                // fire as well.
                @Override
                public boolean onLongClick(View v) {
                    showOptions(rule);
                    StubLogger.logInfo("smsout long click");
                    return true;
                }
            });
        }
        // Runs even when tvItem was missing; a null rule falls through to the enabled icon branch.
        if (rule != null && !rule.isEnable()) {
            tvDate.setText(activity.getString(R.string.string_rule_disabled));
            rdv.setIvTitleImageResId(R.drawable.disabled_svg); //已禁用
        } else {
            rdv.setIvTitleImageResId(R.drawable.forward_svg); //已启用

        }
        return convertView;
    }

    /**
     * Swaps the activity used for strings, dialogs and callbacks; the rule list and the inflater
     * stay as they are.
     */
    public void setActivity(RulesActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list with a fresh read from RuleStore and redraws all rows.
     */
    public void reloadRules() {
        rules = RuleStore.getAll(activity.getBaseContext());
        notifyDataSetChanged();
    }
}
