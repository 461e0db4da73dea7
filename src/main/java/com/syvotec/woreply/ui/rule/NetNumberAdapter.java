/*
 * Shows a list of numbers as rows with a label and a check box, and tracks which ones the user has
 * checked. loadNumbers takes the strings from NetPushForwarder.getTodoNumbers and wraps each one
 * as an unchecked NetNumber. getView binds each row's check box to its NetNumber through the view
 * tag, and clicks write the box state back to that model. getCheckedNumbers then reads the checked
 * numbers out. In selection mode a click first clears every check, so after that click at most one
 * number is checked.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.CollectionUtils;

import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.NetNumber;
import com.syvotec.woreply.utils.NetPushForwarder;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter backed by a list of checkable NetNumber items.
 */
public class NetNumberAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Holds NetNumber items, or null when nothing was loaded; the accessors below check for null
     * before reading it.
     */
    private List numbers;
    private LayoutInflater inflater;

    /**
     * Row layout inflated by getView; it must contain textViewItemRuleGroup and
     * checkBoxItemRuleGroup.
     */
    private int itemLayoutId = R.layout.list_rule_groups;
    private boolean selectionMode;
    public NetNumberAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadNumbers(this.activity.getBaseContext());
        if (numbers != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null rather than an empty list when CollectionUtils.isEmpty holds, which getCount
     * reports as zero rows; each element must be a String or the cast loop throws
     * ClassCastException.
     */
    private List toNetNumbers(List list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<NetNumber> nums = new ArrayList<>();
        for (String num : (List<String>)list) {
            nums.add(new NetNumber(num, false));
        }
        return nums;
    }

    /**
     * Collects the string form of each checked number in list order, e.g. 123 checked and 456
     * unchecked give ["123"]; returns null, not an empty list, when nothing is loaded.
     */
    public ArrayList getCheckedNumbers() {
        if (this.numbers == null) return null;
        ArrayList checkedNumbers = new ArrayList<String>();
        for (NetNumber num : (List<NetNumber>)numbers) {
            if (num.isChecked()) {
                checkedNumbers.add(String.valueOf(num.getNumber()));
            }
        }
        return checkedNumbers;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Unchecks every item in the model, then notifies so the visible check boxes are rebound from
     * it.
     */
    public void clearChecked() {
        if (this.numbers == null) return;
        for (NetNumber num : (List<NetNumber>)numbers) {
            if (num.isChecked()) {
                num.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list, so earlier checks are dropped.
     */
    public void loadNumbers(Context activity) {
        numbers = toNetNumbers(NetPushForwarder.getTodoNumbers(activity));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return numbers == null ? 0 : numbers.size();
    }

    @Override
    public Object getItem(int i) {
        return numbers == null ? null : numbers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change meaning whenever loadNumbers replaces the
        // list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // Reuses a recycled row when one is passed in; a new row is inflated without a parent.
        if(convertView==null) {
            view = inflater.inflate(itemLayoutId, null);
        }
        else {
            view = convertView;
        }
        final NetNumber number = (NetNumber) getItem(position);

        TextView textView = (TextView) view.findViewById(R.id.textViewItemRuleGroup);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxItemRuleGroup);

        NumberViewHolder holder = new NumberViewHolder(textView, checkBox);
        view.setTag(holder);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单选模式下先清除其他勾选
                if (selectionMode) {
                    clearChecked();
                }


                CheckBox cb = (CheckBox) v;
                // The item comes from the box's tag, not a captured position, so a recycled row
                // updates the NetNumber it currently shows; after clearChecked this restores the
                // clicked state, e.g. with A checked, clicking B leaves only B checked.
                NetNumber num = (NetNumber) cb.getTag();
                num.setChecked(cb.isChecked());
            }

        });
        // Set after the listener; setChecked from code does not fire an OnClickListener, so
        // binding a row never changes the model.
        checkBox.setTag(number);
        checkBox.setChecked(number.isChecked());


        textView.setText(number.getNumber());

        return view;
    }
}
