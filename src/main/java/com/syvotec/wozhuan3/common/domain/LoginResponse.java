package com.syvotec.wozhuan3.common.domain;

/**
 * The server's answer to a sign-in. code: 1 unknown user, 2 wrong password, 4 try again later,
 * 5 server error.
 */
public class LoginResponse {
    private boolean successful;
    private int code;
    private String nickName;
    private String mobileNumber;
    private boolean hasBackup;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isHasBackup() {
        return hasBackup;
    }

    public void setHasBackup(boolean hasBackup) {
        this.hasBackup = hasBackup;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "successful=" + successful +
                ", code=" + code +
                ", hasBackup=" + hasBackup +
                '}';
    }
}
