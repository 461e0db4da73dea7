/*
 * Shared by IncomingCall and MessageIn: a lookup key, an event time and a source number.
 */
package com.syvotec.woreply.domain;

public interface IncomingObject
{
    public String getKey();

    public long getOccurTime();

    public String getSourceNumber();
}
