package com.syvotec.wozhuan3.common.domain;

/**
 * Carries the encrypted, Base64-encoded UnRegRequest JSON.
 */
public class UnregUserWrapperRequest {
    private String request;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
