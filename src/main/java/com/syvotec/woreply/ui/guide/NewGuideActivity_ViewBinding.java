/*
 * Wires the btn_skip view of the layout to NewGuideActivity.onSkipAllGuides through a debouncing
 * click listener; unbind removes that listener and drops both references.
 */
package com.syvotec.woreply.ui.guide;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.syvotec.woreply.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewGuideActivity_ViewBinding implements Unbinder {
    private NewGuideActivity target;
    private View skipAllButton;

    @UiThread
    public NewGuideActivity_ViewBinding(NewGuideActivity target, View source) {
        this.target = target;

        // findRequiredView throws with a message naming the bound method if btn_skip is missing
        // from the layout.
        View view = Utils.findRequiredView(source, R.id.btn_skip, "method 'onSkipAllGuides'");
        this.skipAllButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSkipAllGuides(clickedView);
            }
        });
    }

    public void unbind() {
        // The null check makes a second unbind call do nothing.
        if (target != null) {
            target = null;
            skipAllButton.setOnClickListener(null);
            skipAllButton = null;
        }
    }
}
