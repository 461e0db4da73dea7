/*
 * Binds the nine annotated view fields of EditNumbersActivity from a root view and clears them
 * again in unbind. The constructor looks up each id with Utils.findRequiredViewAsType, which
 * throws when a view is missing or has the wrong type, so a layout lacking any of these ids cannot
 * be bound. unbind nulls the same fields so the activity no longer holds its views.
 */
package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.syvotec.woreply.R;

public class EditNumbersActivity_ViewBinding implements Unbinder {

    private EditNumbersActivity target;

    @UiThread
    public EditNumbersActivity_ViewBinding(EditNumbersActivity activity, View view) {
        // The target is kept only so that unbind can clear its fields later.
        this.target = activity;

        activity.lvRuleNumbers = Utils.findRequiredViewAsType(view, R.id.lvRuleNumbers, "field 'lvRuleNumbers'", 
            ListView.class);
        activity.etInputNewNumber = Utils.findRequiredViewAsType(view, R.id.etInputNewNumber, "field 'etInputNewNumber'", 
            EditText.class);
        activity.btnInsertNewNumber = Utils.findRequiredViewAsType(view,
            R.id.btnInsertNewNumber, "field 'btnInsertNewNumber'", TextView.class);
        activity.btnChooseContacts = Utils.findRequiredViewAsType(view,
            R.id.btnChooseContacts, "field 'btnChooseContacts'", TextView.class);
        activity.tvSaveRuleNumbers = Utils.findRequiredViewAsType(view,
            R.id.tvSaveRuleNumbers, "field 'tvSaveRuleNumbers'", TextView.class);
        activity.rlTopUsers = Utils.findRequiredViewAsType(view
            , R.id.rlTopUsers, "field 'rlTopUsers'", RelativeLayout.class);
        activity.rlLastUsers = Utils.findRequiredViewAsType(view,
            R.id.rlLastUsers, "field 'rlLastUsers'", RelativeLayout.class);
        activity.tvNumberFormatDesc = Utils.findRequiredViewAsType(view,
            R.id.tvNumberFormatDesc, "field 'tvNumberFormatDesc'", TextView.class);
        activity.tvAutoEmptyRuleNumbers = Utils.findRequiredViewAsType(view,
            R.id.tvAutoEmptyRuleNumbers, "field 'tvAutoEmptyRuleNumbers'", TextView.class);
    }

    /**
     * Marked CallSuper, so a subclass overriding unbind must call this version to have the fields
     * cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        // The target is read and then nulled first, so a second call returns at once and leaves
        // the activity untouched.
        EditNumbersActivity target = this.target;
        if (target == null) return;
        this.target = null;

        target.lvRuleNumbers = null;
        target.etInputNewNumber = null;
        target.btnInsertNewNumber = null;
        target.btnChooseContacts = null;
        target.tvSaveRuleNumbers = null;
        target.rlTopUsers = null;
        target.rlLastUsers = null;
        target.tvNumberFormatDesc = null;
        target.tvAutoEmptyRuleNumbers = null;
    }
}
