package com.syvotec.wozhuan3.common.domain;

/**
 * A licence issued by the licence server for one device.
 */
public interface ILicense {
    /**
     * One of the DefaultLicense TYPE_ values.
     */
    int getType();

    /**
     * The activation code the licence was issued for.
     */
    String getLcKey();

    String getDeviceId();

    /**
     * Expiry time in milliseconds; 0 for a licence that never expires.
     */
    long getExpireTime();
}
