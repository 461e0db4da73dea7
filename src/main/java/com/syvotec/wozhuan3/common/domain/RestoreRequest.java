package com.syvotec.wozhuan3.common.domain;

/**
 * Body of the restore request: the server answers with the latest backup of this device or web
 * user.
 */
public class RestoreRequest {
    private String deviceId;
    private String username;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
