/*
 * Plain record of one automatic reply: when it happened, the message type and content, the
 * matching rule name, the recipient and reply text, and whether sending failed with a message.
 */
package com.syvotec.woreply.domain;

public class ReplyLog {
    /**
     * Time of the reply as a long; the unit is set by whoever calls setDatetime.
     */
    private long datetime;
    private String messageType;

    private String ruleName;
    private String replyTo;
    private String replyContent;

    private String messageContent;

    /**
     * Defaults to false; failedMessage is only meaningful when this is true.
     */
    private boolean failed;
    private String failedMessage;

    public long getDatetime() {
        return datetime;
    }

    public String getFailedMessage() {
        return failedMessage;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getRuleName() {
        return ruleName;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setFailedMessage(String failedMessage) {
        this.failedMessage = failedMessage;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }
}
