/*
 * Read-only contract shared by MessageIn and MessageOut; extending Serializable makes every
 * implementation Serializable.
 */
package com.syvotec.woreply.domain;

import java.io.Serializable;

public interface ISMS extends Serializable {
    public String getBody();

    public String getToAddress();

    public String getFromAddress();

    public int getType();

    public String getMessageId();

    public long getOccurTime();

    public int getThreadId();
}
