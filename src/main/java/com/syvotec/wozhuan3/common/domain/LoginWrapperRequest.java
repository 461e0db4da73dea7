package com.syvotec.wozhuan3.common.domain;

/**
 * Carries the encrypted LoginRequest JSON.
 */
public class LoginWrapperRequest {
    private String loginRequest;

    public String getLoginRequest() {
        return loginRequest;
    }

    public void setLoginRequest(String loginRequest) {
        this.loginRequest = loginRequest;
    }
}
