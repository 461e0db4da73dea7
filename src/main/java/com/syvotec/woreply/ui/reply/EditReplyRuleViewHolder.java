/*
 * Keeps references to the widgets of the reply-rule editing screen and adapts the screen to one of
 * four numbered states. The static bind looks each widget up once in the activity and stores it in
 * a field, and callers then reach the widgets through the getters. showState picks a private
 * helper by number. Each helper replaces the title with a string resource, and the helpers for
 * states 2 to 4 also hide groups of widgets. Only showSimCardOptionIfNeeded makes a widget
 * visible, so two showState calls with different states leave both hidden sets hidden and keep the
 * second title.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvotec.woreply.utils.AppStateUtils;

/**
 * A holder made with new instead of through bind has every field null: each getter then returns
 * null, and showState with 1 to 4 throws NullPointerException at the first setText.
 */
public class EditReplyRuleViewHolder {
    /**
     * Every field is assigned once in bind and never reassigned, so the holder keeps pointing at
     * the same view objects, including after their visibility or text changes.
     */
    private TextView tvReplyContentLabel;
    private RelativeLayout rlReplyContent;
    private TextView tvRuleName;
    private EditText etFwdToSms;
    private CheckBox cbFwdToSms;
    private RelativeLayout rlFwdToSms;
    private EditText keywordEdit;
    private CheckBox keywordCheckBox;
    private RelativeLayout keywordLayout;
    private EditText etReplyContent;
    private TextView tvCallsLabel;
    private RelativeLayout rlCalls;
    private CheckBox cbCallsAll;
    private CheckBox cbCallsMissed;
    private CheckBox cbCallsReceived;
    private TextView tvSourceLabel;
    private RelativeLayout rlSource;
    private RelativeLayout rlSourceOptions;
    private CheckBox cbSourceAll;
    private CheckBox cbSourceInContacts;
    private CheckBox cbSourceNotInContacts;
    private CheckBox cbSourceSpecific;
    private RelativeLayout rlSourceSpecific;
    private EditText etSourceSpecific;
    private CheckBox cbSourcePrefix;
    private RelativeLayout rlSourcePrefix;
    private EditText etSourcePrefix;
    private CheckBox cbSourceSuffix;
    private RelativeLayout rlSourceSuffix;
    private EditText etSourceSuffix;
    private CheckBox cbSourceGroups;
    private RelativeLayout rlSourceGroups;
    private EditText etSourceGroups;
    private CheckBox option8CheckBox;
    private EditText option8Edit;
    private TextView tvSmsLabel;
    private CheckBox cbSmsAll;
    private RelativeLayout rlSmsKeywords;
    private EditText etSmsKeywords;
    private CheckBox cbTimeAll;
    private RelativeLayout rlTimeRange;
    private RelativeLayout rlTimeRangeRow;
    private EditText etTimeRange;
    private CheckBox cbTimeWeekly;
    private RelativeLayout rlTimeWeekly;
    private EditText etTimeWeekly;
    private CheckBox cbTimeMonthly;
    private RelativeLayout rlTimeMonthly;
    private EditText etTimeMonthly;
    private CheckBox cbTimeYearly;
    private RelativeLayout rlTimeYearly;
    private EditText etTimeYearly;
    private CheckBox cbReplyOnce;
    private CheckBox cbSameCallerOnce;
    private RelativeLayout rlReplyOnce;
    private RelativeLayout rlSameCallerOnce;
    private EditText etReplyOnceHours;
    private CheckBox cbReplyDelay;
    private RelativeLayout rlReplyDelay;
    private EditText etReplyDelayMins;
    private CheckBox cbWhenSilence;
    private CheckBox cbOriginSuffix;
    private CheckBox cbWhenVibrate;
    private CheckBox cbExcludeNumbers;
    private RelativeLayout rlExcludeNumbers;
    private EditText etExcludeNumbers;
    private CheckBox cbExcludeKeywords;
    private RelativeLayout rlExcludeKeywords;
    private EditText etExcludeKeywords;
    /**
     * The only Spinner here, returned by getMatchTypeSpinner; its items and selection are left to
     * the caller.
     */
    private Spinner spSmsMatchType;
    private CheckBox extraCheckBox9;
    private CheckBox cbBySimCard;
    private RelativeLayout rlBySimCard;
    private EditText etBySimCard;
    private CheckBox cbWhenCharging;
    private CheckBox cbOriginPrefix;
    private CheckBox cbApplySimCard;
    private RelativeLayout rlApplySimCard;
    private EditText etApplySimCard;
    private EditText etApplySimCardSlot;
    private EditText etBySimCardSlot;
    private LinearLayout llRegexOptions;
    private CheckBox cbRegexExtract;
    private CheckBox cbNoReplyOnFail;
    private TextView btnRegexConfig;
    private TextView tvRegexConfig;

