/*
 * Result of a registration request. It carries a status code and message, the assigned device id,
 * extra properties, and flags for disabled, debug upload and backup. It also holds a popup message
 * and a secure-websocket address. Callers compare statusCode with the constants declared here.
 */
package com.syvotec.woreply.domain;

import java.util.Map;

public class RegResponse {
    /**
     * The only status codes named here; a duplicated mobile number is reported as 500.
     */
    public static final int REG_STATUS_CODE_OK = 200;
    public static final int REG_STATUS_CODE_DULPLICATED_MOBILENUMBER = 500;

    /**
     * Defaults to 0, which matches neither constant until setStatusCode runs.
     */
    private int statusCode;
    private String statusMessage;
    private String deviceId;
    /**
     * Extra key/value settings; stays null when not set, so callers must check it before reading.
     */
    private Map<String, String> otherProps;
    /**
     * These booleans default to false, so a response that leaves them unset reads as enabled, with
     * no debug upload and no backup.
     */
    private boolean disabled;
    private boolean uploadDebugInfo;
    private boolean backup;
    private String popupMessage;

    private String wssAddress;

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getPopupMessage() {
        return popupMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getWssAddress() {
        return wssAddress;
    }

    public boolean isBackup() {
        return backup;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isUploadDebugInfo() {
        return uploadDebugInfo;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setPopupMessage(String popupMessage) {
        this.popupMessage = popupMessage;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setUploadDebugInfo(boolean uploadDebugInfo) {
        this.uploadDebugInfo = uploadDebugInfo;
    }

    public void setWssAddress(String wssAddress) {
        this.wssAddress = wssAddress;
    }
}
