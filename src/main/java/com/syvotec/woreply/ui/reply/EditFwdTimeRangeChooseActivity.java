/*
 * Lets the user pick one time of day on a 24-hour TimePicker, seeded from an "H:MM" string in the
 * "from" or "to" extra, and returns it as "hour" and "minute" strings with RESULT_OK. Custom slide
 * and fade transitions are set both when the screen opens and when it pauses.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;

public class EditFwdTimeRangeChooseActivity extends BaseSubActivity {
    TimePicker timePicker;
    String selectedHour = null;
    String selectedMinute = null;

    @Override
    protected int getToolbarId() {
        return R.id.layout_top_bar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_time_picker);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_right);
        timePicker = (TimePicker) findViewById(R.id.datePicker1);
        timePicker.setIs24HourView(Boolean.TRUE);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                selectedHour = "" + hourOfDay;
                selectedMinute = "" + minute;
            }
        });
        Intent it = this.getIntent();
        if (it != null && it.getExtras() != null) {
            String from = it.getStringExtra("from");
            String to = it.getStringExtra("to");
            // When both extras are present, "from" wins; "to" is used only when "from" is missing.
            String time = from == null ? to : from;//取第一个
            if (time != null && time.indexOf(":") != -1) {
                //13:23
                String strHours = time.substring(0, time.indexOf(":"));
                timePicker.setCurrentHour(Integer.valueOf(strHours));
                String strMinutes = time.substring(time.indexOf(":") + 1);
                // One leading zero is stripped, so "05" becomes 5, while "0" stays as it is
                // because it is only one character long.
                if (strMinutes.startsWith("0")) {
                    if (strMinutes.length() > 1) {
                        strMinutes = strMinutes.substring(1);
                    }
                }
                timePicker.setCurrentMinute(Integer.valueOf(strMinutes));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_out_right, R.anim.abc_fade_out);
    }

    public void onSaveUserTimePicker(View v) {
        Intent data = new Intent();
        // The hour is not padded (9 stays "9"), but the minute is, so 5 becomes "05" and "9:05"
        // can be rebuilt in the same form the screen parses.
        data.putExtra("hour", timePicker.getCurrentHour() + "");
        int m = timePicker.getCurrentMinute();
        data.putExtra("minute", "" + (m < 10 ? "0" + m : "" + m));
        setResult(RESULT_OK, data);
        finish();
    }
}
