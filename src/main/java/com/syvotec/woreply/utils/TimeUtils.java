/*
 * Formats, parses and compares times for message rules, statistics and per-day state. Each pattern
 * has one static SimpleDateFormat shared by all methods. Parse methods return -1 and conversion
 * methods return their input when the text doesn't match. isInTimeRanges reads a rule's JSON time
 * ranges and, through matchesTimeRange, needs a matching weekday from isWeekDayMatch and then a
 * clock-time match from isInHourRange. Other helpers build day stamps such as todayString, which
 * RegisterManager uses to key its registration map, as well as relative age strings and month or
 * day ranges.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeUtils {
    /**
     * The eight-digit day stamp, compared as text by isToday and used as the per-day key.
     */
    static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * date time format : yyyy-MM-dd HH:mm:ss
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * The four-digit clock time used for all hour and minute comparisons below.
     */
    static final SimpleDateFormat hhmmFormat = new SimpleDateFormat("HHmm");
    static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    static final SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    static final SimpleDateFormat dateTimeNoDashFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The fourteen-digit form produced by toCompactDateTime and read by parseCompactDateTime.
     */
    static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static SimpleDateFormat minuteStampFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");

    /**
     * weekDays holds Calendar's constants, as the time range editor stores them (1 = Sunday
     * through 7 = Saturday). A null or empty list never matches.
     */
    private static boolean isWeekDayMatch(long now, List<Integer> weekDays) {
        // Example: weekDays [2, 6] matches a Monday (DAY_OF_WEEK 2) or a Friday (6), judged in the
        // device's default time zone.
        if (weekDays != null && weekDays.size() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(now));
            int weekday = cal.get(Calendar.DAY_OF_WEEK);
            for (Integer d : weekDays) {
                if (d.intValue() == weekday) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean isInTimeRanges(Context context, long recvTime, Rule rule) {
        // No rule or no stored ranges means no time restriction, so the message passes. Otherwise
        // the first matching range returns true, and true results only if some range matches.
        if (rule == null) {
            return true;
        }
        String json = rule.getTimeRangeJsonString();
        if (json == null || json.length() == 0) {
            return true;
        }
        List<TimeRange> timeRanges = JsonUtils.parseTimeRanges(json);
        for (TimeRange tr : timeRanges) {
            if (matchesTimeRange(context, recvTime, tr)) {
                AppLog.logDebug(recvTime + " in " + tr.toString());
                return true;
            } else {
                AppLog.logDebug(recvTime + " not in " + tr.toString());
            }
        }
        AppLog.logDebug(recvTime + " not all timeranges of rule " + rule.getDescription());
        return false;
    }

    public static boolean isToday(String timeMillis) {
        try {
            if (timeMillis != null) {
                // The argument is epoch milliseconds as text. Null or non-numeric text gives
                // false.
                long ts = Long.parseLong(timeMillis);
                String dateStr = dayFormat.format(new Date(ts));
                String todayStr = todayString();
                if (dateStr.equals(todayStr)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }

    public static boolean isInForwardTime(Context context, MessageIn msgFrom) {
        String fwdTimeAll = KeyValueStore.getInstance(context).getValue("fwd_time_all");
        // fwd_time_all set to true skips the window check entirely.
        if (fwdTimeAll != null && Boolean.valueOf(fwdTimeAll)) {
            return true;
        }
        String fwdFrom = KeyValueStore.getInstance(context).getValue("fwd_time_from");
        String fwdTo = KeyValueStore.getInstance(context).getValue("fwd_time_to");

        if (fwdFrom != null && fwdTo != null) {
            Date date = new Date(msgFrom.getRecvDate());
            String now = hhmmFormat.format(date);
            try {
                int intNow = Integer.parseInt(now);
                // The settings are HH:mm text, and removing the colon gives a number: 08:30
                // becomes 830 and 22:15 becomes 2215. That number is compared with the message's
                // HHmm as an inclusive range.
                int intStart = Integer.parseInt(fwdFrom.substring(0, fwdFrom.indexOf(":")) + fwdFrom.substring(fwdFrom.indexOf(":") + 1));
                int intEnd = Integer.parseInt(fwdTo.substring(0, fwdTo.indexOf(":")) + fwdTo.substring(fwdTo.indexOf(":") + 1));

                if (intNow < intStart || intNow > intEnd) {
                    return false;
                }
            } catch (Exception e) {
            }
        }
        // A missing setting or unparsable text leaves the message in time.
        return true;
    }

    private static void clearTimeOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    private static void setEndOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    // converts yyyy-MM-dd HH:mm:ss to yyyyMMddHHmmss
    public static String toCompactDateTime(Context context, String from) {
        try {
            // Parses yyyy-MM-dd HH:mm:ss and returns the fourteen-digit form. Unparsable input is
            // returned unchanged.
            Date date = dateTimeFormat.parse(from);
            return formatCompactDateTime(context, date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return from;
    }

    public static String toDisplayDateTime(String from) {
        try {
            // Parses and reformats with the same pattern, returning the input unchanged if it
            // doesn't parse.
            Date date = dateTimeFormat.parse(from);
            return dateTimeNoDashFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return from;
    }

    public static long parseDateTime(String date) {//format : yyyy-MM-dd HH:mm:ss
        try {
            return dateTimeFormat.parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static Calendar nowCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal;
    }

    public static String formatCompactDateTime(Context context, long ms) {
        return compactDateTimeFormat.format(new Date(ms));
    }

    public static String todayString() {
        return dayFormat.format(new Date());
    }

    public static String nowMinuteStamp() {
        return minuteStampFormat.format(new Date());
    }

    public static String formatMinuteStamp(long millis) {
        return minuteStampFormat.format(new Date(millis));
    }

    public static String formatMinuteStampAlias(long millis) {
        return formatMinuteStamp(millis);
    }

    public static String currentMonthString() {
        return monthFormat.format(new Date());
    }

    public static String nowDateTimeString() {
        // Builds a fresh formatter on each call instead of using a shared field.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
    }

    /**
     * Returns [start, end] for the current unit of the given Calendar field. Start is the field's
     * actual minimum at 00:00:00.000, and end is its actual maximum at 23:59:59.999. With
     * DAY_OF_MONTH in a 30-day month, this gives the 1st and the 30th of the current month.
     */
    public static List<Date> getCurrentFieldRange(int field) {
        Calendar cal = nowCalendar();
        int min = cal.getActualMinimum(field);
        cal.set(field, min);
        clearTimeOfDay(cal);
        Date start = cal.getTime();

        cal = nowCalendar();
        cal.set(field, cal.getActualMaximum(field));
        setEndOfDay(cal);
        Date end = cal.getTime();
        List<Date> range = new ArrayList<Date>();
        range.add(start);
        range.add(end);
        return range;
    }


    public static String formatDateTime(long ms) {
        return formatDateTimeWithContext(null, ms);
    }

    public static String formatDateTimeWithContext(Context context, long ms) {
        return dateTimeNoDashFormat.format(new Date(ms));
    }

    public static String formatTimeAgo(Context context, long dateTime) {
        long now = System.currentTimeMillis();
        long ms = now - dateTime;
        if (ms < 0) {
            return "";
        }
        // Age buckets: under 15 s is just now, under 60 s is seconds ago, under an hour is whole
        // minutes, under a day is whole hours, and anything older is whole days. For example, 150
        // s gives 2 minutes and 7200 s gives 2 hours. A time in the future returns an empty
        // string.
        long secondsAgo = (long) Math.floor((ms * 1.0) / 1000);
        if (secondsAgo < 15) {
            return context.getString(R.string.aj_time_just_now);
        } else if (secondsAgo < 60) {
            return context.getString(R.string.aj_time_sec_ago);
        } else {
            int minutesAgo = (int) Math.floor((secondsAgo * 1.0) / 60);
            if (secondsAgo < 60 * 60) {
                return minutesAgo + " " + context.getString(R.string.aj_time_minute_ago);
            } else {

                int hoursAgo = (int) Math.floor((secondsAgo * 1.0) / 3600);
                if (secondsAgo < 60 * 60 * 24) {
                    return hoursAgo + " " + context.getString(R.string.aj_time_hours_ago);
                } else {

                    int daysAgo = (int) Math.floor((secondsAgo * 1.0) / 86400);
                    return daysAgo + " " + context.getString(R.string.aj_time_days_ago);
                }
            }

        }
    }

    public static long parseDay(String from) {//format : yyyyMMdd
        try {
            // Parses the eight-digit day stamp to midnight of that day, or returns -1 on mismatch.
            return dayFormat.parse(from).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static long parseCompactDateTime(String from) {//format : yyyyMMddHHmmss
        try {
            return compactDateTimeFormat.parse(from).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static int getMonth(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(ms));
        return cal.get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(ms));
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String toRelativeTime(String from) {
        try {
            Date date = dateTimeFormat.parse(from);
            long now = System.currentTimeMillis();
            // DAY_IN_MILLIS as the minimum resolution makes the span be reported in units no
            // smaller than a day.
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.DAY_IN_MILLIS);
            return String.valueOf(relativeTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return from;
    }

    public static long parseDashedDateTime(String from) {
        try {
            return dateTimeNoDashFormat.parse(from).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String formatDay(long ms) {
        Date date = new Date(ms);
        return dayFormat.format(date);
    }

    /**
     * Returns 1 = Monday through 7 = Sunday.
     */
    public static int getDayOfWeek(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(ms));
        // Calendar numbers Sunday as 1, so Sunday moves to 7 and every other day shifts down by
        // one.
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            // Sunday
            return 7;
        } else {
            return cal.get(Calendar.DAY_OF_WEEK) - 1;
        }
    }

    public static boolean isInHourRange(long timeMs, int timeFromHour, int timeFromMin, int timeToHour, int timeToMin) {

        // Builds the hour followed by two-digit minutes without padding the hour, so 9:05 becomes
        // 905 and 22:00 becomes 2200. The clock time below has its leading zero stripped to match,
        // so 08:30 becomes 830.
        StringBuffer start = new StringBuffer();
        start.append(timeFromHour);
        if (timeFromMin < 10) {
            start.append("0" + timeFromMin);
        } else {
            start.append(timeFromMin);
        }
        StringBuffer end = new StringBuffer();
        end.append(timeToHour);
        if (timeToMin < 10) {
            end.append("0" + timeToMin);

        } else {
            end.append(timeToMin);
        }
        String timeFromMs = hhmmFormat.format(new Date(timeMs));
        if (timeFromMs.startsWith("0")) {
            timeFromMs = timeFromMs.substring(1);
        }
        int startNum = Integer.parseInt(start.toString());
        int endNum = Integer.parseInt(end.toString());
        int nowNum = Integer.parseInt(timeFromMs);
        // Example for 22:00 to 6:00, with start 2200 and end 600. At 23:30 (2330) the plain check
        // fails but the overnight check passes, and at 12:00 (1200) both fail.
        if ((nowNum >= startNum) && (nowNum <= endNum)) {
            return true;
        }
        // A range whose start is later than its end runs overnight.
        if (startNum > endNum && (nowNum >= startNum || nowNum <= endNum)) {
            return true;
        }
        return false;
    }

    public static boolean isInMonthDayRange(int month, int day, String timeRangeFrom, String timeRangeTo) {
        // Each bound must be month.day with one or two digits per part, such as 3.15. Anything
        // else gives false.
        if (StringUtils.isBlank(timeRangeFrom) ||
                StringUtils.isBlank(timeRangeTo) ||
                !timeRangeFrom.matches("\\d{1,2}\\.\\d{1,2}") ||
                !timeRangeTo.matches("\\d{1,2}\\.\\d{1,2}")) {
            return false;
        }
        int[] f = new int[2];
        String[] a1 = timeRangeFrom.split("\\.");
        String[] a2 = timeRangeTo.split("\\.");
        f[0] = Integer.parseInt(a1[0]);
        f[1] = Integer.parseInt(a1[1]);
        int[] t = new int[2];
        t[0] = Integer.parseInt(a2[0]);
        t[1] = Integer.parseInt(a2[1]);
        // Within a single month, the day must fall between the two days inclusive.
        if (t[0] == f[0]) {
            if ((month == t[0])
                    && day >= f[1] && day <= t[1]) {
                return true;
            }
        } else if (t[0] > f[0]) {
            // Months strictly between the bounds match whole days. The start month needs day >=
            // start day, and the end month needs day <= end day.
            if (month > f[0] && month < t[0]) {
                return true;
            }
            if (month == f[0]) {
                if (day >= f[1]) {
                    return true;
                }
            } else if (month == t[0]) {
                if (day <= t[1]) {
                    return true;
                }
            }
        } else {
            // The range wraps the year end.
            if (month > f[0] || month < t[0]) {
                // Example for 12.20 to 1.10: month 11 fails, month 12 with day 25 passes, month 1
                // with day 5 passes, and month 1 with day 15 fails.
                return true;
            }
            if (month == f[0] && day >= f[1]) {
                return true;
            }
            if (month == t[0] && day <= t[1]) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesTimeRange(Context context, long now, TimeRange tr) {
        // The weekday is checked first, so a range with no weekdays never matches whatever its
        // hours.
        boolean week = isWeekDayMatch(now, tr.getWeekDays());
        AppLog.logDebug(new Date() + " match " + TimeRange.toString(context, tr) + " week result:" + week);
        if (!week) {
            return false;
        }
        boolean hourmin = TimeUtils.isInHourRange(now,
                tr.getTimeFromHour(),
                tr.getTimeFromMin(),
                tr.getTimeToHour(),
                tr.getTimeToMin());
        AppLog.logDebug(new Date() + " match " + TimeRange.toString(context, tr) + " hourmin result:" + hourmin);
        if (!hourmin) {
            return false;
        }
        return true;
    }
}
