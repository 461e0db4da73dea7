package com.syvotec.wozhuan3.common.domain;

/**
 * Asks the server to delete this device's user data; sent encrypted inside
 * UnregUserWrapperRequest.
 */
public class UnRegRequest {
    private String time;
    private String userName;
    private String deviceId;
    private String userPasswd;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserPasswd() {
        return userPasswd;
    }

    public void setUserPasswd(String userPasswd) {
        this.userPasswd = userPasswd;
    }
}
