/*
 * Keeps one process-wide SQLiteOpenHelper for the app's database file and hands out its readable
 * and writable handles, retrying once when opening fails. The nested helper builds every table and
 * seeds the key/value settings table when the file is new. On upgrade it first re-issues the
 * create-if-not-exists statements, then runs guarded steps for each version crossed, in ascending
 * order, so a later step sees the effect of earlier ones. Callers get the manager through
 * getInstance and ask for a handle per operation; release leaves the connection open.
 */
package com.syvotec.woreply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;

public class DbManager {

    private static Gson gson = new Gson();

    /**
     * Set by the first getInstance call that passes a non-null context and never replaced
     * afterwards.
     */
    private static DbManager instance;

    protected Context context;

    /**
     * Owns the connection; the two handle fields below only remember the last handle each getter
     * returned.
     */
    private DbOpenHelper helper;
    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;

    private DbManager(Context context) {
        this.context = context;
        helper = new DbOpenHelper(this.context);
    }

    /**
     * Later calls ignore their context argument and return the existing manager. A null context
     * before the first creation returns null, so the first caller must pass a real context.
     */
    public static DbManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    public void release() {
        // 数据库连接保持打开，这里不做任何处理
    }

    /**
     * Opening may throw SQLiteException. The call is retried once, and a second failure returns
     * null rather than throwing.
     */
    public SQLiteDatabase getWritableDb() {
        try {
            writableDb = helper.getWritableDatabase();
        } catch (SQLiteException ex) {
            try {
                writableDb = helper.getWritableDatabase();
            } catch (SQLiteException sqle) {
                writableDb = null;
            }
        }
        return writableDb;
    }

    /**
     * Uses the same one-retry rule as getWritableDb. If the disk cannot be written,
     * SQLiteOpenHelper may still hand back a read-only connection here.
     */
    public SQLiteDatabase getReadableDb() {
        try {
            readableDb = helper.getReadableDatabase();
        } catch (SQLiteException ex) {
            try {
                readableDb = helper.getReadableDatabase();
            } catch (SQLiteException sqle) {
                readableDb = null;
            }
        }
        return readableDb;
    }

    /**
     * SQLiteOpenHelper calls onCreate for a missing file and onUpgrade when the stored version is
     * below the one given to super. Each call runs inside one transaction, so an exception that
     * escapes them leaves the database at its previous version.
     */
    private static class DbOpenHelper extends SQLiteOpenHelper {

        /**
         * Used only to resolve the localized no-match text during the version 73 cleanup.
         */
        private final Context context;
        SQLiteDatabase db;

        /**
         * The file name given to super is the on-disk database. Changing it would open a new,
         * empty file and run onCreate again.
         */
        DbOpenHelper(Context context) {
            // Version 75 must equal the highest guarded step in onUpgrade. A bump with no new step
            // only reruns the create-if-not-exists block.
            super(context, "wozhuan.sqlite", null, 75);
            this.context = context;
        }

        /**
         * Version 68 step. In onUpgrade the same statement has already run unconditionally, so the
         * table normally exists here and this is a no-op. Any error is swallowed, so this step
         * never stops the upgrade.
         */
        private void createNewMessagesTable(SQLiteDatabase db) {
            String sCreateNewMessagesTable = "CREATE TABLE if not exists new_messages (msg_key TEXT primary key," +
                    "msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer,  msg_from_address TEXT," +
                    "msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); " +
                    "create index idx_new_messages on new_messages (msg_key);";
            Log.i("WoReply2", "upgrading db to version 68");
            try {
                db.execSQL(sCreateNewMessagesTable);
            } catch (Exception ex) {
            }
        }

        /**
         * Version 71 step. Besides the table, which onUpgrade has already created, it sets
         * DB_NEED_REG_SMS_RECEIVER to "true". Because the_key is the primary key, replace
         * overwrites an existing row for that key. Errors are swallowed, so a missing settings
         * table just skips the flag.
         */
        private void createReplyLogsTable(SQLiteDatabase db) {
            String sCreateReplyLogsTable = "CREATE TABLE if not exists reply_logs (_id integer primary key autoincrement,log_datetime integer," +
                    "log_reply_to TEXT,log_rule_name TEXT,  log_content TEXT,log_messagetype TEXT," +
                    "ext1 TEXT,ext2 TEXT,ext3 TEXT);";
            Log.i("WoReply2", "upgrading db to version 71");
            try {
                db.execSQL(sCreateReplyLogsTable);
                ContentValues values = new ContentValues();
                values.put("the_key", "DB_NEED_REG_SMS_RECEIVER");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
            } catch (Exception ex) {
            }
        }

