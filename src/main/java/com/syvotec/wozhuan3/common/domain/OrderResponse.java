/*
 * Holds a response code and order number, plus a timestamp stamped on creation.
 */
package com.syvotec.wozhuan3.common.domain;

public class OrderResponse {
    private String code;

    private String orderNo;

    /**
     * Defaults to the creation time in epoch milliseconds until setRespTime replaces it.
     */
    private long respTime = System.currentTimeMillis();

    public String getCode() {
        return code;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getRespTime() {
        return respTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRespTime(long respTime) {
        this.respTime = respTime;
    }
}
