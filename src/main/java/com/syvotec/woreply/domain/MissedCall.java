/*
 * Serializable record of one missed call: caller number, call time and call id. Equality and
 * hashing use only the call id, so hash-based collections treat two records with the same id as
 * one.
 */
package com.syvotec.woreply.domain;

import java.io.Serializable;

public class MissedCall implements Serializable {

    private String fromNumber;
    private long callTime;
    private String callId;

    public String getCallId() {
        return callId;
    }

    public long getCallTime() {
        return callTime;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    @Override
    public String toString() {
        return "MissedCall{" +
                "fromNumber='" + fromNumber + '\'' +
                ", callTime='" + callTime + '\'' +
                ", callId='" + callId + '\'' +
                '}';
    }

    /**
     * Only callId is compared: two calls with the same id but a different number or time are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MissedCall that = (MissedCall) o;
        if (!callId.equals(that.callId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return callId.hashCode();
    }
}
