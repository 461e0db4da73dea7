/*
 * Carries one SMS that is to be forwarded as an email, with its sender, receive time, subject,
 * bodies, recipient and extra properties. Identity is smsKey joined with to: equals compares
 * digests of that text and hashCode hashes the same text, so requests for the same message and
 * recipient match. getDateSenderBodyKey offers a second key built from receive time, sender and
 * real body.
 */
package com.syvotec.woreply.domain;

import app.util.CryptoUtils;

import java.io.Serializable;
import java.util.Map;

public class SendMailRequest implements Serializable {
    private String body;
    private String date;
    private String deviceId;
    private Map<String, String> props;
    private String realBody;

    private String reqId;
    // 发信人
    private String smsFrom;
    private String smsId;
    private String smsKey;
    private long smsRecvDate;
    private String subject;
    private String to;

    /**
     * Digests smsKey + to through CryptoUtils; if digesting throws, it falls back to the decimal
     * String hashCode of the same text, so a key is still returned. Null fields join as the text
     * "null", e.g. smsKey "k1" and to null give "k1null".
     */
    private static String getKey(SendMailRequest se) {
        try {
            String keyStr = se.getKeyString();
            return CryptoUtils.getInstance().digest(keyStr);
        } catch (Exception e) {
            return String.valueOf(se.getKeyString().hashCode());
        }

    }

    private String getKeyString() {
        return getSmsKey() + getTo();
    }

    public boolean equals(Object obj) {
        SendMailRequest sentMailReq;
        if (this == obj)
            return true;
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        sentMailReq = (SendMailRequest) obj;
        boolean equals = getKey(this).equals(getKey(sentMailReq));
        if (!equals) {
            return false;
        }

        return true;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKey() {
        return getKey(this);
    }

    /**
     * Builds its text in the order receive date, sender, real body: date 1000, sender "x", body
     * "y" give "1000xy". That text is then digested, or hashed as a decimal string if digesting
     * throws.
     */
    public String getDateSenderBodyKey() {
        String keyStr = getSmsRecvDate() + getSmsFrom() + getRealBody();
        try {
            return CryptoUtils.getInstance().digest(keyStr);
        } catch (Exception e) {
            return String.valueOf(keyStr.hashCode());
        }
    }

    public Map<String, String> getProps() {
        return props;
    }

    public String getRealBody() {
        return realBody;
    }

    public String getReqId() {
        return reqId;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsId() {
        return smsId;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public long getSmsRecvDate() {
        return smsRecvDate;
    }

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }

    /**
     * Hashes the plain key string rather than its digest; requests with equal smsKey and to still
     * get equal hash codes.
     */
    public int hashCode() {
        String keyStr = getKeyString();
        return keyStr.hashCode();
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    public void setRealBody(String realBody) {
        this.realBody = realBody;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public void setSmsRecvDate(long smsRecvDate) {
        this.smsRecvDate = smsRecvDate;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTo(String to) {
        this.to = to;
    }

}
