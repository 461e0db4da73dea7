package com.syvotec.wozhuan3.common.domain;

/**
 * A relay request to one target, keyed by the message's key and the target.
 */
public interface IfaceRequest {
    String getSmsKey();

    String getTarget();
}
