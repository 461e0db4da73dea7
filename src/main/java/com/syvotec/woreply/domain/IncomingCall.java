/*
 * Represents one phone call record whose identity is the occurrence time truncated to whole
 * seconds, plus the caller address and the call type. equals, hashCode and getKey all derive from
 * that same string, so two reads of one call taken a few milliseconds apart compare equal. The
 * static setCallType is the only public way to change the type. It also sets the missed or
 * received flag, which depends on the duration being set beforehand.
 */
package com.syvotec.woreply.domain;

import android.provider.CallLog;

import app.util.CryptoUtils;

import com.brirodor.base.utils.StringUtils;

import java.io.Serializable;

public class IncomingCall implements Serializable, IncomingObject
{
    private String fromAddress;

    private long occurTime;

    private String key;

    private String callId;

    private boolean received;

    private boolean missed;
    private int duration;
    private int callType = CallLog.Calls.INCOMING_TYPE; // 呼叫类型，参见android.provider.CallLog.Calls

    /**
     * -1 means no slot has been recorded; simSlotResolved is tracked separately, and
     * setSimcardSlotIndex does not change it.
     */
    private int simcardSlotIndex = -1;  // 呼入是否为Sim卡1还是Sim卡2
    private boolean simSlotResolved = false;

    private String getKeyString()
    {
        // For example, occurTime 12345678, fromAddress "555" and type 1 give "12345" + "555" + "1"
        // = "123455551". Times 12345000 and 12345999 both truncate to 12345.
        return String.valueOf(getOccurTime() / 1000) + getFromAddress() + getCallType();
    }

    public static void setCallType(IncomingCall call, int type){
        call.setCallType(type);
        // Flags are only ever set to true and never cleared, so calling this twice with different
        // types can leave both missed and received set.
        if (type == CallLog.Calls.MISSED_TYPE){
            call.setMissed(true);
        }else if (type == CallLog.Calls.INCOMING_TYPE && call.getDuration() > 0){
            call.setReceived(true);
        }else if (type == CallLog.Calls.INCOMING_TYPE){
            call.setMissed(true);
        }else if (type == CallLog.Calls.REJECTED_TYPE || type == CallLog.Calls.BLOCKED_TYPE){
            call.setMissed(true);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        IncomingCall that = (IncomingCall)o;

        if (!getKeyString().equals(that.getKeyString()))
        {
            return false;
        }
        return true;
    }

    public String getCallId()
    {
        return callId;
    }

    // more value check @link{CallLog.Calls}
    public int getCallType() {
        return callType;
    }
    /**
     * Private, so callType changes only through the static helper, which keeps the flags in step
     * with it.
     */
    private void setCallType(int callType) {
        this.callType = callType;
    }

    public int getDuration() {
        return duration;
    }

    public String getFromAddress()
    {
        return fromAddress;
    }

    @Override
    public String getKey()
    {
        // A cached key is returned as is, even if occurTime, fromAddress or callType changed after
        // it was computed.
        if (StringUtils.isNotEmpty(key)){
            return key;
        }
        try {
            key = CryptoUtils.getInstance().encrypt(getKeyString());
            return key;
        }catch (Exception e){

        }
        // This fallback is not cached, so the next call tries encryption again.
        return String.valueOf(hashCode());
    }

    @Override
    public long getOccurTime()
    {
        return occurTime;
    }

    public int getSimcardSlotIndex(){
        return simcardSlotIndex;
    }

    @Override
    public String getSourceNumber()
    {
        return fromAddress;
    }

    @Override
    public int hashCode()
    {
        // Uses the same source string as equals, so equal calls land in the same hash bucket.
        return getKeyString().hashCode();
    }

    public boolean isMissed() {
        return missed;
    }

    public boolean isReceived()
    {
        return received;
    }

    public boolean isSimSlotResolved() {
        return simSlotResolved;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFromAddress(String fromAddress)
    {
        this.fromAddress = fromAddress;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public void setOccurTime(long occurTime)
    {
        this.occurTime = occurTime;
    }

    public void setReceived(boolean received)
    {
        this.received = received;
    }

    public void setSimSlotResolved(boolean simSlotResolved) {
        this.simSlotResolved = simSlotResolved;
    }

    public void setSimcardSlotIndex(int simcardSlotIndex) {
        this.simcardSlotIndex = simcardSlotIndex;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IncomingCall{");
        sb.append("fromAddress='").append(fromAddress).append('\'');
        sb.append(", occurTime=").append(occurTime);
        sb.append(", callId='").append(callId).append('\'');
        sb.append(", received=").append(received);
        sb.append(", missed=").append(missed);
        sb.append(", callType = ").append(callType);
        sb.append(", simcardSlotIndex = ").append(simcardSlotIndex);
        sb.append(", simSlotResolved = ").append(simSlotResolved);
        sb.append('}');
        return sb.toString();
    }
}
