/*
 * Links the edit text and result view of EditCustomTemplateActivity to their views in the layout,
 * and unbind clears them again. A second unbind returns at once because target is already null.
 */
package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.syvotec.woreply.R;

public class EditCustomTemplateActivity_ViewBinding implements Unbinder {
    private EditCustomTemplateActivity target;

    @UiThread
    public EditCustomTemplateActivity_ViewBinding(EditCustomTemplateActivity target, View source) {
        this.target = target;

        // Throws if the layout lacks either view or it has the wrong type, so errors show up when
        // the screen is bound.
        target.etCustomTemplate = (EditText) Utils.findRequiredViewAsType(source, R.id.etCustomTemplate, "field 'etCustomTemplate'", EditText.class);
        target.tvTestResult = (TextView) Utils.findRequiredViewAsType(source, R.id.tvTestResult, "field 'tvTestResult'", TextView.class);
    }

    @Override
    public void unbind() {
        EditCustomTemplateActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;
        target.etCustomTemplate = null;
        target.tvTestResult = null;
    }

}
