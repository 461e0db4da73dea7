/*
 * Derives a request key by digesting smsKey followed by target through CryptoUtils. If the digest
 * throws, it falls back to the request's hashCode written as decimal text.
 */
package com.syvotec.wozhuan3.common.domain;

import app.util.CryptoUtils;

public abstract class RequestKeys {
    public static String computeKey(IfaceRequest request) {
        String key = null;
        try {
            key = CryptoUtils.getInstance().digest(request.getSmsKey() + request.getTarget());
        } catch (Exception e) {
            key = String.valueOf(request.hashCode());
        }
        return key;
    }
}
