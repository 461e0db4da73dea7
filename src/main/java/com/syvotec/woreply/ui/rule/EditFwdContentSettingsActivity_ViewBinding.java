package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.syvotec.woreply.R;

/**
 * Binds the four checkboxes and the suffix edit text of EditFwdContentSettingsActivity to their
 * views. It routes the suffix checkbox's change events to onCheckChangedOfCustomSuffix. The suffix
 * checkbox view is kept in a field so unbind can remove that listener. After nulling the target's
 * fields, unbind returns at once on any later call.
 */
public class EditFwdContentSettingsActivity_ViewBinding implements Unbinder {
    private EditFwdContentSettingsActivity target;

    private View cbCustomSuffixView;

    @UiThread
    public EditFwdContentSettingsActivity_ViewBinding(final EditFwdContentSettingsActivity target, View source) {
        this.target = target;

        target.etCustomSuffix = (EditText) Utils.findRequiredViewAsType(source, R.id.etCustomSuffix, "field 'etCustomSuffix'", EditText.class);
        target.cbIncludeSourcePhoneNumber = (CheckBox) Utils.findRequiredViewAsType(source, R.id.cbIncludeSourcePhoneNumber, "field 'cbIncludeSourcePhoneNumber'", CheckBox.class);
        target.cbIncludeLocalPhoneNumber = (CheckBox) Utils.findRequiredViewAsType(source, R.id.cbIncludeLocalPhoneNumber, "field 'cbIncludeLocalPhoneNumber'", CheckBox.class);
        target.cbIncludeSourceContactName = (CheckBox) Utils.findRequiredViewAsType(source, R.id.cbIncludeSourceContactName, "field 'cbIncludeSourceContactName'", CheckBox.class);
        // The lookup is done once and the view is used both as the bound field and as the listener
        // host.
        View view = Utils.findRequiredView(source, R.id.cbCustomSuffix, "field 'cbCustomSuffix' and method 'onCheckChangedOfCustomSuffix'");
        target.cbCustomSuffix = (CheckBox) Utils.castView(view, R.id.cbCustomSuffix, "field 'cbCustomSuffix'", CheckBox.class);
        this.cbCustomSuffixView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckChangedOfCustomSuffix(isChecked);
            }
        });
    }

    @Override
    public void unbind() {
        EditFwdContentSettingsActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;
        target.etCustomSuffix = null;
        target.cbIncludeSourcePhoneNumber = null;
        target.cbIncludeLocalPhoneNumber = null;
        target.cbIncludeSourceContactName = null;
        target.cbCustomSuffix = null;
        ((CompoundButton) cbCustomSuffixView).setOnCheckedChangeListener(null);
        cbCustomSuffixView = null;
    }

}
