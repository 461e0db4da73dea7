package com.syvotec.wozhuan3.common.domain;

/**
 * The licence as the licence server issues it, stored as JSON.
 */
public class DefaultLicense implements ILicense {
    public static final int TYPE_YEARS = 1;
    public static final int TYPE_LIFETIME = 2;
    public static final int TYPE_TRIAL = 3;
    public static final int TYPE_ENTERPRISE = 4;

    private int type;
    private String lcKey;
    private String deviceId;
    private long createTime;
    private long expireTime;

    /**
     * What registration reports about the device's licence: "type:code", or "" without one.
     */
    public static String getLcKeyInfo(ILicense license) {
        if (license == null) {
            return "";
        }
        return license.getType() + ":" + (license.getLcKey() == null ? "" : license.getLcKey());
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getLcKey() {
        return lcKey;
    }

    public void setLcKey(String lcKey) {
        this.lcKey = lcKey;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }
}
