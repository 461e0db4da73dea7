package com.brirodor.base.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.R;
import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.utils.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits a list of TimeRange: weekdays plus a from and a to time. The list comes in and goes back
 * as the JSON extra "timeRangeListJsonString".
 */
public class EditTimeRangeActivity extends BaseSubActivity {

    /** Weekday checkboxes, indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7) minus one. */
    private static final int[] WEEKDAY_BOX_IDS = {
            R.id.cb_week_day_1, R.id.cb_week_day_2, R.id.cb_week_day_3, R.id.cb_week_day_4,
            R.id.cb_week_day_5, R.id.cb_week_day_6, R.id.cb_week_day_7};

    private static final Gson gson = new Gson();

    private TimeRangeAdapter adapter;
    private TextView fromText;
    private TextView toText;
    private final CheckBox[] weekdayBoxes = new CheckBox[7];

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_time_range);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_activity_edit_time_range));

        ListView listView = (ListView) findViewById(R.id.lv_rules);
        fromText = (TextView) findViewById(R.id.tv_time_from);
        toText = (TextView) findViewById(R.id.tv_time_to);
        for (int i = 0; i < WEEKDAY_BOX_IDS.length; i++) {
            weekdayBoxes[i] = (CheckBox) findViewById(WEEKDAY_BOX_IDS[i]);
        }

        adapter = new TimeRangeAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_empty));

        String json = getIntent() == null ? null : getIntent().getStringExtra("timeRangeListJsonString");
        List<TimeRange> ranges = TimeRange.getTimeRangeList(json);
        if (ranges != null) {
            adapter.setRanges(ranges);
        }
    }

    public void onSetTimeRangeFrom(View view) {
        chooseTime(fromText);
    }

    public void onSetTimeRangeTo(View view) {
        chooseTime(toText);
    }

    /**
     * Opens a 24-hour time picker starting at the field's time, or 0:00, and writes "H:MM" back.
     */
    private void chooseTime(final TextView target) {
        int[] hm = parseTime(target.getText().toString());
        if (hm == null) {
            hm = new int[]{0, 0};
        }
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                target.setText(hourOfDay + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)));
            }
        }, hm[0], hm[1], true).show();
    }

    /**
     * "H:M" to {hour, minute}; null for anything else.
     */
    private static int[] parseTime(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return null;
            }
            return new int[]{hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void onInsertTimeRange(View view) {
        int[] from = parseTime(fromText.getText().toString());
        if (from == null) {
            Toast.makeText(this, R.string.time_set_wrong_from, Toast.LENGTH_SHORT).show();
            return;
        }
        int[] to = parseTime(toText.getText().toString());
        if (to == null) {
            Toast.makeText(this, R.string.time_set_wrong_to, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Integer> weekDays = new ArrayList<>();
        for (int i = 0; i < weekdayBoxes.length; i++) {
            if (weekdayBoxes[i].isChecked()) {
                weekDays.add(Calendar.SUNDAY + i);
            }
        }
        if (weekDays.isEmpty()) {
            Toast.makeText(this, R.string.time_set_wrong_weekdays, Toast.LENGTH_SHORT).show();
            return;
        }
        TimeRange range = new TimeRange();
        range.setWeekDays(weekDays);
        range.setTimeFromHour(from[0]);
        range.setTimeFromMin(from[1]);
        range.setTimeToHour(to[0]);
        range.setTimeToMin(to[1]);
        adapter.addRange(range);
    }

    public void onSaveRuleTimeRange(View view) {
        Intent intent = new Intent();
        intent.putExtra("timeRangeListJsonString",
                gson.toJson(adapter.getRanges(), new TypeToken<ArrayList<TimeRange>>() {}.getType()));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void confirmDelete(final TimeRange range) {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.ask_delete_this_rule), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    adapter.removeRange(range);
                    Toast.makeText(getBaseContext(), R.string.time_set_deleted, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Takes the range out of the list and puts it back into the editors.
     */
    private void confirmReplace(final TimeRange range) {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.ask_replace_this_rule), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    adapter.removeRange(range);
                    showRange(range);
                    Toast.makeText(EditTimeRangeActivity.this, R.string.time_set_replace_info, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showRange(TimeRange range) {
        fromText.setText(range.getTimeFromHour() + ":" + range.getTimeFromMin());
        toText.setText(range.getTimeToHour() + ":" + range.getTimeToMin());
        for (int i = 0; i < weekdayBoxes.length; i++) {
            weekdayBoxes[i].setChecked(range.getWeekDays() != null && range.getWeekDays().contains(Calendar.SUNDAY + i));
        }
    }

    private class TimeRangeAdapter extends BaseAdapter {
        private final ArrayList<TimeRange> ranges = new ArrayList<>();

        /**
         * A new range goes to the top; one already listed with the same values is not added again.
         */
        void addRange(TimeRange range) {
            for (TimeRange r : ranges) {
                if (r.toString().equals(range.toString())) {
                    return;
                }
            }
            ranges.add(0, range);
            notifyDataSetChanged();
        }

        void setRanges(List<TimeRange> list) {
            ranges.clear();
            ranges.addAll(list);
            notifyDataSetChanged();
        }

        void removeRange(TimeRange range) {
            ranges.remove(range);
            notifyDataSetChanged();
        }

        ArrayList<TimeRange> getRanges() {
            return ranges;
        }

        @Override
        public int getCount() {
            return ranges.size();
        }

        @Override
        public Object getItem(int position) {
            return ranges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_time_range, null);
            final TimeRange range = ranges.get(position);
            ((TextView) view.findViewById(R.id.tv_week_day)).setText(TimeRange.toString(EditTimeRangeActivity.this, range));
            view.findViewById(R.id.tv_time_range_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(range);
                }
            });
            view.findViewById(R.id.tv_time_range_replace).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmReplace(range);
                }
            });
            return view;
        }
    }
}
