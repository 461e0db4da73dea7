/*
 * Plain holder for one row of a monthly forwarding ranking: a device id, the user name, the month
 * as text and the forward count for that month.
 */
package com.syvotec.woreply.domain;

public class MonthFwdRankInfo {
    private String deviceId;
    /**
     * Stored as a long, so large counts do not overflow an int.
     */
    private long fwdCount;
    private String month;
    private String userName;

    public String getDeviceId() {
        return deviceId;
    }

    public long getFwdCount() {
        return fwdCount;
    }

    public String getMonth() {
        return month;
    }

    public String getUserName() {
        return userName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFwdCount(long fwdCount) {
        this.fwdCount = fwdCount;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
