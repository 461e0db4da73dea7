/*
 * Holds a quick set of reply preferences: whether to reply to SMS messages and to calls, a
 * silent-or-vibration condition, reply-to-all, retry, and email replies. It also holds the reply
 * text and the email address. Every flag defaults to false and both strings to null until a setter
 * runs.
 */
package com.syvotec.woreply.domain;

public class QuickSettings {
    private boolean replySmses;

    private boolean replyCalls;

    private boolean onlyWhenSilentOrViberation;

    private boolean replyAll;

    private boolean enableRetry;

    /**
     * Paired with replyEmail, which holds the address used when this flag is set.
     */
    private boolean replyToEmail;

    private String replyEmail;
    /**
     * Text of the reply; no length or content check is done here.
     */
    private String replyContent;

    /**
     * Uses a get prefix rather than the is prefix used by the other boolean accessors.
     */
    public boolean getEnableRetry() {
        return enableRetry;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyEmail() {
        return replyEmail;
    }

    public boolean isOnlyWhenSilentOrViberation() {
        return onlyWhenSilentOrViberation;
    }

    public boolean isReplyAll() {
        return replyAll;
    }

    public boolean isReplyCalls() {
        return replyCalls;
    }

    public boolean isReplySmses() {
        return replySmses;
    }

    public boolean isReplyToEmail() {
        return replyToEmail;
    }

    public void setEnableRetry(boolean enableRetry) {
        this.enableRetry = enableRetry;
    }

    public void setOnlyWhenSilentOrViberation(boolean onlyWhenSilentOrViberation) {
        this.onlyWhenSilentOrViberation = onlyWhenSilentOrViberation;
    }

    public void setReplyAll(boolean replyAll) {
        this.replyAll = replyAll;
    }

    public void setReplyCalls(boolean replyCalls) {
        this.replyCalls = replyCalls;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyEmail(String replyEmail) {
        this.replyEmail = replyEmail;
    }

    public void setReplySmses(boolean replySmses) {
        this.replySmses = replySmses;
    }

    public void setReplyToEmail(boolean replyToEmail) {
        this.replyToEmail = replyToEmail;
    }
}
