package com.syvotec.wozhuan3.common.domain;

/**
 * Carries the encrypted VipResponse JSON.
 */
public class VipResponseWrapper {
    private String vipResponseEncrypted;

    public String getVipResponseEncrypted() {
        return vipResponseEncrypted;
    }

    public void setVipResponseEncrypted(String vipResponseEncrypted) {
        this.vipResponseEncrypted = vipResponseEncrypted;
    }
}
