package com.syvotec.wozhuan3.common.domain;

/**
 * An activation request: the Base64 code, the device and the encrypted user profile
 * (Reg3Req JSON).
 */
public class VipRequest {
    private String vp;
    private String deviceId;
    private long theTime;
    private String reg3ReqJson;

    public String getVp() {
        return vp;
    }

    public void setVp(String vp) {
        this.vp = vp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTheTime() {
        return theTime;
    }

    public void setTheTime(long theTime) {
        this.theTime = theTime;
    }

    public String getReg3ReqJson() {
        return reg3ReqJson;
    }

    public void setReg3ReqJson(String reg3ReqJson) {
        this.reg3ReqJson = reg3ReqJson;
    }
}
