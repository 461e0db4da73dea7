/*
 * Persists delayed auto-replies as DelayReplyTask rows and drives them with AlarmManager
 * broadcasts. scheduleDelayedReply serialises the incoming SMS or call to JSON, saves a pending
 * task due after the rule's delay, and registers an alarm that broadcasts the task id to
 * DelayReplyAlarmReceiver. runDelayedReply reloads and claims the task, rechecks the global switch
 * and the rule, rebuilds the incoming object and sends it through AutoReplyEngine. When sending
 * fails, it retries on a growing delay. Each alarm's PendingIntent is derived from the task id
 * alone, which lets cancelAlarm and rescheduleAllPending find or recreate it later.
 */
package com.syvotec.woreply.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.DelayReplyAlarmReceiver;
import com.syvotec.woreply.db.DelayReplyTaskDao;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.DelayReplyTask;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyRule;

import java.util.List;
import java.util.UUID;

import app.engine.AutoReplyEngine;

/**
 * 延迟回复任务调度器
 * 负责创建、注册闹钟、执行任务、重调度
 */
public final class DelayReplyScheduler {
    /**
     * One Gson instance writes incoming objects in scheduleDelayedReply and reads them back in
     * parseIncoming.
     */
    private static final Gson gson = new Gson();

    private DelayReplyScheduler() {
    }

