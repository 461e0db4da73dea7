package com.syvotec.wozhuan3.common.domain;

/**
 * Carries the encrypted LoginResponse JSON.
 */
public class LoginWrapperResponse {
    private String loginResponse;

    public String getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(String loginResponse) {
        this.loginResponse = loginResponse;
    }
}
