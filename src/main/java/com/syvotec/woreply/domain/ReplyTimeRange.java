/*
 * Represents one daily window from an hour and minute to an hour and minute, and formats it as
 * text; toDesc turns a JSON list of such windows, parsed by JsonUtils, into one display string.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.syvotec.woreply.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

public class ReplyTimeRange implements Serializable {

    /**
     * No range checks; whatever the setters receive is stored and printed.
     */
    private int timeFromHour;
    private int timeFromMin;
    private int timeToHour;
    private int timeToMin;

    public int getTimeFromHour() {
        return timeFromHour;
    }

    public void setTimeFromHour(int timeFromHour) {
        this.timeFromHour = timeFromHour;
    }

    public int getTimeFromMin() {
        return timeFromMin;
    }

    public void setTimeFromMin(int timeFromMin) {
        this.timeFromMin = timeFromMin;
    }

    public int getTimeToHour() {
        return timeToHour;
    }

    public void setTimeToHour(int timeToHour) {
        this.timeToHour = timeToHour;
    }

    public int getTimeToMin() {
        return timeToMin;
    }

    public void setTimeToMin(int timeToMin) {
        this.timeToMin = timeToMin;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Minutes are not zero-padded: 9, 5, 17, 30 prints (9:5~17:30).
        sb.append(this.getTimeFromHour()).append(":").append(this.getTimeFromMin()).append("~").append(this.getTimeToHour()).append(":").append(this.getTimeToMin());
        return "("+sb.toString()+")";
    }

    /**
     * Produces the same text as the instance toString; ctx is not read.
     */
    public static String toString(Context ctx, ReplyTimeRange timeRange) {
        StringBuffer sb = new StringBuffer();
        sb.append(timeRange.getTimeFromHour()).append(":").append(timeRange.getTimeFromMin()).append("~").append(timeRange.getTimeToHour()).append(":").append(timeRange.getTimeToMin());
        return "("+sb.toString()+")";
    }

    public static String toDesc(Context ctx, String jsonTimeRangeList) {
        // A null JSON string or a null parse result gives an empty string.
        if (jsonTimeRangeList == null) {
            return "";
        }
        List<ReplyTimeRange> timeRangeList = JsonUtils.parseReplyTimeRanges(jsonTimeRangeList);
        if (timeRangeList == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (ReplyTimeRange timeRange : timeRangeList) {
            // Every entry, the last included, is followed by two spaces, for example (8:0~12:0)
            // (14:0~18:0)  with trailing blanks.
            sb.append(
                    toString(ctx, timeRange)
            ).append("  ");
        }
        return sb.toString();
    }


}
