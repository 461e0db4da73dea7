/*
 * Holds the summary of one SMS conversation thread: address, message count, newest date and body,
 * unread count and a pinned-on-top flag. Equality and hashing use only threadId, so two instances
 * for the same thread count as one in sets and maps even when their other fields differ.
 */
package com.syvotec.woreply.domain;

public class SMSThread implements java.io.Serializable {
    private String address;
    private int count;
    private long lastestDate;
    private String latestBody;
    private boolean setOnTop;
    private String threadId;
    private int unReadCount;
    
    /**
     * Sets only the identity; every other field keeps its default (null, 0 or false) until its
     * setter runs.
     */
    public SMSThread(String threadId) {
        this.threadId = threadId;
    }

    /**
     * Compares threadId alone, so threadId must be non-null before this or hashCode is called; an
     * instance built with the no-argument constructor throws NullPointerException here until
     * setThreadId runs.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        SMSThread other = (SMSThread) obj;
        if (!threadId.equals(other.threadId)) {
            return false;
        }

        return true;
    }

    public String getAddress() {
        return address;
    }
    
    public int getCount() {
        return count;
    }
    
    public long getLastestDate() {
        return lastestDate;
    }
    
    public String getLatestBody() {
        return latestBody;
    }

    public String getThreadId() {
        return threadId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public int hashCode() {
        return threadId.hashCode();
    }

    public boolean isSetOnTop() {
        return setOnTop;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastestDate(long latestDate) {
        this.lastestDate = latestDate;
    }

    public void setLatestBody(String latestBody) {
        this.latestBody = latestBody;
    }

    public void setSetOnTop(boolean setOnTop) {
        this.setOnTop = setOnTop;
    }

    /**
     * Changing the id of an instance already held in a hash set or map leaves it filed under its
     * old hash code.
     */
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public SMSThread() {
    }
}
