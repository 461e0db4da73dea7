/*
 * Describes one message to forward: a type code, content, sender, receive time and an optional
 * target, plus a key derived from those fields. The key is computed on first request and then
 * kept.
 */
package com.syvotec.woreply.domain;

import app.util.CryptoUtils;
import com.brirodor.base.utils.StringUtils;

public class MsgFwdRequest {

    /**
     * Values for type; an unset type reads as 0, the same as MSG_TYPE_NOTIF.
     */
    public static final int MSG_TYPE_NOTIF = 0;
    public static final int MSG_TYPE_MISSEDCALL = 1;
    public static final int MSG_TYPE_LOWBATTERY = 2;
    private int type;
    private String content;
    private IncludeTargetsBean target;
    private String from;
    private long recvTime;
    private String key;

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the stored key when the isNotBlank check passes; otherwise concatenates the fields,
     * encodes the result and stores it. Example: recvTime 1000, from "a", type 1, content "hi" and
     * no target give the input "1000a1hi". A null from or content is appended as "null". Setters
     * do not clear the stored key, so later field changes do not alter it.
     */
    public String getKey() {
        if (StringUtils.isNotBlank(key)) {
            return key;
        }
        // A null target contributes an empty string; otherwise its own key is appended.
        String orig =  recvTime + from + type + content + ((target==null)?"":target.getKey());
        try {
            key = CryptoUtils.getInstance().encode(orig);
        } catch (Exception ignore) {
            // fall back to the plain hash code when encoding fails
            key = String.valueOf(orig.hashCode());
        }
        return key;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public IncludeTargetsBean getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public void setTarget(IncludeTargetsBean target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MsgFwdRequest{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", target=" + target +
                ", from='" + from + '\'' +
                ", recvTime=" + recvTime +
                ", key='" + key + '\'' +
                '}';
    }
}