    /** 检查精确闹钟权限 */
    private static boolean canScheduleExact(Context context, AlarmManager am) {
        // Before Android 12, exact alarms need no runtime grant. From then on, both the
        // PermissionUtils check and AlarmManager must agree, and any error counts as not allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        try {
            if (!PermissionUtils.isExactAlarmAllowed(context)) return false;
            return am.canScheduleExactAlarms();
        } catch (Exception e) {
            AppLog.logException("", e);
            return false;
        }
    }

    /** 取消闹钟 */
    private static void cancelAlarm(Context context, String taskId) {
        if (context == null || StringUtils.isBlank(taskId)) return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        // FLAG_NO_CREATE returns only an existing PendingIntent. An id whose alarm was never set,
        // or was already cancelled, gives null, and nothing new is created.
        PendingIntent pi = buildPendingIntent(context, taskId, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
    }

    /** 取消该规则下的延迟回复任务及其闹钟 */
    public static void rescheduleForRule(Context context, ReplyRule rule) {
        if (context == null || rule == null || StringUtils.isBlank(rule.getId())) return;
        // The ids are read before cancelPendingByRule changes the rows, so the list reflects the
        // rows as they stood before the update. Each listed id's alarm is then removed.
        List<String> taskIds = DelayReplyTaskDao.getInstance(context).getTaskIdsByRule(rule.getId());
        DelayReplyTaskDao.getInstance(context).cancelPendingByRule(rule.getId(), System.currentTimeMillis());
        for (String taskId : taskIds) {
            cancelAlarm(context, taskId);
        }
    }

    /**
     * Maps the incoming object to the type tag stored with the task. Anything other than an SMS or
     * a call gives null, which makes scheduleDelayedReply refuse the task.
     */
    private static String incomingTypeOf(IncomingObject incoming) {
        if (incoming instanceof MessageIn) return DelayReplyTask.INCOMING_TYPE_SMS;
        if (incoming instanceof IncomingCall) return DelayReplyTask.INCOMING_TYPE_CALL;
        return null;
    }

    private static PendingIntent buildPendingIntent(Context context, String taskId, int flags) {
        Intent intent = new Intent(context, DelayReplyAlarmReceiver.class);
        intent.setAction("com.syvotec.woreply.action.DELAY_REPLY_ALARM");
        intent.putExtra("delay_reply_task_id", taskId);
        // The request code and the action together identify the alarm, so every call for the same
        // task id reaches the same PendingIntent.
        int requestCode = requestCodeFor(taskId);
        return AndroidUtils.createPendingIntent(
                context,
                requestCode,
                intent,
                flags,
                AndroidUtils.PendingIntentType.broadcast
        );
    }

    private static int requestCodeFor(String taskId) {
        if (taskId == null) return 0;
        int hash = taskId.hashCode();
        // Math.abs(Integer.MIN_VALUE) is still negative, so that one hash maps to 0 to keep every
        // code non-negative.
        if (hash == Integer.MIN_VALUE) return 0;
        return Math.abs(hash);
    }

    /** 执行延迟回复任务 */
    public static void runDelayedReply(Context context, String taskId) {
        if (context == null || StringUtils.isBlank(taskId)) return;
        DelayReplyTaskDao dao = DelayReplyTaskDao.getInstance(context);
        DelayReplyTask task = dao.getTaskById(taskId);
        // STATUS_PENDING is the state set in scheduleDelayedReply. Any other status means the
        // task was already handled.
        if (task == null || task.getStatus() != DelayReplyTask.STATUS_PENDING) return;

        long executeStartTime = System.currentTimeMillis();
        // When claimTask returns false, the task is left alone. Only a successful claim, stamped
        // with this start time, goes on to send.
        if (!dao.claimTask(taskId, executeStartTime)) return;

        try {
            // The switch, the rule and the stored payload are checked again at run time, since
            // they may have changed during the delay. Any of these failing marks the task
            // cancelled instead of retrying it.
            if (!isAutoSwitchOn(context)) {
                dao.markCancelled(taskId, System.currentTimeMillis());
                return;
            }
            ReplyRuleStore replyRuleStore = new ReplyRuleStore();
            ReplyRule rule = replyRuleStore.getRuleById(context, task.getRuleId());
            if (rule == null || !rule.isEnable()) {
                dao.markCancelled(taskId, System.currentTimeMillis());
                return;
            }

            IncomingObject incoming = parseIncoming(task);
            if (incoming == null) {
                dao.markCancelled(taskId, System.currentTimeMillis());
                return;
            }

            AutoReplyEngine.replyWithRule(rule, incoming, context, taskId);
            try {
                // A failure to record the send is only logged and does not reach retryTask, so an
                // already sent reply is not queued again.
                dao.markSent(taskId, System.currentTimeMillis());
            } catch (Exception updateError) {
                AppLog.logException("mark delayed reply task sent failed,taskId=" + taskId, updateError);
            }
        } catch (Exception e) {
            AppLog.logException("handle delayed reply alarm failed,taskId=" + taskId, e);
            // Errors from the rule lookup, parsing or sending go to retryTask, which reschedules
            // this same task.
            retryTask(context, task);
        }
    }

    private static boolean isAutoSwitchOn(Context context) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        String autoSwitch = store.getValue("autoswitch");
        if (autoSwitch == null) return false;
        return Boolean.parseBoolean(autoSwitch);
    }

    private static IncomingObject parseIncoming(DelayReplyTask task) {
        if (task == null || StringUtils.isBlank(task.getIncomingJson())) return null;
        // The stored type tag picks the concrete class that Gson builds. An unknown tag or blank
        // JSON yields null, which runDelayedReply treats as a cancelled task.
        if (DelayReplyTask.INCOMING_TYPE_SMS.equals(task.getIncomingType())) {
            return gson.fromJson(task.getIncomingJson(), MessageIn.class);
        }
        if (DelayReplyTask.INCOMING_TYPE_CALL.equals(task.getIncomingType())) {
            return gson.fromJson(task.getIncomingJson(), IncomingCall.class);
        }
        return null;
    }

    /** 重调度所有待执行任务 */
    public static void rescheduleAllPending(Context context) {
        if (context == null) return;
        DelayReplyTaskDao dao = DelayReplyTaskDao.getInstance(context);
        List<DelayReplyTask> tasks = dao.getPendingTasks();
        if (tasks == null || tasks.isEmpty()) return;
        for (DelayReplyTask task : tasks) {
            // Re-registers every pending task at its stored due time, and scheduleAlarm moves
            // past-due ones to one second from now.
            scheduleAlarm(context, task.getTaskId(), task.getDueTime());
        }
        AppLog.logRemoteIfEnabled(context, "rescheduled pending delayed reply tasks: " + tasks.size());
    }

    private static void retryTask(Context context, DelayReplyTask task) {
        int nextRetry = task.getRetryCount() + 1;
        long now = System.currentTimeMillis();
        DelayReplyTaskDao dao = DelayReplyTaskDao.getInstance(context);
        // After the first failure the task is retried up to three times, and the fourth failure
        // cancels it.
        if (nextRetry > 3) {
            dao.markCancelled(task.getTaskId(), now);
            return;
        }
        // The back-off grows linearly, so retries 1, 2 and 3 fall 20, 40 and 60 seconds after the
        // failure.
        long nextDueTime = now + nextRetry * 20000L;
        dao.rescheduleTask(task.getTaskId(), nextRetry, nextDueTime, now);
        scheduleAlarm(context, task.getTaskId(), nextDueTime);
    }

    private static void scheduleAlarm(Context context, String taskId, long dueTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null || StringUtils.isBlank(taskId)) return;

        // The alarm is never set less than one second ahead, so a due time already in the past
        // still fires promptly.
        long triggerAt = Math.max(System.currentTimeMillis() + 1000L, dueTime);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this id, so rescheduling
        // replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = buildPendingIntent(context, taskId, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            if (canScheduleExact(context, am)) {
                setExactAlarm(am, triggerAt, pendingIntent);
            } else {
                setInexactAlarm(am, triggerAt, pendingIntent);
            }
        } catch (SecurityException ignore) {
            setInexactAlarm(am, triggerAt, pendingIntent);
        }
    }

    /**
     * 创建延迟回复任务并设置闹钟
     */
    public static String scheduleDelayedReply(Context context, ReplyRule rule, IncomingObject incoming) {
        if (context == null || rule == null || incoming == null) return null;

        String incomingType = incomingTypeOf(incoming);
        if (StringUtils.isBlank(incomingType)) return null;

        long now = System.currentTimeMillis();
        // The delay is at least one minute: 0 or negative minutes give 60,000 ms, and 5 minutes
        // give 300,000 ms.
        long delayMillis = Math.max(1, rule.getReplyDelayMins()) * 60_000L;

        DelayReplyTask task = new DelayReplyTask();
        task.setTaskId(UUID.randomUUID().toString());
        task.setRuleId(rule.getId());
        task.setIncomingType(incomingType);
        task.setIncomingJson(gson.toJson(incoming));
        task.setDueTime(now + delayMillis);
        task.setStatus(DelayReplyTask.STATUS_PENDING);
        task.setRetryCount(0);
        task.setCreateTime(now);
        task.setUpdateTime(now);

        // The row is stored before the alarm is registered, so the task already exists by the time
        // the alarm can fire.
        DelayReplyTaskDao.getInstance(context).saveTask(task);
        scheduleAlarm(context, task.getTaskId(), task.getDueTime());
        AppLog.logRemoteIfEnabled(context, "scheduled delayed reply task " + task.getTaskId() + ", due=" + task.getDueTime());
        return task.getTaskId();
    }

    private static void setExactAlarm(AlarmManager am, long triggerAt, PendingIntent pi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setExactAndAllowWhileIdle lets the alarm fire during Doze on Android 6 and later.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        }
    }

    private static void setInexactAlarm(AlarmManager am, long triggerAt, PendingIntent pi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This alarm may also fire while the device is idle on Android 6 and later, but the
            // system may defer it.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        }
    }
}
