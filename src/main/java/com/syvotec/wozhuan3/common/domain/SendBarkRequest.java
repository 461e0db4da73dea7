/*
 * Carries one message for a device together with a bark id, a task id and free-form extra
 * properties. getId rebuilds an identifier on every call from taskId, barkId and messageContent,
 * so any setter call on those three changes the id. deviceId and otherProps play no part in it.
 */
package com.syvotec.wozhuan3.common.domain;

import app.util.CryptoUtils;

import java.util.Map;

public class SendBarkRequest implements MessageRequest {
    private String deviceId;
    private String barkId;
    private String messageContent;
    private String taskId;
    private Map<String, String> otherProps;

    public String getBarkId() {
        return barkId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Joins the three fields with no separator, and a null becomes "null". For example, taskId
     * "t1", barkId "b" and content "hi" give "t1bhi". That string is digested; if the digest
     * throws, the stack trace is printed and the decimal hashCode of the joined string is returned
     * instead.
     */
    public String getId() {
        String originStr = taskId + barkId + messageContent;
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

    public String getTaskId() {
        return taskId;
    }

    public void setBarkId(String barkId) {
        this.barkId = barkId;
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

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
