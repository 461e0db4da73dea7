/*
 * Carries one message bound for a webhook URL under a task, together with an int type and extra
 * properties. getId recomputes on every call from taskId, messageContent and targetWebhookUrl, so
 * the same content sent to the same URL under the same task always yields the same id. type,
 * deviceId and otherProps do not affect it.
 */
package com.syvotec.wozhuan3.common.domain;

import app.util.CryptoUtils;

import java.util.Map;

public class SendWebhookRequest implements MessageRequest {
    private String deviceId;
    private String taskId;
    private String messageContent;
    private int type;
    private String targetWebhookUrl;
    private Map<String, String> otherProps;

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        String originStr = taskId + messageContent + targetWebhookUrl;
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

    public String getTargetWebhookUrl() {
        return targetWebhookUrl;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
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

    public void setTargetWebhookUrl(String targetWebhookUrl) {
        this.targetWebhookUrl = targetWebhookUrl;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
