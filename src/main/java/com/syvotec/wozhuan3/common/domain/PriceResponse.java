package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

/**
 * The price list (plan code to price text, such as "ar_732_cn" to "99") and the number of the
 * new order.
 */
public class PriceResponse {
    private Map<String, String> priceMap;
    private String orderNo;

    public Map<String, String> getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(Map<String, String> priceMap) {
        this.priceMap = priceMap;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
