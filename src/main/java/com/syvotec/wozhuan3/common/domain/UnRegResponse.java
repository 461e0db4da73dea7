package com.syvotec.wozhuan3.common.domain;

/**
 * The server's answer to UnRegRequest. code: 1 expired, 2 not registered, 4 busy, 5 unknown.
 */
public class UnRegResponse {
    private boolean successful;
    private int code;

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

    @Override
    public String toString() {
        return "UnRegResponse{" +
                "successful=" + successful +
                ", code=" + code +
                '}';
    }
}
