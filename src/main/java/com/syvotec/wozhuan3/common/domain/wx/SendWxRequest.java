package com.syvotec.wozhuan3.common.domain.wx;

import com.syvotec.wozhuan3.common.domain.MessageRequest;

import java.util.HashMap;
import java.util.Map;

import common.DigestHelper;

/**
 * A message for the server to relay to one WeChat account. Like SendNetRequest, realBody and
 * firstTryTime live in otherProps. Its key is DigestHelper's digest of smsKey followed by
 * wxNumber, the key WxForwarder marks as sent; two requests with the same key are equal.
 */
public class SendWxRequest implements MessageRequest {
    private String deviceId;
    private String body;
    private String smsFrom;
    private String smsFromName;
    private long smsRecvTime;
    private String smsKey;
    private String wxNumber;
    private Map<String, String> otherProps;

    public String getKey() {
        return DigestHelper.getInstance().digest(smsKey + wxNumber);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public String getWxNumber() {
        return wxNumber;
    }

    public void setWxNumber(String wxNumber) {
        this.wxNumber = wxNumber;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    /**
     * Null when there is no map or no realBody entry.
     */
    public String getRealBody() {
        return otherProps == null ? null : otherProps.get("realBody");
    }

    public void setRealBody(String realBody) {
        if (otherProps == null) {
            otherProps = new HashMap<String, String>();
        }
        otherProps.put("realBody", realBody);
    }

    /**
     * The time of the first attempt; 0 until setFirstTryTime.
     */
    public long getFirstTryTime() {
        String value = otherProps == null ? null : otherProps.get("firstTryTime");
        if (value == null || value.trim().length() == 0) {
            return 0;
        }
        return Long.parseLong(value.trim());
    }

    public void setFirstTryTime(long firstTryTime) {
        if (otherProps == null) {
            otherProps = new HashMap<String, String>();
        }
        otherProps.put("firstTryTime", String.valueOf(firstTryTime));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SendWxRequest)) {
            return false;
        }
        return getKey().equals(((SendWxRequest) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "SendWxRequest{" +
                "smsKey='" + smsKey + '\'' +
                ", wxNumber='" + wxNumber + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                '}';
    }
}
