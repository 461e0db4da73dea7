/*
 * Keeps the scheduling state of one reply rule: a Timer created on first use, the named tasks
 * recorded against it, and a delaying flag. addTimerTasks only records a task; scheduling it on
 * getTimer() is left to the caller. cancelTimerTask cancels and removes tasks by name but keeps
 * the Timer. cancelAllTimerTask empties the list and discards the Timer, so the next getTimer call
 * builds a fresh one.
 */
package com.syvotec.woreply.domain;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.NamedTimerTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * 一条ReplyRule = 一个ReplyRuleTimerStatus对象
 * 每一个ReplyRuleTimerStatus对象有一个Timer对象和多个TimerTask对象。
 */

public class ReplyRuleTimerStatus {
    private Timer timer;
    private String ruleId;
    private List<NamedTimerTask> timerTasks = new ArrayList<>();
    /**
     * Only the setter changes this; neither cancel method resets it.
     */
    private boolean delaying = false;



    public boolean isDelaying() {
        return delaying;
    }

    public void setDelaying(boolean delaying) {
        this.delaying = delaying;
    }

    public void addTimerTasks(NamedTimerTask timerTask) {
        timerTasks.add(timerTask);
        AppLog.info("reply rule " + this.getRuleId() + " added a timertask " + timerTask.getName());
    }
    /**
     * Recreating the Timer after cancelAllTimerTask matters because a cancelled java.util.Timer
     * throws IllegalStateException on any further schedule call.
     */
    public Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    /**
     * Removal goes through the iterator so the list can shrink during the loop. Cancel and remove
     * are guarded separately, so a failed cancel still drops the task. The Timer is then cancelled
     * and dropped, so its thread ends and getTimer creates a new one on next use.
     */
    public void cancelAllTimerTask() {
        for (Iterator<NamedTimerTask> iterator = this.timerTasks.iterator(); iterator.hasNext(); ) {
            NamedTimerTask timerTask = iterator.next();
            try {
                timerTask.cancel();
            } catch (Exception e) {
                AppLog.error("", e);
            }
            try {
                iterator.remove();
            } catch (Exception e) {
                AppLog.error("", e);
            }
            AppLog.info("reply rule " + this.ruleId + " timer task" + timerTask.getName() + " cancelled");
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A null or empty name does nothing; every task whose name is equal is cancelled and removed,
     * not just the first, and tasks without a name are skipped.
     */
    public void cancelTimerTask(String taskName) {
        if (StringUtils.isNotEmpty(taskName)) {
            for (Iterator<NamedTimerTask> iterator = this.timerTasks.iterator(); iterator.hasNext(); ) {
                NamedTimerTask t = iterator.next();
                if (t.getName() == null) {
                    continue;
                }
                if (t.getName().equals(taskName)) {
                    try {
                        t.cancel();
                    } catch (Exception e) {
                        AppLog.error("", e);
                    }
                    try {
                        iterator.remove();
                        AppLog.info("reply rule " + this.ruleId + " timer tasks cancelled");
                    } catch (Exception e) {
                        AppLog.error("", e);
                    }
                }
            }
        }
    }


    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }
}
