/*
 * Represents a sent text message whose identity is the send time, destination and body, used alike
 * by equals and hashCode. getFromAddress is always null and getType always 1, while MessageIn
 * returns 0.
 */
package com.syvotec.woreply.domain;

public class MessageOut implements ISMS{
    private long sentDate;

    private String toAddress;

    private String body;

    private String messageId;

    private int threadId;


    @Override
    public boolean equals(Object o) {
        // fwdlist should not compare
        if (o != null && o instanceof MessageOut) {
            // Compares sentDate, toAddress and body, so messageId and threadId are ignored.
            MessageOut m = (MessageOut) o;
            return m.sentDate == sentDate && same(m.toAddress, toAddress) && same(m.body, body);
        }
        return false;
    }
    /**
     * Null-safe string comparison: two nulls match, and a null never matches a non-null.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
    @Override
    public String getBody() {
        return body;
    }
    @Override
    public String getFromAddress() {
        return null;
    }
    @Override
    public String getMessageId() {
        return messageId;
    }
    @Override
    public long getOccurTime() {
        // The send time doubles as the ISMS occurrence time.
        return sentDate;
    }
    public long getSentDate() {
        return sentDate;
    }
    @Override
    public String getToAddress() {
        return toAddress;
    }
    @Override
    public int getThreadId() {
        return threadId;
    }

    @Override
    public int getType() {
        return 1;
    }
    @Override
    public int hashCode() {
        // Builds the same text for any two equal messages; for example, sentDate 42, "555" and
        // "hi" give "42555hi". Nulls appear as "null", so a null address hashes without failing.
        return (String.valueOf(sentDate) + toAddress + body).hashCode();
    }
    public void setBody(String body) {
        this.body = body;
    }
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }
    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }
    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }
    @Override
    public String toString() {
        return String.format("MessageOut(sentDate=%s,to=%s,body=%s)", sentDate + "", toAddress, body);
    }
}
