package com.syvotec.wozhuan3.common.domain;

/**
 * The server's answer to RegAllRequest. code: 1 name taken, 2 account disabled, 3 bad status,
 * 4 invalid parameters, 5 server error.
 */
public class RegAllResponse {
    private boolean successful;
    private int code;
    private String message;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
