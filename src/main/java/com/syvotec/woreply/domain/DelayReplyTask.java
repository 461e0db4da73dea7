/*
 * Plain mutable record of one delayed-reply task: an id, the incoming item as a type tag plus a
 * string payload, the rule id, three timestamps, a retry count and a status code. The class only
 * holds data; nothing in it moves a task between states or checks that incomingType and status
 * carry the constants declared here.
 */
package com.syvotec.woreply.domain;

public class DelayReplyTask {
    /**
     * Values meant for incomingType; setIncomingType stores any string without comparing it to
     * these.
     */
    public static final String INCOMING_TYPE_SMS = "sms";
    public static final String INCOMING_TYPE_CALL = "call";

    /**
     * STATUS_PENDING equals the int default 0, so a newly constructed task reads as pending before
     * setStatus is ever called.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELED = 3;

    private String taskId;
    private String incomingType;
    private String incomingJson;
    private String ruleId;
    private long createTime;
    private long dueTime;
    private int retryCount;
    private int status;
    private long updateTime;

    public long getCreateTime() {
        return createTime;
    }

    public long getDueTime() {
        return dueTime;
    }

    public String getIncomingJson() {
        return incomingJson;
    }

    public String getIncomingType() {
        return incomingType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getRuleId() {
        return ruleId;
    }

    public int getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    public void setIncomingJson(String incomingJson) {
        this.incomingJson = incomingJson;
    }

    public void setIncomingType(String incomingType) {
        this.incomingType = incomingType;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