        /**
         * Version 72 step. Like the other create steps, it repeats a statement onUpgrade already
         * ran and swallows errors.
         */
        private void createDelayReplyTasksTable(SQLiteDatabase db) {
            String sCreateDelayReplyTasksTable = "CREATE TABLE if not exists delay_reply_tasks ("
                    + "task_id TEXT primary key,"
                    + "rule_id TEXT,"
                    + "incoming_type TEXT,"
                    + "incoming_json TEXT,"
                    + "due_time integer,"
                    + "status integer,"
                    + "retry_count integer,"
                    + "create_time integer,"
                    + "update_time integer,"
                    + "ext1 TEXT,"
                    + "ext2 TEXT,"
                    + "ext3 TEXT); "
                    + "create index if not exists idx_delay_reply_due_status on delay_reply_tasks (due_time,status); "
                    + "create index if not exists idx_delay_reply_rule_status on delay_reply_tasks (rule_id,status);";
            Log.i("WoReply2", "upgrading db to version 72");
            try {
                db.execSQL(sCreateDelayReplyTasksTable);
            } catch (Exception ex) {
            }
        }

        /**
         * Version 73 step: deletes reply_logs rows whose ext2 is "true" and whose ext3 equals the
         * no_match_rule string. That string is resolved for the language active at upgrade time,
         * so rows written under another language do not match and stay. Unlike the create steps it
         * throws on failure; onUpgrade catches and logs the error so the later steps still run.
         */
        private void removeLegacyFailureLogs(SQLiteDatabase db) {
            Log.i("WoReply2", "upgrading db to version 73");
            int deleted = db.delete(
                    "reply_logs",
                    "ext2 = ? and ext3 = ?",
                    new String[]{"true", context.getString(R.string.no_match_rule)});
            Log.i("WoReply2", "removed " + deleted + " legacy no-match-rule failure logs");
        }

        /**
         * Version 74 step: upgraded installs get fgs_consent set to "true", whereas onCreate seeds
         * "false". The value after first launch therefore depends on whether the database was
         * created or upgraded.
         */
        private void initFgsConsent(SQLiteDatabase db) {
            Log.i("WoReply2", "upgrading db to version 74");
            try {
                ContentValues values = new ContentValues();
                values.put("the_key", "fgs_consent");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
            } catch (Exception ex) {
                Log.e("WoReply2", "failed to init foreground service consent", ex);
            }
        }

