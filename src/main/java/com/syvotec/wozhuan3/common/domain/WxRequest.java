/*
 * Holds one text message for a recipient list, with a device id and an id. Unlike the other
 * message requests, the id here is whatever setId stored, not a value derived from the content, so
 * it stays null until it is set. toString passes text through StringUtils.truncate with a width of
 * 20, keeping long message bodies short in logs.
 */
package com.syvotec.wozhuan3.common.domain;

import com.brirodor.base.utils.StringUtils;

import java.util.Map;

public final class WxRequest implements MessageRequest{
    private String tousers;
    private String text;
    private String deviceId;
    private String id;
    private Map<String, String> otherProps;

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getText() {
        return text;
    }

    public String getTousers() {
        return tousers;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTousers(String tousers) {
        this.tousers = tousers;
    }

    @Override
    public String toString() {
        return "WxRequest{" +
                "tousers='" + tousers + '\'' +
                ", text='" + StringUtils.truncate(text, 20) + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
