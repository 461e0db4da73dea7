/*
 * Plain data bean for one forwarding-statistics entry: identifying strings, a version, a switch
 * state held as text, and a forward count. It has no logic; the count starts at 0 and every string
 * starts null until set.
 */
package com.syvotec.woreply.domain;

public class MessageFwdDailyStat {
    private String mobileNumber;
    private String userName;

    private String theday;
    private String version;
    private String switchState;
    /**
     * Stored as given: the setter overwrites rather than adds, so callers must compute any running
     * total themselves.
     */
    private int fwdcount;
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public int getFwdcount() {
        return fwdcount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getSwitchState() {
        return switchState;
    }

    public String getTheday() {
        return theday;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFwdcount(int fwdcount) {
        this.fwdcount = fwdcount;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setSwitchState(String switchState) {
        this.switchState = switchState;
    }

    public void setTheday(String theday) {
        this.theday = theday;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
