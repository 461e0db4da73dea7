/*
 * Holds a repeating time window, made of the weekdays it applies to and its start and end hour and
 * minute, and turns JSON lists of such windows into readable text. getTimeRangeList parses a JSON
 * array with a shared Gson instance, matching the private field names. toDesc joins the text of
 * each range built by toString(Context, TimeRange), which puts the weekday names from
 * describeWeekDays before the times in parentheses. Weekday numbers use the Calendar constants,
 * SUNDAY = 1 through SATURDAY = 7.
 */
package com.brirodor.base.domain;

import android.content.Context;

import com.brirodor.base.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeRange implements Serializable{

    /**
     * Calendar day constants; values outside 1 to 7 are skipped when the days are described.
     */
    private List<Integer> weekDays;
    private int timeFromHour;
    private int timeFromMin;
    private int timeToHour;
    private int timeToMin;

    /**
     * Gson instances are thread-safe, so one static instance serves every parse.
     */
    private static Gson gson = new Gson();
    /**
     * TypeToken keeps the generic element type, which Gson needs to build TimeRange objects rather
     * than maps.
     */
    private static final Type timeRangeListType = new TypeToken<ArrayList<TimeRange>>(){}.getType();

    private static String describeWeekDays(Context context, TimeRange r){
        if(r==null || r.getWeekDays()==null){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int day : r.getWeekDays()) {
            switch (day) {
                case Calendar.SUNDAY:
                    if (context != null) {
                        buffer.append(context.getString(R.string.weekday_sunday));
                    } else {
                        // Without a context, the first known day ends the method, so [2, 4] yields
                        // only "day2".
                        return "day" + day;
                    }
                    break;
                case Calendar.MONDAY:
                    if (context != null) {
                        buffer.append(context.getString(R.string.weekday_monday));
                    } else {
                        return "day" + day;
                    }
                    break;
                case Calendar.TUESDAY:
                    if (context != null) {
                        buffer.append(context.getString(R.string.weekday_tuesday));
                    } else {
                        return "day" + day;
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (context != null) {
                        buffer.append(context.getString(R.string.weekday_wednesday));
                    } else {
                        return "day" + day;
                    }
                    break;
                case Calendar.THURSDAY:
                    if (context != null) {
                        buffer.append(context.getString(R.string.weekday_thursday));
                    } else {
                        return "day" + day;
                    }
                    break;
                case Calendar.FRIDAY:
                    if (context != null) {
                        buffer.append(context.getString(R.string.weekday_friday));
                    } else {
                        return "day" + day;
                    }
                    break;
                case Calendar.SATURDAY:
                    if (context != null) {
                        buffer.append(context.getString(R.string.weekday_saturday));
                    } else {
                        return "day" + day;
                    }
                    break;
                // Unknown day values still get the comma below, so [9, 2] returns a comma followed
                // by the Monday name.
                default:
                    break;
            }
            buffer.append(",");
        }
        // An empty list leaves nothing to trim, and substring with an end index of -1 would throw.
        if (buffer.length() == 0) {
            return "";
        }
        // Drops the trailing comma left by the loop.
        return buffer.substring(0, buffer.length() - 1);
    }

    public static List<TimeRange> getTimeRangeList(String str){
        if(str==null){
            return null;
        }
        // Expects a JSON array of objects keyed by the field names above, e.g.
        // [{"weekDays":[2],"timeFromHour":8,"timeFromMin":5,"timeToHour":17,"timeToMin":30}].
        return gson.fromJson(str, timeRangeListType);
    }

    public static String toDesc(Context context, String str) {
        if(str==null){
            return "";
        }
        List<TimeRange> timeRangeList = getTimeRangeList(str);
        // Guards the loop against a null parse result.
        if(timeRangeList==null){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (TimeRange r : timeRangeList) {
            // Two spaces follow every range, the last one included.
            buffer.append(toString(context, r)).append("  ");
        }

        return buffer.toString();
    }

    public int getTimeFromHour() {
        return timeFromHour;
    }

    public int getTimeFromMin() {
        return timeFromMin;
    }

    public int getTimeToHour() {
        return timeToHour;
    }

    public int getTimeToMin() {
        return timeToMin;
    }

    public List<Integer> getWeekDays() {
        return weekDays;
    }

    public void setTimeFromHour(int timeFromHour) {
        this.timeFromHour = timeFromHour;
    }

    public void setTimeFromMin(int timeFromMin) {
        this.timeFromMin = timeFromMin;
    }

    public void setTimeToHour(int timeToHour) {
        this.timeToHour = timeToHour;
    }

    public void setTimeToMin(int timeToMin) {
        this.timeToMin = timeToMin;
    }

    public void setWeekDays(List<Integer> weekDays) {
        this.weekDays = weekDays;
    }

    @Override
    public String toString() {
        // Passes no context, so the weekdays print only as "dayN" for the first known day.
        return toString(null, this);
    }

    /**
     * Minutes are not zero-padded: Monday from 8:05 to 17:30 gives the Monday name followed by
     * "(8:5~17:30)".
     */
    public static String toString(Context context, TimeRange tr) {
        return describeWeekDays(context, tr) + "(" +
                new StringBuffer().append(tr.getTimeFromHour()).append(":").append(tr.getTimeFromMin()).append("~")
                        .append(tr.getTimeToHour()).append(":").append(tr.getTimeToMin())
                        .toString() + ")";
    }
}
