package com.syvotec.wozhuan3.common.domain;

import java.util.Objects;

/**
 * A message for the server to relay to Telegram users through its bot. Two tasks are equal when
 * they carry the same message key to the same user names.
 */
public class WzBotTasks implements MessageRequest {
    private String messageContent;
    /**
     * Telegram user names or ids, separated by spaces.
     */
    private String targetUsernames;
    private String deviceId;
    private String key;
    private long firstTryTime;

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getTargetUsernames() {
        return targetUsernames;
    }

    public void setTargetUsernames(String targetUsernames) {
        this.targetUsernames = targetUsernames;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getFirstTryTime() {
        return firstTryTime;
    }

    public void setFirstTryTime(long firstTryTime) {
        this.firstTryTime = firstTryTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WzBotTasks)) {
            return false;
        }
        WzBotTasks other = (WzBotTasks) o;
        return Objects.equals(key, other.key) && Objects.equals(targetUsernames, other.targetUsernames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, targetUsernames);
    }

    @Override
    public String toString() {
        return "WzBotTasks{" +
                "key='" + key + '\'' +
                ", targetUsernames='" + targetUsernames + '\'' +
                ", firstTryTime=" + firstTryTime +
                '}';
    }
}
