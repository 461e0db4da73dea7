package com.syvotec.woreply.domain;

import com.syvotec.woreply.utils.NamedTimerTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class ReplyRuleTimerStatusManager {
    private static ReplyRuleTimerStatusManager instance = null;
    /**
     * Static map keyed by rule id. Entries are never removed, so a status lasts as long as the
     * process; its timer ends at cancelAllTimerTask. HashMap accepts a null key, so all rules
     * without an id share one status.
     */
    private static Map<String, ReplyRuleTimerStatus> map = new HashMap<>();

    private ReplyRuleTimerStatusManager() {
    }

    public static ReplyRuleTimerStatusManager getInstance() {
        if (instance == null) {
            instance = new ReplyRuleTimerStatusManager();
        }
        return instance;
    }

    /**
     * Every public method goes through here, so even a read such as isDelaying creates and stores
     * a status.
     */
    private ReplyRuleTimerStatus getOrCreateStatus(ReplyRule rule) {
        ReplyRuleTimerStatus status = map.get(rule.getId());
        if (status == null) {
            status = new ReplyRuleTimerStatus();
            status.setRuleId(rule.getId());
            map.put(rule.getId(), status);
        }
        return status;
    }

    public Timer getTimer(ReplyRule rule) {
        return getOrCreateStatus(rule).getTimer();
    }

    public boolean isDelaying(ReplyRule rule) {
        return getOrCreateStatus(rule).isDelaying();
    }

    public void setDelaying(ReplyRule rule, boolean delaying) {
        getOrCreateStatus(rule).setDelaying(delaying);
    }

    public void addTimerTasks(ReplyRule rule, NamedTimerTask timerTask) {
        getOrCreateStatus(rule).addTimerTasks(timerTask);
    }

    public void cancelAllTimerTask(ReplyRule rule) {
        getOrCreateStatus(rule).cancelAllTimerTask();
    }

    public void cancelTimerTask(ReplyRule rule, String taskName) {
        getOrCreateStatus(rule).cancelTimerTask(taskName);
    }

}
