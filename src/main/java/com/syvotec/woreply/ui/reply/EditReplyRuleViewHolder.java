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
 * Holds the views of EditReplyRuleActivity. Fields are filled only by bind; an instance made with
 * new alone has every field null. The showState methods only hide views and set the title. None of
 * them makes a view visible again, so state changes on one holder add up rather than replace each
 * other.
 */
public class EditReplyRuleViewHolder {
    private TextView headerText;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private EditText phoneEdit;
    private CheckBox phoneCheckBox;
    private RelativeLayout phoneLayout;
    private EditText keywordEdit;
    private CheckBox keywordCheckBox;
    private RelativeLayout keywordLayout;
    private EditText contentEdit;
    private TextView hintText;
    private RelativeLayout hintLayout;
    private CheckBox timeCheckBox;
    private CheckBox weekCheckBox;
    private CheckBox dateCheckBox;
    private TextView sectionText;
    private RelativeLayout sectionLayout;
    private RelativeLayout optionLayout;
    private CheckBox option1CheckBox;
    private CheckBox option2CheckBox;
    private CheckBox option3CheckBox;
    private CheckBox option4CheckBox;
    private RelativeLayout option4Layout;
    private EditText option4Edit;
    private CheckBox option5CheckBox;
    private RelativeLayout option5Layout;
    private EditText option5Edit;
    private CheckBox option6CheckBox;
    private RelativeLayout option6Layout;
    private EditText option6Edit;
    private CheckBox option7CheckBox;
    private RelativeLayout option7Layout;
    private EditText option7Edit;
    private CheckBox option8CheckBox;
    private EditText option8Edit;
    private TextView footerText;
    private CheckBox footerCheckBox;
    private RelativeLayout footerLayout;
    private EditText footerEdit;
    private CheckBox footerOptionCheckBox;
    private RelativeLayout footerOptionLayout;
    private RelativeLayout extraLayout;
    private EditText extraEdit;
    private CheckBox extraCheckBox;
    private RelativeLayout extraBoxLayout;
    private EditText extraEdit2;
    private CheckBox extraCheckBox2;
    private RelativeLayout extraLayout2;
    private EditText extraEdit3;
    private CheckBox extraCheckBox3;
    private RelativeLayout extraLayout3;
    private EditText extraEdit4;
    private CheckBox extraCheckBox4;
    private CheckBox extraCheckBox5;
    private RelativeLayout extraLayout4;
    private RelativeLayout extraLayout5;
    private EditText extraEdit5;
    private CheckBox extraCheckBox6;
    private RelativeLayout extraLayout6;
    private EditText extraEdit6;
    private CheckBox flagCheckBox4;
    private CheckBox flagCheckBox3;
    private CheckBox flagCheckBox5;
    private CheckBox extraCheckBox7;
    private RelativeLayout extraLayout7;
    private EditText extraEdit7;
    private CheckBox extraCheckBox8;
    private RelativeLayout extraLayout8;
    private EditText extraEdit8;
    private Spinner spinner;
    private CheckBox extraCheckBox9;
    private CheckBox simCardCheckBox;
    private RelativeLayout extraLayout9;
    private EditText extraEdit9;
    private CheckBox flagCheckBox1;
    private CheckBox flagCheckBox2;
    private CheckBox extraCheckBox10;
    private RelativeLayout extraLayout10;
    private EditText extraEdit10;
    private EditText extraEdit11;
    private EditText extraEdit12;
    private LinearLayout linearLayout;
    private CheckBox extraCheckBox11;
    private CheckBox extraCheckBox12;
    private TextView labelText;
    private TextView tipText;

