/*
 * Handles the results of the number and contact pickers shared by forwarding screens, and writes
 * each choice into the target fields held statically by ForwardTargetsForm. Each "choose" handler
 * starts a picker with its own request code (2148 for SMS numbers, 2027 for WeChat targets, 2028
 * for net targets), and onActivityResult sends the returned list to the matching field. Subclasses
 * must lay out the ForwardTargetsForm views before a result arrives, because the fields are
 * written directly.
 */
package com.syvotec.woreply.ui.misc;

import app.util.CollectionUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ui.rule.ChooseNetNumbersActivity;
import com.syvotec.woreply.ui.rule.EditNumbersActivity;
import com.syvotec.woreply.ui.wx.ChooseWxNumbersActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;
import com.syvotec.woreply.utils.ForwardTargetsForm;
import com.syvotec.woreply.utils.JsonUtils;
import com.syvotec.woreply.utils.LicenseManager;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseTargetsActivity extends BaseSubActivity {
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, leaves every target field
        // as it was.
        if (resultCode != Activity.RESULT_OK) return;
        final List<String> numbers = data.getStringArrayListExtra("numbers");
        if (reqCode == 2148) {
            ForwardTargetsForm.smsTargetsView.getText().toString();
            // Without an active license, picking more than one SMS number only shows a hint and
            // keeps the old text; a single number, or a null list, takes the else branch.
            if (numbers != null && numbers.size() > 1 && !LicenseManager.isLicenseActive(this)) {
                Toast.makeText(this, R.string.fwd_to_multiple_not_supported_hint, Toast.LENGTH_LONG).show();
            } else {
                // Building from an empty string replaces the field with the returned numbers,
                // joined by spaces, instead of adding to the old text.
                String newValue = ContactUtils.appendMissingItems("", numbers, " ");
                ForwardTargetsForm.smsTargetsView.setText(newValue);
                ForwardTargetsForm.smsTargetsView.setSelected(true);
            }
        }
        if (reqCode == 2027) {//选择微信接收者
            final java.util.ArrayList<String> selectedWxNumbers = data.getStringArrayListExtra("selectedWxNumbers");
            // A missing or empty selection clears the field; otherwise the list is stored as a
            // JSON string list, the same format used for net targets below.
            if (CollectionUtils.isNotEmpty(selectedWxNumbers)) {
                ForwardTargetsForm.wxTargetsEdit.setText(JsonUtils.toJsonStringList(selectedWxNumbers));
            } else {
                ForwardTargetsForm.wxTargetsEdit.setText("");
            }
        }
        if (reqCode == 2028) {
            final java.util.ArrayList<String> netNumbers = data.getStringArrayListExtra("selectedNetNumbers");
            if (CollectionUtils.isNotEmpty(netNumbers)) {
                ForwardTargetsForm.netTargetsEdit.setText(JsonUtils.toJsonStringList(netNumbers));
            } else {
                ForwardTargetsForm.netTargetsEdit.setText("");
            }
        }
    }

    public void onChooseWx(View v) {
        Intent intent = new Intent(getBaseContext(), ChooseWxNumbersActivity.class);
        String extraKey = "singleSelectionMode";
        // Passing false for singleSelectionMode lets the picker return several accounts, which
        // come back under "selectedWxNumbers" with request 2027.
        intent.putExtra(extraKey, false);
        startActivityForResult(intent, 2027);
    }

    public void onManageWx(View v) {
        startActivity(new Intent(this, EditFwdWxActivity.class));
    }

    public void onChooseNet(View v) {
        // The picker's result comes back as request 2028 under "selectedNetNumbers".
        startActivityForResult(new Intent(getBaseContext(), ChooseNetNumbersActivity.class), 2028);
    }

    public void onManageFwdByNet(View v) {
    }

    public void onChooseTo(View v) {
        Intent it = new Intent(v.getContext(), EditNumbersActivity.class);
        // Seeds the editor with the numbers already in the SMS field; the edited list returns
        // under "numbers" with request 2148.
        it.putStringArrayListExtra("numberList", ForwardTargetsForm.splitTargets(ForwardTargetsForm.smsTargetsView));
        startActivityForResult(it, 2148);
    }
}
