/*
 * Keeps the text view and check box of one number row; NetNumberAdapter.getView stores one as each
 * row's tag.
 */
package com.syvotec.woreply.ui.rule;

import android.widget.CheckBox;
import android.widget.TextView;

public class NumberViewHolder {
    private CheckBox checkBox;
    private TextView textView;
    public NumberViewHolder(TextView textView, CheckBox checkBox) {
        this.checkBox = checkBox;
        this.textView = textView;
    }
    public CheckBox getCheckBox() {
        return checkBox;
    }
}
