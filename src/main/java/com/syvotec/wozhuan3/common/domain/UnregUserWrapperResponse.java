package com.syvotec.wozhuan3.common.domain;

/**
 * Carries the encrypted UnRegResponse JSON.
 */
public class UnregUserWrapperResponse {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