    /**
     * State 3 sets its title and hides only the calls label and its container; the SMS widgets,
     * the regex options and every option checkbox keep the visibility they have in the layout.
     */
    private void showStateThree() {
        // setText with an int resolves the number as a string resource id rather than showing the
        // digits; an id that is not a string resource throws Resources.NotFoundException.
        tvRuleName.setText(2131822474);
        tvCallsLabel.setVisibility(View.GONE);
        rlCalls.setVisibility(View.GONE);
    }

    /**
     * Must run after the activity has set its content view, since findViewById searches that view
     * tree; run earlier, every lookup returns null and no error appears until a field is used.
     * Each result is cast to its field's type, so an id that resolves to a view of another type
     * throws ClassCastException here, while an id that matches no view quietly leaves its field
     * null.
     */
    public static EditReplyRuleViewHolder bind(EditReplyRuleActivity editReplyRuleActivity) {
        // Each call makes a new holder; two holders bound to the same activity hold the same view
        // objects, so changes made through either show on the same screen.
        EditReplyRuleViewHolder viewHolder = new EditReplyRuleViewHolder();
        viewHolder.tvReplyContentLabel = (TextView) editReplyRuleActivity.findViewById(2131297841);
        viewHolder.rlReplyContent = (RelativeLayout) editReplyRuleActivity.findViewById(2131297385);
        viewHolder.tvRuleName = (TextView) editReplyRuleActivity.findViewById(2131297844);
        viewHolder.etFwdToSms = (EditText) editReplyRuleActivity.findViewById(2131296834);
        viewHolder.cbFwdToSms = (CheckBox) editReplyRuleActivity.findViewById(2131296579);
        viewHolder.rlFwdToSms = (RelativeLayout) editReplyRuleActivity.findViewById(2131297299);
        viewHolder.keywordEdit = (EditText) editReplyRuleActivity.findViewById(2131296781);
        viewHolder.keywordCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296577);
        viewHolder.keywordLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297298);
        viewHolder.etReplyContent = (EditText) editReplyRuleActivity.findViewById(2131296780);
        viewHolder.tvCallsLabel = (TextView) editReplyRuleActivity.findViewById(2131297842);
        viewHolder.rlCalls = (RelativeLayout) editReplyRuleActivity.findViewById(2131297382);
        viewHolder.cbCallsAll = (CheckBox) editReplyRuleActivity.findViewById(2131296591);
        viewHolder.cbCallsMissed = (CheckBox) editReplyRuleActivity.findViewById(2131296592);
        viewHolder.cbCallsReceived = (CheckBox) editReplyRuleActivity.findViewById(2131296593);
        viewHolder.tvSourceLabel = (TextView) editReplyRuleActivity.findViewById(2131297843);
        viewHolder.rlSource = (RelativeLayout) editReplyRuleActivity.findViewById(2131297384);
        viewHolder.rlSourceOptions = (RelativeLayout) editReplyRuleActivity.findViewById(2131297383);
        viewHolder.cbSourceAll = (CheckBox) editReplyRuleActivity.findViewById(2131296613);
        viewHolder.cbSourceInContacts = (CheckBox) editReplyRuleActivity.findViewById(2131296615);
        viewHolder.cbSourceNotInContacts = (CheckBox) editReplyRuleActivity.findViewById(2131296617);
        viewHolder.cbSourceSpecific = (CheckBox) editReplyRuleActivity.findViewById(2131296614);
        viewHolder.rlSourceSpecific = (RelativeLayout) editReplyRuleActivity.findViewById(2131297335);
        viewHolder.etSourceSpecific = (EditText) editReplyRuleActivity.findViewById(2131296807);
        viewHolder.cbSourcePrefix = (CheckBox) editReplyRuleActivity.findViewById(2131296616);
        viewHolder.rlSourcePrefix = (RelativeLayout) editReplyRuleActivity.findViewById(2131297339);
        viewHolder.etSourcePrefix = (EditText) editReplyRuleActivity.findViewById(2131296811);
        viewHolder.cbSourceSuffix = (CheckBox) editReplyRuleActivity.findViewById(2131296618);
        viewHolder.rlSourceSuffix = (RelativeLayout) editReplyRuleActivity.findViewById(2131297337);
        viewHolder.etSourceSuffix = (EditText) editReplyRuleActivity.findViewById(2131296805);
        viewHolder.cbSourceGroups = (CheckBox) editReplyRuleActivity.findViewById(2131296620);
        viewHolder.rlSourceGroups = (RelativeLayout) editReplyRuleActivity.findViewById(2131297340);
        viewHolder.etSourceGroups = (EditText) editReplyRuleActivity.findViewById(2131296806);
        viewHolder.option8CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296619);
        viewHolder.option8Edit = (EditText) editReplyRuleActivity.findViewById(2131296810);
        viewHolder.tvSmsLabel = (TextView) editReplyRuleActivity.findViewById(2131297846);
        viewHolder.cbSmsAll = (CheckBox) editReplyRuleActivity.findViewById(2131296648);
        viewHolder.rlSmsKeywords = (RelativeLayout) editReplyRuleActivity.findViewById(2131297433);
        viewHolder.etSmsKeywords = (EditText) editReplyRuleActivity.findViewById(2131296846);
        viewHolder.cbTimeAll = (CheckBox) editReplyRuleActivity.findViewById(2131296669);
        viewHolder.rlTimeRange = (RelativeLayout) editReplyRuleActivity.findViewById(2131297443);
        viewHolder.rlTimeRangeRow = (RelativeLayout) editReplyRuleActivity.findViewById(2131297074);
        viewHolder.etTimeRange = (EditText) editReplyRuleActivity.findViewById(2131296859);
        viewHolder.cbTimeWeekly = (CheckBox) editReplyRuleActivity.findViewById(2131296671);
        viewHolder.rlTimeWeekly = (RelativeLayout) editReplyRuleActivity.findViewById(2131297441);
        viewHolder.etTimeWeekly = (EditText) editReplyRuleActivity.findViewById(2131296857);
        viewHolder.cbTimeMonthly = (CheckBox) editReplyRuleActivity.findViewById(2131296670);
        viewHolder.rlTimeMonthly = (RelativeLayout) editReplyRuleActivity.findViewById(2131297440);
        viewHolder.etTimeMonthly = (EditText) editReplyRuleActivity.findViewById(2131296856);
        viewHolder.cbTimeYearly = (CheckBox) editReplyRuleActivity.findViewById(2131296672);
        viewHolder.rlTimeYearly = (RelativeLayout) editReplyRuleActivity.findViewById(2131297442);
        viewHolder.etTimeYearly = (EditText) editReplyRuleActivity.findViewById(2131296858);
        viewHolder.cbReplyOnce = (CheckBox) editReplyRuleActivity.findViewById(2131296647);
        viewHolder.cbSameCallerOnce = (CheckBox) editReplyRuleActivity.findViewById(2131296661);
        viewHolder.rlReplyOnce = (RelativeLayout) editReplyRuleActivity.findViewById(2131297380);
        viewHolder.rlSameCallerOnce = (RelativeLayout) editReplyRuleActivity.findViewById(2131297427);
        viewHolder.etReplyOnceHours = (EditText) editReplyRuleActivity.findViewById(2131296833);
        viewHolder.cbReplyDelay = (CheckBox) editReplyRuleActivity.findViewById(2131296645);
        viewHolder.rlReplyDelay = (RelativeLayout) editReplyRuleActivity.findViewById(2131297378);
        viewHolder.etReplyDelayMins = (EditText) editReplyRuleActivity.findViewById(2131296831);
        viewHolder.cbWhenSilence = (CheckBox) editReplyRuleActivity.findViewById(2131296627);
        viewHolder.cbOriginSuffix = (CheckBox) editReplyRuleActivity.findViewById(2131296626);
        viewHolder.cbWhenVibrate = (CheckBox) editReplyRuleActivity.findViewById(2131296628);
        viewHolder.cbExcludeNumbers = (CheckBox) editReplyRuleActivity.findViewById(2131296653);
        viewHolder.rlExcludeNumbers = (RelativeLayout) editReplyRuleActivity.findViewById(2131297397);
        viewHolder.etExcludeNumbers = (EditText) editReplyRuleActivity.findViewById(2131296840);
        viewHolder.cbExcludeKeywords = (CheckBox) editReplyRuleActivity.findViewById(2131296652);
        viewHolder.rlExcludeKeywords = (RelativeLayout) editReplyRuleActivity.findViewById(2131297394);
        viewHolder.etExcludeKeywords = (EditText) editReplyRuleActivity.findViewById(2131296839);
        viewHolder.spSmsMatchType = (Spinner) editReplyRuleActivity.findViewById(2131297510);
        viewHolder.extraCheckBox9 = (CheckBox) editReplyRuleActivity.findViewById(2131296666);
        viewHolder.cbBySimCard = (CheckBox) editReplyRuleActivity.findViewById(2131296644);
        viewHolder.rlBySimCard = (RelativeLayout) editReplyRuleActivity.findViewById(2131297377);
        viewHolder.etBySimCard = (EditText) editReplyRuleActivity.findViewById(2131296829);
        viewHolder.cbWhenCharging = (CheckBox) editReplyRuleActivity.findViewById(2131296624);
        viewHolder.cbOriginPrefix = (CheckBox) editReplyRuleActivity.findViewById(2131296625);
        viewHolder.cbApplySimCard = (CheckBox) editReplyRuleActivity.findViewById(2131296555);
        viewHolder.rlApplySimCard = (RelativeLayout) editReplyRuleActivity.findViewById(2131297261);
        viewHolder.etApplySimCard = (EditText) editReplyRuleActivity.findViewById(2131296765);
        viewHolder.etApplySimCardSlot = (EditText) editReplyRuleActivity.findViewById(2131296766);
        viewHolder.etBySimCardSlot = (EditText) editReplyRuleActivity.findViewById(2131296830);
        // llRegexOptions is the only LinearLayout here; it and cbRegexExtract are hidden in state
        // 2 and in no other state.
        viewHolder.llRegexOptions = (LinearLayout) editReplyRuleActivity.findViewById(2131297056);
        viewHolder.cbRegexExtract = (CheckBox) editReplyRuleActivity.findViewById(2131296565);
        viewHolder.cbNoReplyOnFail = (CheckBox) editReplyRuleActivity.findViewById(2131296605);
        // btnRegexConfig is kept as a TextView, so any view extending TextView, a Button included,
        // passes this cast; click handling is not set up in this class.
        viewHolder.btnRegexConfig = (TextView) editReplyRuleActivity.findViewById(2131296468);
        viewHolder.tvRegexConfig = (TextView) editReplyRuleActivity.findViewById(2131297804);
        // The holder is returned without checking any field, so a missing view surfaces only when
        // a getter's result or a showState helper uses it.
        return viewHolder;
    }

    /**
     * Hides the hint and footer groups and six option checkboxes, including cbBySimCard; the
     * reply text stays, as for the other call types. If showSimCardOptionIfNeeded runs after this,
     * it can show the SIM checkbox again.
     */
    private void showStateFour() {
        // Replaces whatever title an earlier showState call set.
        tvRuleName.setText(2131822471);
        // The SMS label, the all-SMS checkbox and the keywords container are hidden here and in
        // showStateTwo; states 1 and 3 leave them as laid out.
        tvSmsLabel.setVisibility(View.GONE);
        cbSmsAll.setVisibility(View.GONE);
        rlSmsKeywords.setVisibility(View.GONE);
        tvCallsLabel.setVisibility(View.GONE);
        rlCalls.setVisibility(View.GONE);
        // Only the checkboxes are hidden, not their rl containers: rlReplyOnce, rlSameCallerOnce
        // and rlReplyDelay keep their layout visibility in this state.
        cbReplyOnce.setVisibility(View.GONE);
        cbSameCallerOnce.setVisibility(View.GONE);
        cbReplyDelay.setVisibility(View.GONE);
        cbBySimCard.setVisibility(View.GONE);
        cbExcludeKeywords.setVisibility(View.GONE);
        cbApplySimCard.setVisibility(View.GONE);
    }

    /**
     * State 1 changes the title only and hides nothing, so every widget keeps the visibility set
     * in the layout.
     */
    private void showStateOne() {
        tvRuleName.setText(2131822469);
    }

    /**
     * Hides the footer group together with cbRegexExtract and llRegexOptions.
     */
    private void showStateTwo() {
        tvRuleName.setText(2131822470);
        tvSmsLabel.setVisibility(View.GONE);
        cbSmsAll.setVisibility(View.GONE);
        rlSmsKeywords.setVisibility(View.GONE);
        // State 2 keeps the calls label and container, which states 3 and 4 hide.
        cbRegexExtract.setVisibility(View.GONE);
        llRegexOptions.setVisibility(View.GONE);
    }

    /**
     * The getters return the views found by bind; any view bind did not find comes back null.
     * A getter is named for what its view does on the screen, a field for where it sits in the
     * layout.
     */
    public EditText getReplyContentText() {
        return etReplyContent;
    }

    /**
     * rlSourceOptions and rlSource, which getSectionLayout returns, are separate views; showState
     * changes neither.
     */
    public RelativeLayout getSourceOptionsLayout() {
        return rlSourceOptions;
    }

    public CheckBox getSameCallerCheckBox() {
        return cbSameCallerOnce;
    }

    /**
     * None of the time checkboxes or their containers is touched by showState, so their visibility
     * comes from the layout and the caller.
     */
    public CheckBox getTimeRangeAllCheckBox() {
        return cbTimeAll;
    }

    public CheckBox getMonthlyCheckBox() {
        return cbTimeMonthly;
    }

    public CheckBox getWeeklyCheckBox() {
        return cbTimeWeekly;
    }

    public CheckBox getYearlyCheckBox() {
        return cbTimeYearly;
    }

    /**
     * The apply-SIM pair (etApplySimCard, etApplySimCardSlot) and the by-SIM pair from
     * getBySimCardText and getBySimCardSlotText are four separate EditTexts; showState hides none
     * of them, only cbBySimCard and cbApplySimCard in state 4.
     */
    public EditText getApplySimCardText() {
        return etApplySimCard;
    }

    public EditText getApplySimCardSlotText() {
        return etApplySimCardSlot;
    }

    public EditText getKeywordEdit() {
        return keywordEdit;
    }

    public EditText getSourceSuffixText() {
        return etSourceSuffix;
    }

    public EditText getSourceGroupsText() {
        return etSourceGroups;
    }

    public EditText getSourceSpecificText() {
        return etSourceSpecific;
    }

    public EditText getSourcePrefixText() {
        return etSourcePrefix;
    }

    public EditText getBySimCardText() {
        return etBySimCard;
    }

    public EditText getBySimCardSlotText() {
        return etBySimCardSlot;
    }

    public EditText getReplyDelayMinsText() {
        return etReplyDelayMins;
    }

    public EditText getReplyOnceHoursText() {
        return etReplyOnceHours;
    }

    /**
     * etFwdToSms, its checkbox and its container are not touched by showState in any state.
     */
    public EditText getFwdToSmsNumbersText() {
        return etFwdToSms;
    }

    public EditText getExcludeKeywordsText() {
        return etExcludeKeywords;
    }

    public EditText getExcludeNumbersText() {
        return etExcludeNumbers;
    }

    public EditText getIncomingSmsKeywordsText() {
        return etSmsKeywords;
    }

    public EditText getMonthListText() {
        return etTimeMonthly;
    }

    public EditText getWeekListText() {
        return etTimeWeekly;
    }

    public EditText getYearDaysText() {
        return etTimeYearly;
    }

    public EditText getTimeRangeText() {
        return etTimeRange;
    }

    public LinearLayout getRegexOptionsLayout() {
        return llRegexOptions;
    }

    public RelativeLayout getApplySimCardLayout() {
        return rlApplySimCard;
    }

    public TextView getRegexConfigButton() {
        return btnRegexConfig;
    }

    public RelativeLayout getFwdToSmsLayout() {
        return rlFwdToSms;
    }

    public CheckBox getApplySimCardCheckBox() {
        // Hidden in state 4 and never shown again by this class, while rlApplySimCard, from
        // getApplySimCardLayout, keeps its layout visibility.
        return cbApplySimCard;
    }

    public RelativeLayout getSourceSpecificLayout() {
        return rlSourceSpecific;
    }

    public CheckBox getRegexExtractCheckBox() {
        return cbRegexExtract;
    }

    public RelativeLayout getSourceSuffixLayout() {
        return rlSourceSuffix;
    }

    public CheckBox getFwdToSmsCheckBox() {
        return cbFwdToSms;
    }

    public RelativeLayout getSourcePrefixLayout() {
        return rlSourcePrefix;
    }

    /**
     * showState never changes the three calls checkboxes themselves, only tvCallsLabel and rlCalls
     * in states 3 and 4.
     */
    public CheckBox getCallsAllCheckBox() {
        return cbCallsAll;
    }

    public RelativeLayout getSourceGroupsLayout() {
        return rlSourceGroups;
    }

    public CheckBox getCallsMissedCheckBox() {
        return cbCallsMissed;
    }

    public RelativeLayout getBySimCardLayout() {
        return rlBySimCard;
    }

    public CheckBox getCallsReceivedCheckBox() {
        return cbCallsReceived;
    }

    public RelativeLayout getReplyDelayLayout() {
        return rlReplyDelay;
    }

    /**
     * cbNoReplyOnFail keeps its layout visibility in state 2 even though cbRegexExtract and
     * llRegexOptions are hidden there.
     */
    public CheckBox getNoReplyOnFailCheckBox() {
        return cbNoReplyOnFail;
    }

    public RelativeLayout getReplyOnceLayout() {
        return rlReplyOnce;
    }

    /**
     * None of the source checkboxes, from getSourceAllCheckBox to getSourceGroupsCheckBox, is
     * changed by showState, and tvSourceLabel stays as laid out in every state.
     */
    public CheckBox getSourceAllCheckBox() {
        return cbSourceAll;
    }

    public RelativeLayout getSectionLayout() {
        return rlSource;
    }

    public CheckBox getSourceSpecificCheckBox() {
        return cbSourceSpecific;
    }

    public RelativeLayout getExcludeKeywordsLayout() {
        return rlExcludeKeywords;
    }

    public CheckBox getSourceInContactsCheckBox() {
        return cbSourceInContacts;
    }

    public RelativeLayout getExcludeNumbersLayout() {
        return rlExcludeNumbers;
    }

    public CheckBox getSourcePrefixCheckBox() {
        return cbSourcePrefix;
    }

    public RelativeLayout getSameCallerLayout() {
        return rlSameCallerOnce;
    }

    public CheckBox getSourceNotInContactsCheckBox() {
        return cbSourceNotInContacts;
    }

    public RelativeLayout getIncomingSmsKeywordsLayout() {
        // rlSmsKeywords is hidden in states 2 and 4, while etSmsKeywords from
        // getIncomingSmsKeywordsText keeps its own visibility.
        return rlSmsKeywords;
    }

    public CheckBox getSourceSuffixCheckBox() {
        return cbSourceSuffix;
    }

    public RelativeLayout getMonthlyLayout() {
        return rlTimeMonthly;
    }

    public CheckBox getSourceGroupsCheckBox() {
        return cbSourceGroups;
    }

    public RelativeLayout getWeeklyLayout() {
        return rlTimeWeekly;
    }

    /**
     * The charging, silence, vibrate, origin-prefix and origin-suffix checkboxes are all left
     * alone by showState.
     */
    public CheckBox getWhenChargingCheckBox() {
        return cbWhenCharging;
    }

    public RelativeLayout getYearlyLayout() {
        return rlTimeYearly;
    }

    public CheckBox getOriginToPrefixCheckBox() {
        return cbOriginPrefix;
    }

    public RelativeLayout getTimeRangeLayout() {
        return rlTimeRange;
    }

    public CheckBox getOriginToSuffixCheckBox() {
        return cbOriginSuffix;
    }

    public Spinner getMatchTypeSpinner() {
        return spSmsMatchType;
    }

    public CheckBox getWhenSilenceCheckBox() {
        return cbWhenSilence;
    }

    public TextView getRegexConfigText() {
        return tvRegexConfig;
    }

    public CheckBox getWhenVibrateCheckBox() {
        return cbWhenVibrate;
    }

    /**
     * showState overwrites this text for states 1 to 4, so a title a caller sets before showState
     * is replaced, while one set after it stays.
     */
    public TextView getRuleNameText() {
        return tvRuleName;
    }

    public CheckBox getBySimCardCheckBox() {
        return cbBySimCard;
    }

    public CheckBox getReplyDelayCheckBox() {
        return cbReplyDelay;
    }

    // The SIM card option is only offered when more than one entry is reported
    public void showSimCardOptionIfNeeded(Context context) {
        // Only the number of labels is used; the label text is ignored here.
        String[] simSlotNames = AppStateUtils.getSimCardLabels(context);
        // A null array, or one with zero or one label, changes nothing, so the checkbox keeps its
        // current visibility; with two labels it becomes VISIBLE. The method never hides the
        // checkbox.
        if (simSlotNames != null && simSlotNames.length > 1) {
            cbBySimCard.setVisibility(View.VISIBLE);
        }
    }

    public CheckBox getReplyOnceCheckBox() {
        return cbReplyOnce;
    }

    /**
     * Any value other than 1 to 4, including 0 and negatives, goes to default and leaves the title
     * and visibility unchanged. It must be called after bind, because each helper uses the fields
     * bind sets.
     */
    public void showState(int state) {
        switch (state) {
            case 1:
                showStateOne();
                break;
            case 2:
                showStateTwo();
                break;
            case 3:
                showStateThree();
                break;
            case 4:
                showStateFour();
                break;
            default:
                break;
        }
    }

    public CheckBox getIncomingSmsAllCheckBox() {
        // cbSmsAll is hidden in states 2 and 4, like the SMS label.
        return cbSmsAll;
    }

    public CheckBox getExcludeKeywordsCheckBox() {
        // Hidden in state 4, whereas the exclude-numbers checkbox from getExcludeNumbersCheckBox
        // is never hidden by showState.
        return cbExcludeKeywords;
    }

    public CheckBox getExcludeNumbersCheckBox() {
        return cbExcludeNumbers;
    }
}
