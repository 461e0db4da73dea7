package com.syvotec.wozhuan3.common.domain;

/**
 * Carries an encrypted request JSON.
 */
public class Reg3Req {
    private String reqJson;

    public String getReqJson() {
        return reqJson;
    }

    public void setReqJson(String reqJson) {
        this.reqJson = reqJson;
    }
}