    /**
     * Besides the title, only the hint label and its layout are hidden.
     */
    private void showStateThree() {
        titleText.setText(2131822474);
        hintText.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Must run after the activity has set its content view; before that, findViewById returns null
     * for every ID. Each ID is a raw number that has to match a view of the cast type in the
     * current layout. A missing view leaves the field null, and a view of another type throws
     * ClassCastException here. The lookups are independent, so their order does not matter.
     */
    public static EditReplyRuleViewHolder bind(EditReplyRuleActivity editReplyRuleActivity) {
        EditReplyRuleViewHolder viewHolder = new EditReplyRuleViewHolder();
        viewHolder.headerText = (TextView) editReplyRuleActivity.findViewById(2131297841);
        viewHolder.headerLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297385);
        viewHolder.titleText = (TextView) editReplyRuleActivity.findViewById(2131297844);
        viewHolder.phoneEdit = (EditText) editReplyRuleActivity.findViewById(2131296834);
        viewHolder.phoneCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296579);
        viewHolder.phoneLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297299);
        viewHolder.keywordEdit = (EditText) editReplyRuleActivity.findViewById(2131296781);
        viewHolder.keywordCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296577);
        viewHolder.keywordLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297298);
        viewHolder.contentEdit = (EditText) editReplyRuleActivity.findViewById(2131296780);
        viewHolder.hintText = (TextView) editReplyRuleActivity.findViewById(2131297842);
        viewHolder.hintLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297382);
        viewHolder.timeCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296591);
        viewHolder.weekCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296592);
        viewHolder.dateCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296593);
        viewHolder.sectionText = (TextView) editReplyRuleActivity.findViewById(2131297843);
        viewHolder.sectionLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297384);
        viewHolder.optionLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297383);
        viewHolder.option1CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296613);
        viewHolder.option2CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296615);
        viewHolder.option3CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296617);
        viewHolder.option4CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296614);
        viewHolder.option4Layout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297335);
        viewHolder.option4Edit = (EditText) editReplyRuleActivity.findViewById(2131296807);
        viewHolder.option5CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296616);
        viewHolder.option5Layout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297339);
        viewHolder.option5Edit = (EditText) editReplyRuleActivity.findViewById(2131296811);
        viewHolder.option6CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296618);
        viewHolder.option6Layout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297337);
        viewHolder.option6Edit = (EditText) editReplyRuleActivity.findViewById(2131296805);
        viewHolder.option7CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296620);
        viewHolder.option7Layout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297340);
        viewHolder.option7Edit = (EditText) editReplyRuleActivity.findViewById(2131296806);
        viewHolder.option8CheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296619);
        viewHolder.option8Edit = (EditText) editReplyRuleActivity.findViewById(2131296810);
        viewHolder.footerText = (TextView) editReplyRuleActivity.findViewById(2131297846);
        viewHolder.footerCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296648);
        viewHolder.footerLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297433);
        viewHolder.footerEdit = (EditText) editReplyRuleActivity.findViewById(2131296846);
        viewHolder.footerOptionCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296669);
        viewHolder.footerOptionLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297443);
        viewHolder.extraLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297074);
        viewHolder.extraEdit = (EditText) editReplyRuleActivity.findViewById(2131296859);
        viewHolder.extraCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296671);
        viewHolder.extraBoxLayout = (RelativeLayout) editReplyRuleActivity.findViewById(2131297441);
        viewHolder.extraEdit2 = (EditText) editReplyRuleActivity.findViewById(2131296857);
        viewHolder.extraCheckBox2 = (CheckBox) editReplyRuleActivity.findViewById(2131296670);
        viewHolder.extraLayout2 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297440);
        viewHolder.extraEdit3 = (EditText) editReplyRuleActivity.findViewById(2131296856);
        viewHolder.extraCheckBox3 = (CheckBox) editReplyRuleActivity.findViewById(2131296672);
        viewHolder.extraLayout3 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297442);
        viewHolder.extraEdit4 = (EditText) editReplyRuleActivity.findViewById(2131296858);
        viewHolder.extraCheckBox4 = (CheckBox) editReplyRuleActivity.findViewById(2131296647);
        viewHolder.extraCheckBox5 = (CheckBox) editReplyRuleActivity.findViewById(2131296661);
        viewHolder.extraLayout4 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297380);
        viewHolder.extraLayout5 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297427);
        viewHolder.extraEdit5 = (EditText) editReplyRuleActivity.findViewById(2131296833);
        viewHolder.extraCheckBox6 = (CheckBox) editReplyRuleActivity.findViewById(2131296645);
        viewHolder.extraLayout6 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297378);
        viewHolder.extraEdit6 = (EditText) editReplyRuleActivity.findViewById(2131296831);
        viewHolder.flagCheckBox4 = (CheckBox) editReplyRuleActivity.findViewById(2131296627);
        viewHolder.flagCheckBox3 = (CheckBox) editReplyRuleActivity.findViewById(2131296626);
        viewHolder.flagCheckBox5 = (CheckBox) editReplyRuleActivity.findViewById(2131296628);
        viewHolder.extraCheckBox7 = (CheckBox) editReplyRuleActivity.findViewById(2131296653);
        viewHolder.extraLayout7 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297397);
        viewHolder.extraEdit7 = (EditText) editReplyRuleActivity.findViewById(2131296840);
        viewHolder.extraCheckBox8 = (CheckBox) editReplyRuleActivity.findViewById(2131296652);
        viewHolder.extraLayout8 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297394);
        viewHolder.extraEdit8 = (EditText) editReplyRuleActivity.findViewById(2131296839);
        viewHolder.spinner = (Spinner) editReplyRuleActivity.findViewById(2131297510);
        viewHolder.extraCheckBox9 = (CheckBox) editReplyRuleActivity.findViewById(2131296666);
        viewHolder.simCardCheckBox = (CheckBox) editReplyRuleActivity.findViewById(2131296644);
        viewHolder.extraLayout9 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297377);
        viewHolder.extraEdit9 = (EditText) editReplyRuleActivity.findViewById(2131296829);
        viewHolder.flagCheckBox1 = (CheckBox) editReplyRuleActivity.findViewById(2131296624);
        viewHolder.flagCheckBox2 = (CheckBox) editReplyRuleActivity.findViewById(2131296625);
        viewHolder.extraCheckBox10 = (CheckBox) editReplyRuleActivity.findViewById(2131296555);
        viewHolder.extraLayout10 = (RelativeLayout) editReplyRuleActivity.findViewById(2131297261);
        viewHolder.extraEdit10 = (EditText) editReplyRuleActivity.findViewById(2131296765);
        viewHolder.extraEdit11 = (EditText) editReplyRuleActivity.findViewById(2131296766);
        viewHolder.extraEdit12 = (EditText) editReplyRuleActivity.findViewById(2131296830);
        viewHolder.linearLayout = (LinearLayout) editReplyRuleActivity.findViewById(2131297056);
        viewHolder.extraCheckBox11 = (CheckBox) editReplyRuleActivity.findViewById(2131296565);
        viewHolder.extraCheckBox12 = (CheckBox) editReplyRuleActivity.findViewById(2131296605);
        viewHolder.labelText = (TextView) editReplyRuleActivity.findViewById(2131296468);
        viewHolder.tipText = (TextView) editReplyRuleActivity.findViewById(2131297804);
        return viewHolder;
    }

    /**
     * Hides the hint and footer groups and six option checkboxes, including simCardCheckBox; the
     * reply text stays, as for the other call types. If showSimCardOptionIfNeeded runs after this,
     * it can show the SIM checkbox again.
     */
    private void showStateFour() {
        titleText.setText(2131822471);
        footerText.setVisibility(View.GONE);
        footerCheckBox.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        extraCheckBox4.setVisibility(View.GONE);
        extraCheckBox5.setVisibility(View.GONE);
        extraCheckBox6.setVisibility(View.GONE);
        simCardCheckBox.setVisibility(View.GONE);
        extraCheckBox8.setVisibility(View.GONE);
        extraCheckBox10.setVisibility(View.GONE);
    }

    /**
     * Changes only the title and leaves every view as the layout declares it.
     */
    private void showStateOne() {
        titleText.setText(2131822469);
    }

    /**
     * Hides the footer group together with extraCheckBox11 and linearLayout.
     */
    private void showStateTwo() {
        titleText.setText(2131822470);
        footerText.setVisibility(View.GONE);
        footerCheckBox.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        extraCheckBox11.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * The getters return the views found by bind; any view bind did not find comes back null.
     * A getter is named for what its view does on the screen, a field for where it sits in the
     * layout.
     */
    public EditText getReplyContentText() {
        return contentEdit;
    }

    public RelativeLayout getSourceOptionsLayout() {
        return optionLayout;
    }

    public CheckBox getSameCallerCheckBox() {
        return extraCheckBox5;
    }

    public CheckBox getTimeRangeAllCheckBox() {
        return footerOptionCheckBox;
    }

    public CheckBox getMonthlyCheckBox() {
        return extraCheckBox2;
    }

    public CheckBox getWeeklyCheckBox() {
        return extraCheckBox;
    }

    public CheckBox getYearlyCheckBox() {
        return extraCheckBox3;
    }

    public EditText getApplySimCardText() {
        return extraEdit10;
    }

    public EditText getApplySimCardSlotText() {
        return extraEdit11;
    }

    public EditText getKeywordEdit() {
        return keywordEdit;
    }

    public EditText getSourceSuffixText() {
        return option6Edit;
    }

    public EditText getSourceGroupsText() {
        return option7Edit;
    }

    public EditText getSourceSpecificText() {
        return option4Edit;
    }

    public EditText getSourcePrefixText() {
        return option5Edit;
    }

    public EditText getBySimCardText() {
        return extraEdit9;
    }

    public EditText getBySimCardSlotText() {
        return extraEdit12;
    }

    public EditText getReplyDelayMinsText() {
        return extraEdit6;
    }

    public EditText getReplyOnceHoursText() {
        return extraEdit5;
    }

    public EditText getFwdToSmsNumbersText() {
        return phoneEdit;
    }

    public EditText getExcludeKeywordsText() {
        return extraEdit8;
    }

    public EditText getExcludeNumbersText() {
        return extraEdit7;
    }

    public EditText getIncomingSmsKeywordsText() {
        return footerEdit;
    }

    public EditText getMonthListText() {
        return extraEdit3;
    }

    public EditText getWeekListText() {
        return extraEdit2;
    }

    public EditText getYearDaysText() {
        return extraEdit4;
    }

    public EditText getTimeRangeText() {
        return extraEdit;
    }

    public LinearLayout getRegexOptionsLayout() {
        return linearLayout;
    }

    public RelativeLayout getApplySimCardLayout() {
        return extraLayout10;
    }

    public TextView getRegexConfigButton() {
        return labelText;
    }

    public RelativeLayout getFwdToSmsLayout() {
        return phoneLayout;
    }

    public CheckBox getApplySimCardCheckBox() {
        return extraCheckBox10;
    }

    public RelativeLayout getSourceSpecificLayout() {
        return option4Layout;
    }

    public CheckBox getRegexExtractCheckBox() {
        return extraCheckBox11;
    }

    public RelativeLayout getSourceSuffixLayout() {
        return option6Layout;
    }

    public CheckBox getFwdToSmsCheckBox() {
        return phoneCheckBox;
    }

    public RelativeLayout getSourcePrefixLayout() {
        return option5Layout;
    }

    public CheckBox getCallsAllCheckBox() {
        return timeCheckBox;
    }

    public RelativeLayout getSourceGroupsLayout() {
        return option7Layout;
    }

    public CheckBox getCallsMissedCheckBox() {
        return weekCheckBox;
    }

    public RelativeLayout getBySimCardLayout() {
        return extraLayout9;
    }

    public CheckBox getCallsReceivedCheckBox() {
        return dateCheckBox;
    }

    public RelativeLayout getReplyDelayLayout() {
        return extraLayout6;
    }

    public CheckBox getNoReplyOnFailCheckBox() {
        return extraCheckBox12;
    }

    public RelativeLayout getReplyOnceLayout() {
        return extraLayout4;
    }

    public CheckBox getSourceAllCheckBox() {
        return option1CheckBox;
    }

    public RelativeLayout getSectionLayout() {
        return sectionLayout;
    }

    public CheckBox getSourceSpecificCheckBox() {
        return option4CheckBox;
    }

    public RelativeLayout getExcludeKeywordsLayout() {
        return extraLayout8;
    }

    public CheckBox getSourceInContactsCheckBox() {
        return option2CheckBox;
    }

    public RelativeLayout getExcludeNumbersLayout() {
        return extraLayout7;
    }

    public CheckBox getSourcePrefixCheckBox() {
        return option5CheckBox;
    }

    public RelativeLayout getSameCallerLayout() {
        return extraLayout5;
    }

    public CheckBox getSourceNotInContactsCheckBox() {
        return option3CheckBox;
    }

    public RelativeLayout getIncomingSmsKeywordsLayout() {
        return footerLayout;
    }

    public CheckBox getSourceSuffixCheckBox() {
        return option6CheckBox;
    }

    public RelativeLayout getMonthlyLayout() {
        return extraLayout2;
    }

    public CheckBox getSourceGroupsCheckBox() {
        return option7CheckBox;
    }

    public RelativeLayout getWeeklyLayout() {
        return extraBoxLayout;
    }

    public CheckBox getWhenChargingCheckBox() {
        return flagCheckBox1;
    }

    public RelativeLayout getYearlyLayout() {
        return extraLayout3;
    }

    public CheckBox getOriginToPrefixCheckBox() {
        return flagCheckBox2;
    }

    public RelativeLayout getTimeRangeLayout() {
        return footerOptionLayout;
    }

    public CheckBox getOriginToSuffixCheckBox() {
        return flagCheckBox3;
    }

    public Spinner getMatchTypeSpinner() {
        return spinner;
    }

    public CheckBox getWhenSilenceCheckBox() {
        return flagCheckBox4;
    }

    public TextView getRegexConfigText() {
        return tipText;
    }

    public CheckBox getWhenVibrateCheckBox() {
        return flagCheckBox5;
    }

    public TextView getRuleNameText() {
        return titleText;
    }

    public CheckBox getBySimCardCheckBox() {
        return simCardCheckBox;
    }

    public CheckBox getReplyDelayCheckBox() {
        return extraCheckBox6;
    }

    // The SIM card option is only offered when more than one entry is reported
    public void showSimCardOptionIfNeeded(Context context) {
        String[] simSlotNames = AppStateUtils.getSimCardLabels(context);
        // A null result or a single entry leaves visibility unchanged. This method never hides the
        // checkbox, so it stays as the layout or an earlier showState call left it.
        if (simSlotNames != null && simSlotNames.length > 1) {
            simCardCheckBox.setVisibility(View.VISIBLE);
        }
    }

    public CheckBox getReplyOnceCheckBox() {
        return extraCheckBox4;
    }

    /**
     * Values other than 1 to 4 change nothing, not even the title. Since no state restores what
     * another hid, call this once per holder.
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
        return footerCheckBox;
    }

    public CheckBox getExcludeKeywordsCheckBox() {
        return extraCheckBox8;
    }

    public CheckBox getExcludeNumbersCheckBox() {
        return extraCheckBox7;
    }
}
