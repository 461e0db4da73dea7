/*
 * Reads and writes rows of delay_reply_tasks, the queue of replies scheduled for later, through
 * the shared DbManager connection. saveTask stores a whole task, and the status methods move a
 * task between pending, processing, done and cancelled. claimTask changes state only from pending,
 * so at most one claim on a task succeeds, and rescheduleTask puts a task back to pending. The
 * query methods return pending tasks ordered by due_time, earliest first; on a query error they
 * log it and return what was collected so far. The first getInstance call must pass a non-null
 * context.
 */
package com.syvotec.woreply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.domain.DelayReplyTask;
import com.syvotec.woreply.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class DelayReplyTaskDao {

    private static DelayReplyTaskDao instance = null;
    private static DbManager dbManager = null;
    /**
     * appContext is refreshed on every getInstance call that has a context. Only the first one
     * reaches DbManager, because the manager is looked up once, in the constructor.
     */
    private static Context appContext = null;

    private DelayReplyTaskDao() {
        dbManager = DbManager.getInstance(appContext);
    }

    /**
     * Returns null if called with a null context before any instance exists. With a null context
     * afterwards, it returns the existing instance.
     */
    public static DelayReplyTaskDao getInstance(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            if (instance == null) {
                instance = new DelayReplyTaskDao();
            }
        }
        return instance;
    }

    /**
     * Covers the nine task columns but not ext1 to ext3. Because saveTask uses replace, saving an
     * existing task_id rewrites the whole row and leaves those extra columns null.
     */
    private ContentValues taskToValues(DelayReplyTask task) {
        ContentValues values = new ContentValues();
        values.put("task_id", task.getTaskId());
        values.put("rule_id", task.getRuleId());
        values.put("incoming_type", task.getIncomingType());
        values.put("incoming_json", task.getIncomingJson());
        values.put("due_time", task.getDueTime());
        values.put("status", task.getStatus());
        values.put("retry_count", task.getRetryCount());
        values.put("create_time", task.getCreateTime());
        values.put("update_time", task.getUpdateTime());
        return values;
    }

    /**
     * Needs every task column in the cursor, since getColumnIndex returns -1 for an absent column.
     * It therefore suits only queries with a null (all-columns) projection, as in getPendingTasks
     * and getTaskById.
     */
    private DelayReplyTask cursorToTask(Cursor cursor) {
        DelayReplyTask task = new DelayReplyTask();
        task.setTaskId(cursor.getString(cursor.getColumnIndex("task_id")));
        task.setRuleId(cursor.getString(cursor.getColumnIndex("rule_id")));
        task.setIncomingType(cursor.getString(cursor.getColumnIndex("incoming_type")));
        task.setIncomingJson(cursor.getString(cursor.getColumnIndex("incoming_json")));
        task.setDueTime(cursor.getLong(cursor.getColumnIndex("due_time")));
        task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        task.setRetryCount(cursor.getInt(cursor.getColumnIndex("retry_count")));
        task.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        task.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        return task;
    }

    /**
     * Insert-or-replace keyed on task_id: a new id adds a row, and an existing one is overwritten
     * in full. Returns the row id, or -1 when SQLite rejects the row.
     */
    public long saveTask(DelayReplyTask task) {
        SQLiteDatabase database = dbManager.getWritableDb();
        try {
            return database.replace("delay_reply_tasks", null, taskToValues(task));
        } finally {
            dbManager.release();
        }
    }

    /**
     * Unconditional status write used by markCancelled and markSent. Returns the number of rows
     * changed, which is 0 for an empty id or an unknown one.
     */
    private int updateStatus(String taskId, int status, long updateTime) {
        if (StringUtils.isEmpty(taskId)) {
            return 0;
        }
        SQLiteDatabase database = dbManager.getWritableDb();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("update_time", updateTime);
            return database.update(
                    "delay_reply_tasks",
                    values,
                    "task_id=?",
                    new String[]{taskId}
            );
        } finally {
            dbManager.release();
        }
    }

    /**
     * Compare-and-set: the row changes only while its status still equals expectedStatus. A single
     * UPDATE is atomic in SQLite, so when two callers race on one task, only one sees a count of
     * 1.
     */
    private int updateStatusIf(String taskId, int expectedStatus, int status, long updateTime) {
        if (StringUtils.isEmpty(taskId)) {
            return 0;
        }
        SQLiteDatabase database = dbManager.getWritableDb();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("update_time", updateTime);
            return database.update(
                    "delay_reply_tasks",
                    values,
                    "task_id=? and status=?",
                    new String[]{taskId, String.valueOf(expectedStatus)}
            );
        } finally {
            dbManager.release();
        }
    }

    /**
     * Example: a pending task is claimed twice. The first call updates 1 row, moves the task to
     * processing and returns true. The second finds status 1, updates 0 rows and returns false, so
     * that caller must skip the task.
     */
    public boolean claimTask(String taskId, long updateTime) {
        // 0: pending -> 1: processing
        return updateStatusIf(
                taskId,
                DelayReplyTask.STATUS_PENDING,
                DelayReplyTask.STATUS_PROCESSING,
                updateTime
        ) > 0;
    }

    /**
     * Unlike claimTask, this ignores the current status, so it also overwrites a task that is
     * processing or done.
     */
    public int markCancelled(String taskId, long updateTime) {
        return updateStatus(taskId, DelayReplyTask.STATUS_CANCELED, updateTime);
    }

    /**
     * The reply went out: STATUS_DONE.
     */
    public int markSent(String taskId, long updateTime) {
        return updateStatus(taskId, DelayReplyTask.STATUS_DONE, updateTime);
    }

    /**
     * Cancels only the rule's pending tasks; tasks already in processing keep their status.
     * Returns how many were cancelled, which is 0 for an empty rule id.
     */
    public int cancelPendingByRule(String ruleId, long updateTime) {
        if (StringUtils.isEmpty(ruleId)) {
            return 0;
        }
        SQLiteDatabase database = dbManager.getWritableDb();
        try {
            ContentValues values = new ContentValues();
            values.put("status", DelayReplyTask.STATUS_CANCELED);
            values.put("update_time", updateTime);
            return database.update(
                    "delay_reply_tasks",
                    values,
                    "rule_id=? and status=?",
                    new String[]{ruleId, String.valueOf(DelayReplyTask.STATUS_PENDING)}
            );
        } finally {
            dbManager.release();
        }
    }

    /**
     * Returns the pending task ids as strings, earliest due first. An empty list can mean no such
     * tasks, an empty rule id, or a query error, which is only logged.
     */
    public List getTaskIdsByRule(String ruleId) {
        List ids = new ArrayList();
        if (StringUtils.isEmpty(ruleId)) {
            return ids;
        }
        SQLiteDatabase database = dbManager.getReadableDb();
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "delay_reply_tasks",
                    new String[]{"task_id"},
                    "rule_id=? and status=?",
                    new String[]{ruleId, String.valueOf(DelayReplyTask.STATUS_PENDING)},
                    null,
                    null,
                    "due_time asc"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getString(cursor.getColumnIndex("task_id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLog.logException("", ex);
        } finally {
            safeClose(cursor);
            dbManager.release();
        }
        return ids;
    }

    private void safeClose(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns all pending tasks across rules, earliest due_time first. Tasks in processing, done
     * or cancelled are never included.
     */
    public List getPendingTasks() {
        List tasks = new ArrayList();
        SQLiteDatabase database = dbManager.getReadableDb();
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "delay_reply_tasks",
                    null,
                    "status=?",
                    new String[]{String.valueOf(DelayReplyTask.STATUS_PENDING)},
                    null,
                    null,
                    "due_time asc"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    tasks.add(cursorToTask(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLog.logException("", ex);
        } finally {
            safeClose(cursor);
            dbManager.release();
        }
        return tasks;
    }

    /**
     * task_id is the primary key, so at most one row matches. Null means an empty id, no such
     * task, or an error that was logged.
     */
    public DelayReplyTask getTaskById(String taskId) {
        if (StringUtils.isEmpty(taskId)) {
            return null;
        }
        SQLiteDatabase database = dbManager.getReadableDb();
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "delay_reply_tasks",
                    null,
                    "task_id=?",
                    new String[]{taskId},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToTask(cursor);
            }
        } catch (Exception ex) {
            AppLog.logException("", ex);
        } finally {
            safeClose(cursor);
            dbManager.release();
        }
        return null;
    }

    /**
     * Puts a task back to pending with a new retry count and due time, whatever its current
     * status, so it reappears in getPendingTasks and can be claimed again. Returns the number of
     * rows changed.
     */
    public int rescheduleTask(String taskId, int retryCount, long dueTime, long updateTime) {
        SQLiteDatabase database = dbManager.getWritableDb();
        try {
            ContentValues values = new ContentValues();
            values.put("retry_count", retryCount);
            values.put("due_time", dueTime);
            values.put("status", DelayReplyTask.STATUS_PENDING);
            values.put("update_time", updateTime);
            return database.update(
                    "delay_reply_tasks",
                    values,
                    "task_id=?",
                    new String[]{taskId}
            );
        } finally {
            dbManager.release();
        }
    }
}
