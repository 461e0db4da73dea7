/*
 * Carries one SMS for web display: sender, body, receive and forward times, the owning userName
 * and an unread flag. getId derives the identifier on each call from the receive time, sender,
 * body and userName. smsId, deviceId, smsFwdwebTime, unread and otherProps have no effect on it,
 * so two messages that differ only in those fields get the same id.
 */
package com.syvotec.wozhuan3.common.domain;

import app.util.CryptoUtils;

import java.util.Map;

public class SendWebRequest implements MessageRequest {
    private String deviceId;
    private String body;
    private String smsFrom;
    private String smsFromName;
    private long smsRecvTime;
    private long smsFwdwebTime;
    private String smsId;
    private String userName;
    private boolean unread;
    private Map<String, String> otherProps;

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        // The long is converted to decimal text and the parts are joined without separators. For
        // example, time 1000, sender "139", body "hi" and user "u" give "1000139hiu". Different
        // splits that join to the same text therefore give the same id. If the digest throws, the
        // decimal hashCode of that string is used instead.
        String originStr = smsRecvTime + smsFrom + body + userName;
        String id = null;
        try {
            id = CryptoUtils.getInstance().digest(originStr);
        } catch (Exception e) {
            id = String.valueOf(originStr.hashCode());
        }
        return id;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public long getSmsFwdwebTime() {
        return smsFwdwebTime;
    }

    public String getSmsId() {
        return smsId;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public void setSmsFwdwebTime(long smsFwdwebTime) {
        this.smsFwdwebTime = smsFwdwebTime;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Prints only deviceId, body, smsFrom and userName; the times, smsId, unread and
        // otherProps are left out.
        return "SendWebRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", body='" + body + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