        /**
         * Runs once for a new file, after which the stored version is 75, so no onUpgrade step
         * runs on a fresh install. The definitions here must therefore already match the end state
         * of every upgrade step, for example reply_logs with its own _id key.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            this.db = db;
            // Order matters: a SQLException from any statement below skips everything after it,
            // and the exception is only logged.
            try {
                // 配置项表
                String sCreateTable = "CREATE TABLE if not exists the_table ("
                        + "the_key TEXT primary key, "
                        + "the_value TEXT); "
                        + "create index idx1 on the_table ("
                        + "the_key);";
                db.execSQL(sCreateTable);

                String strCreateFwdLogs = "create table if not exists  fwd_logs("
                        + "_id integer primary key autoincrement,msg_from text,"
                        + "msg_to text,msg text,"
                        + "auto_forward integer,fwd_time integer,"
                        + "device_id text,msg_sent_result text,"
                        + "todo_time integer,"
                        + "ext1 text,ext2 text,ext3 text);";
                db.execSQL(strCreateFwdLogs);

                String strNetMessagesTable = "create table if not exists  net_messages("
                        + "_id integer primary key autoincrement,"
                        + "recv_date integer,"
                        + "from_address text,body text,"
                        + "unread integer,src_device_id text,"
                        + "src_real_address text,props text);";
                db.execSQL(strNetMessagesTable);

                String strNetMessagesOutTable = "create table if not exists  net_messages_out("
                        + "_id integer primary key autoincrement,"
                        + "sent_date integer,"
                        + "to_address text,"
                        + "body text,"
                        + "dest_device_id,props text);";
                db.execSQL(strNetMessagesOutTable);

                String sCreateTagedMessagesTable = "CREATE TABLE if not exists taged_messages ("
                        + "id integer primary key,"
                        + "thread_id integer,"
                        + "body TEXT,"
                        + "date integer,"
                        + "type integer, "
                        + "from_address TEXT,"
                        + "to_address TEXT,"
                        + "ext1 TEXT,"
                        + "ext2 TEXT,"
                        + "ext3 TEXT); "
                        + "create index idx_taged_messages on taged_messages ("
                        + "id);";
                db.execSQL(sCreateTagedMessagesTable);

                // These three statements mirror the version 68, 71 and 72 upgrade steps, so new
                // and upgraded databases get the same columns. Keep both places in step when a
                // schema changes.
                db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer,  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index idx_new_messages on new_messages (msg_key);");
                db.execSQL("CREATE TABLE if not exists reply_logs (_id integer primary key autoincrement,log_datetime integer,log_reply_to TEXT,log_rule_name TEXT,  log_content TEXT,log_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");
                db.execSQL("CREATE TABLE if not exists delay_reply_tasks (task_id TEXT primary key,rule_id TEXT,incoming_type TEXT,incoming_json TEXT,due_time integer,status integer,retry_count integer,create_time integer,update_time integer,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index if not exists idx_delay_reply_due_status on delay_reply_tasks (due_time,status); create index if not exists idx_delay_reply_rule_status on delay_reply_tasks (rule_id,status);");

                // 初始化数据：
                ContentValues values = new ContentValues();
                // One ContentValues is reused for every seed. Each put of the_key and the_value
                // overwrites the previous pair, so each replace below writes exactly one settings
                // row.
                String sValue;
                long nValue;
                // 自动转发
                values.put("the_key", "autoswitch");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 前台服务同意
                values.put("the_key", "fgs_consent");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 转发成功常驻通知
                values.put("the_key", "FWDSMS_ONGOING_STATE");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
                // 保留日志天数
                values.put("the_key", "retaindays");
                values.put("the_value", "30");
                db.replace("the_table", null, values);
                // 状态通知方法
                values.put("the_key", "notify_method");
                values.put("the_value", "none");
                db.replace("the_table", null, values);
                // 通过网络转发的最大超时
                nValue = 1;
                values.put("the_key", "FWD_MSG_VIA_NETWORK_MAX_TIMEOUT");
                // nValue is a long, but the_value has TEXT affinity, so SQLite stores it as the
                // text "1", the same form as the other seeds.
                values.put("the_value", nValue);
                db.replace("the_table", null, values);
                // 新短信通知方法
                values.put("the_key", "NEW_SMS_NOTIFY_METHOD");
                values.put("the_value", "none");
                db.replace("the_table", null, values);
                // 转发的消息是否包含源号码
                sValue = PermissionConfig.CONTAIN_SOURCE_NUMBER_PATTERN_STRING;
                values.put("the_key", "contain_source_number");
                values.put("the_value", sValue);
                db.replace("the_table", null, values);
                // 转发的消息是否包含源联系人姓名
                sValue = PermissionConfig.CONTAIN_SOURCE_NAME_PATTERN_STRING;
                values.put("the_key", "contain_source_name");
                values.put("the_value", sValue);
                db.replace("the_table", null, values);
                // 状态通知是否需要震动
                values.put("the_key", "notify_vibrate");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 是否通知短信转发状态
                values.put("the_key", "NOTIFY_FWDSMS_STATE");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
                // 转发成功后是否设置为已读
                values.put("the_key", "fwd_set_read");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 是否需要注册短信接收器
                values.put("the_key", "DB_NEED_REG_SMS_RECEIVER");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
                // 是否删除转发成功的短信
                values.put("the_key", "fwd_delete_sms");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 是否不限转发时间
                values.put("the_key", "fwd_time_all");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
                // 是否显示消息弹窗
                values.put("the_key", "db_popup_switch");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 是否在收到新短信时响铃
                values.put("the_key", "NEW_SMS_RINGTONE");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 是否拆分长短信
                values.put("the_key", "split_long_sms");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 是否检查未转发的短信
                values.put("the_key", "CHECK_UNFWD_SMS");
                values.put("the_value", "false");
                db.replace("the_table", null, values);
                // 转发成功的短信是否移动到已发送文件箱
                values.put("the_key", "FWD_TO_SENTBOX");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
                // 低电量时的间隔
                values.put("the_key", "DB_LOW_BATTERY_INTERVAL");
                values.put("the_value", "10");
                db.replace("the_table", null, values);
                // 短信转发邮件中是否包含接收了短信的设备名称
                values.put("the_key", "DB_FWD_INCLUDEOWNER_SWITCH");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
                // 是否通过云端转发邮件
                values.put("the_key", "DB_EMAIL_FWDBYCLOUD_SWITCH");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
                // 是否启用彩信回复
                values.put("the_key", "DB_MMS_REPLY_SWITCH");
                values.put("the_value", "true");
                db.replace("the_table", null, values);
            } catch (SQLException ex) {
                Log.e("WoReply2", "error creating the_table.");
            }

        }

        /**
         * Recreates every table first with create-if-not-exists, which leaves existing tables and
         * their rows untouched, then runs the numbered steps. A step runs when the stored version
         * is below its number and the target is at or above it. For example, an upgrade from 70 to
         * 75 runs steps 71, 72, 73, 74 and 75 but not 68.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("DBAdapter",
                    "Upgrading database from version " + oldVersion + " to " + newVersion + ", which SHOULD BE DONE CAREFULLY.");
            // 确保所有表都存在
            String strCreateFwdLogs = "create table if not exists  fwd_logs("
                    + "_id integer primary key autoincrement,msg_from text,"
                    + "msg_to text,msg text,auto_forward integer,fwd_time"
                    + " integer,"
                    + "device_id text,msg_sent_result text,"
                    + "todo_time integer,"
                    + "ext1 text,ext2 text,"
                    + "ext3 text);";
            db.execSQL(strCreateFwdLogs);

            String strNetMessagesTable = "create table if not exists  net_messages("
                    + "_id integer primary key autoincrement,"
                    + "recv_date integer,"
                    + "from_address text,body text,"
                    + "unread integer,src_device_id text,"
                    + "src_real_address text,props text);";
            db.execSQL(strNetMessagesTable);

            String strNetMessagesOutTable = "create table if not exists  net_messages_out("
                    + "_id integer primary key autoincrement,"
                    + "sent_date integer,"
                    + "to_address text,"
                    + "body text,"
                    + "dest_device_id,props text);";
            db.execSQL(strNetMessagesOutTable);

            String sCreateTagedMessagesTable = "CREATE TABLE if not exists taged_messages ("
                    + "id integer primary key,"
                    + "thread_id integer,"
                    + "body TEXT,"
                    + "date integer,"
                    + "type integer, "
                    + "from_address TEXT,"
                    + "to_address TEXT,"
                    + "ext1 TEXT,"
                    + "ext2 TEXT,"
                    + "ext3 TEXT); "
                    + "create index idx_taged_messages on taged_messages ("
                    + "id);";
            db.execSQL(sCreateTagedMessagesTable);

            db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer,  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index idx_new_messages on new_messages (msg_key);");
            db.execSQL("CREATE TABLE if not exists reply_logs (_id integer primary key autoincrement,log_datetime integer,log_reply_to TEXT,log_rule_name TEXT,  log_content TEXT,log_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");
            db.execSQL("CREATE TABLE if not exists delay_reply_tasks (task_id TEXT primary key,rule_id TEXT,incoming_type TEXT,incoming_json TEXT,due_time integer,status integer,retry_count integer,create_time integer,update_time integer,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index if not exists idx_delay_reply_due_status on delay_reply_tasks (due_time,status); create index if not exists idx_delay_reply_rule_status on delay_reply_tasks (rule_id,status);");
            // Steps 68 to 74 each sit in their own try, so a failure in one is logged or ignored
            // and the rest still run.
            if (oldVersion < 68 && newVersion >= 68) {
                try {
                    createNewMessagesTable(db);
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 71 && newVersion >= 71) {
                try {
                    createReplyLogsTable(db);
                } catch (Exception ex) {
                }
            }
            if (oldVersion < 72 && newVersion >= 72) {
                try {
                    createDelayReplyTasksTable(db);
                } catch (Exception ex) {
                }
            }
            // Runs before the version 75 rekey, so the deleted rows are never copied into the new
            // table.
            if (oldVersion < 73 && newVersion >= 73) {
                try {
                    removeLegacyFailureLogs(db);
                } catch (Exception ex) {
                    Log.e("WoReply2", "failed to remove legacy no-match-rule failure logs", ex);
                }
            }
            if (oldVersion < 74 && newVersion >= 74) {
                try {
                    initFgsConsent(db);
                } catch (Exception ex) {
                    Log.e("WoReply2", "failed to init foreground service consent", ex);
                }
            }
            // Not wrapped in try. An exception here leaves onUpgrade, the helper's transaction
            // rolls back, and the stored version stays old, so every step is attempted again the
            // next time the database is opened.
            if (oldVersion < 75 && newVersion >= 75) {
                rekeyReplyLogs(db);
            }
        }

        /**
         * reply_logs was keyed by log_datetime, so a second log of the same moment (two rules
         * answering one message) failed. Its rows move to a table with a key of their own, where
         * log_datetime is a plain column. An error rolls the upgrade back.
         */
        private void rekeyReplyLogs(SQLiteDatabase db) {
            Log.i("WoReply2", "upgrading db to version 75");
            // Lists every column except _id, so each copied row receives a newly assigned
            // autoincrement key.
            String columns = "log_datetime,log_reply_to,log_rule_name,log_content,log_messagetype,ext1,ext2,ext3";
            // Relies on reply_logs existing, which the unconditional create at the top of
            // onUpgrade guarantees. On a database older than version 71 that table was just
            // created empty, so the copy moves no rows.
            db.execSQL("ALTER TABLE reply_logs RENAME TO reply_logs_old");
            db.execSQL("CREATE TABLE reply_logs (_id integer primary key autoincrement,log_datetime integer,log_reply_to TEXT,log_rule_name TEXT,  log_content TEXT,log_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");
            db.execSQL("INSERT INTO reply_logs (" + columns + ") SELECT " + columns + " FROM reply_logs_old");
            // The old table is dropped only after the copy has succeeded.
            db.execSQL("DROP TABLE reply_logs_old");
        }

    }

}
