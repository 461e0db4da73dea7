package com.syvotec.woreply.domain;

/**
 * A message kept in the app's own "taged_messages" table rather than in the phone's SMS store;
 * its fields are that table's columns. Deleting one removes its table row, not an SMS.
 */
public class TagedMessage implements ISMS {
    private String messageId;
    private int threadId;
    private String body;
    private long date;
    private int type;
    private String fromAddress;
    private String toAddress;

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getToAddress() {
        return toAddress;
    }

    @Override
    public String getFromAddress() {
        return fromAddress;
    }

    /**
     * 0 for a received message, 1 for a sent one, as in ISMS.
     */
    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public long getOccurTime() {
        return date;
    }

    @Override
    public int getThreadId() {
        return threadId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    @Override
    public String toString() {
        return String.format("TagedMessage(id=%s,date=%s,from=%s,to=%s,body=%s)", messageId, date + "",
                fromAddress, toAddress, body);
    }
}
