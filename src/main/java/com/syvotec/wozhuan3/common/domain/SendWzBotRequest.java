/*
 * Carries one message addressed to a target username under a task, plus a device id and extra
 * properties. getId recomputes from messageContent and targetUsername only. The same text sent to
 * the same user therefore gets the same id regardless of taskId or deviceId.
 */
package com.syvotec.wozhuan3.common.domain;

import app.util.CryptoUtils;

import java.util.Map;

public class SendWzBotRequest implements MessageRequest{
    private String deviceId;
    private String taskId;
    private String messageContent;
    private String targetUsername;
    private Map<String, String> otherProps;

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        // taskId is not part of this string. For example, "hi" to user "bob" gives "hibob" for
        // every task. A null part joins as "null", and if the digest throws, the stack trace is
        // printed and the string's hashCode as text is used.
        String originStr = messageContent + targetUsername;
        String id = null;
        try {
            id = CryptoUtils.getInstance().digest(originStr);
        } catch (Exception e) {
            e.printStackTrace();
            id = String.valueOf(originStr.hashCode());
        }
        return id;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getTargetUsername() {
        return targetUsername;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setTargetUsername(String targetUsername) {
        this.targetUsername = targetUsername;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
