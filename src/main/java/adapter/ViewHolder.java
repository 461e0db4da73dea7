package adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Pairs a row's label with its checkbox; set as the row's tag by WxNumberAdapter.
 */
public class ViewHolder {
    private final TextView textView;
    private final CheckBox checkBox;

    public ViewHolder(TextView textView, CheckBox checkBox) {
        this.textView = textView;
        this.checkBox = checkBox;
    }

    public TextView getTextView() {
        return textView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
