/*
 * Carries one received SMS for network forwarding, keyed by smsKey and targetNumber. Two extra
 * values, firstTryTime and realBody, live in the otherProps map under fixed keys rather than in
 * fields. Their setters create a HashMap when none is present, so they can be called before
 * setOtherProps. A later setOtherProps replaces the map and drops both entries. getKey digests
 * smsKey plus targetNumber in the same way RequestKeys.computeKey does for its request type.
 */
package com.syvotec.wozhuan3.common.domain;

import app.util.CryptoUtils;
import com.brirodor.base.utils.StringUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SendNetRequest implements MessageRequest{
    private String deviceId;
    private String body;
    private String smsFrom;
    private String smsFromName;
    private long smsRecvTime;
    private String smsKey;
    private String targetNumber;
    private Map<String, String> otherProps;

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Reads the stored "firstTryTime" text and parses it as a long. If there is no map or the
     * value is blank, it returns the current time without storing it, so repeated calls keep
     * returning later times until setFirstTryTime is called. A non-numeric stored value makes
     * Long.parseLong throw NumberFormatException.
     */
    public long getFirstTryTime() {
        if (getOtherProps() != null) {
            String firstTryTime = getOtherProps().get("firstTryTime");
            if (StringUtils.isNotBlank(firstTryTime)) {
                return Long.parseLong(firstTryTime);
            }
        }
        return System.currentTimeMillis();
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    /**
     * Returns null both when there is no map and when the "realBody" key is absent.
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

    public String getSmsKey() {
        return smsKey;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public String getTargetNumber() {
        return targetNumber;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores the time as decimal text, so 1234 becomes "1234". getFirstTryTime parses that text
     * back.
     */
    public void setFirstTryTime(long firstTryTime) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<String, String>());
        }
        getOtherProps().put("firstTryTime", String.valueOf(firstTryTime));
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    /**
     * A null realBody is stored as a null map value, and getRealBody then returns null.
     */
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

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    @Override
    public String toString() {
        // otherProps is left out, so firstTryTime and realBody never appear in this output.
        return "SendNetRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", body='" + body + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", smsFromName='" + smsFromName + '\'' +
                ", smsRecvTime=" + smsRecvTime +
                ", smsKey='" + smsKey + '\'' +
                ", targetNumber='" + targetNumber + '\'' +
                '}';
    }

    /**
     * Builds a sample request and prints its JSON through Gson. Gson skips the null smsKey and
     * otherProps fields by default.
     */
    public static void main(String[] args) {
        SendNetRequest sendNetRequest = new SendNetRequest();
        Gson gson = new Gson();

        sendNetRequest.setBody("扫梁阿解放路");
        sendNetRequest.setSmsFrom("139000000");
        sendNetRequest.setSmsFromName("测测");
        sendNetRequest.setSmsRecvTime(System.currentTimeMillis());
        sendNetRequest.setDeviceId("aaa");
        sendNetRequest.setTargetNumber("16700000000");
        System.out.println(gson.toJson(sendNetRequest));

    }

    /**
     * Concatenates smsKey and targetNumber, with a null becoming "null", then digests the result.
     * If digesting throws, it falls back to the object's identity-based hashCode as text, because
     * this class does not override hashCode.
     */
    private static String getKey(SendNetRequest sendNetRequest) {
        String key = null;
        try {
            key = CryptoUtils.getInstance().digest(sendNetRequest.getSmsKey() + sendNetRequest.getTargetNumber());
        } catch (Exception e) {
            key = String.valueOf(sendNetRequest.hashCode());
        }
        return key;
    }

    public String getKey() {
        return getKey(this);
    }
}
