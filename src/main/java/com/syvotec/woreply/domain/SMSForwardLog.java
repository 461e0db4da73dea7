package com.syvotec.woreply.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Record of one forwarded message, ordered by time, newest first, and identified by id alone.
 */
public class SMSForwardLog implements Comparable {
    private long id;
    private String from;
    private String to;
    private String msg;
    private long time;
    /**
     * Defaults to true, so a log counts as automatic unless set otherwise; toString prints Auto or
     * Manual from it.
     */
    private boolean autoForward = true; // 自动转发标记
    private String msgId;
    private String msgSentResult;
    private String deviceId;
    private String ext1;
    private String ext2;
    private String ext3;
    private long todoTime;
    /**
     * One formatter shared by every instance; it formats in the JVM's default time zone.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public SMSForwardLog() {
        super();
    }

    /**
     * 按照时间倒序。
     */
    public int compareTo(Object arg0) {
        // A later argument gives a positive result, so sorting puts the newest log first; casting
        // an argument of another type throws ClassCastException.
        long seconds = ((SMSForwardLog) arg0).getTime() - this.getTime();
        if (seconds == 0)
            return 0;
        else
            return seconds < 0 ? -1 : 1;
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof SMSForwardLog) {
            // Only id is compared, so two logs with the same id are equal even if their content
            // differs.
            return this.id == ((SMSForwardLog) obj).getId();
        } else
            return false;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getFormattedTime() {
        return dateFormat.format(new Date(time));
    }

    public String getFrom() {
        return from;
    }

    public long getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgSentResult() {
        return msgSentResult;
    }

    public long getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public long getTodoTime() {
        return todoTime;
    }

    /**
     * Folds the long into an int, e.g. id 4294967297 (2^32 + 1) gives (id ^ 1) = 2^32, whose low
     * 32 bits are 0.
     */
    public int hashCode() {
        // The hash uses only the id, matching equals.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isAutoForward() {
        return autoForward;
    }

    public void setAutoForward(boolean autoForward) {
        this.autoForward = autoForward;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Named differently from the field, but this is the one setter for msgSentResult.
     */
    public void setSentResult(String sendResult) {
        this.msgSentResult = sendResult;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTodoTime(long todoTime) {
        this.todoTime = todoTime;
    }

    /**
     * Yields text such as "Auto from:A,to:B,msg:M,time=T"; the ",to:" part is left out when to is
     * null.
     */
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(isAutoForward() ? "Auto" : "Manual");
        s.append(" from:")
                .append(from)
                .append(to == null ? "" : (",to:" + to))
                .append(",msg:")
                .append(msg)
                .append(",time=")
                .append(time);
        return s.toString();
    }
}
