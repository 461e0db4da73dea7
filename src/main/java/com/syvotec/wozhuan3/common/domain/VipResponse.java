package com.syvotec.wozhuan3.common.domain;

/**
 * The activation result: the licence text, or "failed".
 */
public class VipResponse {
    private String vipResult;

    public String getVipResult() {
        return vipResult;
    }

    public void setVipResult(String vipResult) {
        this.vipResult = vipResult;
    }
}
