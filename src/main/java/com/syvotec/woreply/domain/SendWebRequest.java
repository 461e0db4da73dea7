/*
 * Carries one received SMS for delivery to a web endpoint. Besides the plain fields, realBody,
 * smsKey, abortWx and webUserName live in the otherProps string map, which each of their setters
 * creates as a HashMap on first use. Identity comes from getKey, a digest of the sms key when one
 * exists and otherwise of receive time, sender and real body; equals and hashCode both use that
 * key.
 */
package com.syvotec.woreply.domain;

import app.util.CryptoUtils;
import com.brirodor.base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SendWebRequest implements java.io.Serializable {
    private String body;
    private String deviceId;
    private Map<String, String> otherProps;
    private String smsFrom;
    private String smsFromName;
    private String smsId;
    private long smsRecvTime;

    /**
     * Prefers getSmsKey, which yields the otherProps smsKey entry if it is not blank, else smsId.
     * Only when that is blank too does it digest the composite, e.g. time 1000, sender "x",
     * realBody "y" give "1000xy". If digesting throws, the decimal hash of the composite is
     * returned, even when a sms key was present.
     */
    private static String getKey(SendWebRequest se) {
        try {
            String keyStr = se.getSmsKey();
            if (StringUtils.isNotBlank(keyStr)) {
                return CryptoUtils.getInstance().digest(keyStr);
            }
            
            keyStr = se.getSmsRecvTime() + se.getSmsFrom() + se.getRealBody();

            return CryptoUtils.getInstance().digest(keyStr);
        } catch (Exception e) {
            return String.valueOf((se.getSmsRecvTime() + se.getSmsFrom() + se.getRealBody()).hashCode());
        }
    }

    public boolean equals(Object obj) {
        SendWebRequest sentMailReq;
        if (this == obj)
            return true;
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        sentMailReq = (SendWebRequest) obj;
        boolean equals = getKey(this).equals(getKey(sentMailReq));
        if (!equals) {
            return false;
        }

        return true;
    }

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Locks on the instance while computing the key, so it waits for other code synchronized on
     * the same object; toString calls the static form directly, without the lock.
     */
    public String getKey() {
        synchronized (this) {
            return getKey(this);
        }
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    /**
     * Returns null both when otherProps was never set and when it has no realBody entry.
     */
    public String getRealBody() {
        if (getOtherProps() != null) {
            return getOtherProps().get("realBody");
        }
        return null;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public String getSmsId() {
        return smsId;
    }

    /**
     * A blank smsKey entry counts as absent, so smsId becomes the key source.
     */
    public String getSmsKey() {
        if (getOtherProps() != null) {
            String s = getOtherProps().get("smsKey");
            if (StringUtils.isNotBlank(s)) {
                return s;
            }
        }
        return smsId;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public int hashCode() {
        return getKey().hashCode();
    }

    public void setAbortWx(boolean abortWx) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<String, String>());
        }
        getOtherProps().put("abortWx", String.valueOf(abortWx));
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

    public void setRealBody(String realBody) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<String, String>());
        }
        getOtherProps().put("realBody", realBody);
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSmsKey(String smsKey) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<String, String>());
        }
        getOtherProps().put("smsKey", smsKey);
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    /**
     * String.valueOf turns a null name into the text "null" instead of storing null.
     */
    public void setUserName(String username) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<String, String>());
        }
        getOtherProps().put("webUserName", String.valueOf(username));
    }

    @Override
    public String toString() {
        return "SendWebRequest{" +
                "key=" + getKey(this) +
                "smsKey='" + getSmsKey() + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
