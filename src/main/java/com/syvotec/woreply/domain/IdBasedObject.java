/*
 * Contract for objects that carry a readable, settable string id.
 */
package com.syvotec.woreply.domain;

public interface IdBasedObject {
    public void setId(String id);

    public String getId();
}
