package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.CollectionUtils;
import common.DigestHelper;
import tasks.TelegramSendTask;

public class TelegramForwarder {
    private static String SEPARATOR = "---";

    /**
     * Serializes the check-then-mark of the sending flag inside this process.
     */
    private static Object lock = new Object();

    private static void clearSendingFlag(Context context, WzBotTasks wzBotTasks) {
        try {
            String messageId = wzBotTasks.getKey();
            KeyValueStore.getInstance(context).removeFromMap("DB_FWD_TELEBOT_SENDING_STATEMAP", messageId);
        } catch (Exception e) {

        }
    }

    private static void startSending(Context context, WzBotTasks wzBotTasks) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLog.logRemoteIfEnabled(context, "not online now,fwd telebot mi" + wzBotTasks.getKey() + " abort");
            return;
        }
        TelegramSendTask telegramSendTask = new TelegramSendTask(context, wzBotTasks);
        telegramSendTask.start();
    }

    private static void forwardTask(Context context, WzBotTasks wzBotTasks, boolean fromRetry) {
        if (wzBotTasks == null) {
            return;
        }
        synchronized (lock) {
            if (!isSending(context, wzBotTasks)) {
                if (!fromRetry) {
                    addTodoReq(context, wzBotTasks);
                }
                markSending(context, wzBotTasks);
                try {
                    if (!isAlreadySent(context, wzBotTasks)) {
                        AppLog.logDebug("start real fwd sms to telebot:" + wzBotTasks.getTargetUsernames());
                        startSending(context, wzBotTasks);
                    } else {
                        AppLog.logRemoteIfEnabled(context, "mi " + wzBotTasks.getKey() + " telebot already fwded");
                    }
                } finally {
                    clearSendingFlag(context, wzBotTasks);
                }
            } else {
                AppLog.logRemoteIfEnabled(context, "sms is sending to telebot:" + wzBotTasks.getKey());
            }
        }
    }

    //如果正在发送转发任务，返回true，否则返回false。
    private static boolean isSending(Context context, WzBotTasks wzBotTasks) {
        // Only the exact string "true" counts. A missing entry or a failed lookup reads as not
        // sending.
        try {
            String messageId = wzBotTasks.getKey();
            String sendingStatusInDb = KeyValueStore.getInstance(context).getFromMap("DB_FWD_TELEBOT_SENDING_STATEMAP", messageId);
            if (sendingStatusInDb == null) {
                return false;
            } else if (sendingStatusInDb.equals("true")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Sent state is kept per recipient list. The hash input is the key followed by the usernames,
     * e.g. "m1" and "a b" give "m1a b", so the same message to a different list is not treated as
     * sent. Lookup errors read as not sent.
     */
    public static boolean isAlreadySent(Context context, WzBotTasks wzBotTasks) {
        try {
            String usedString = wzBotTasks.getKey() + wzBotTasks.getTargetUsernames();
            String digest = DigestHelper.getInstance().hash(usedString);
            String sentInfo = KeyValueStore.getInstance(context).getFromMap("DB_TELEBOT_SENT_MAP", digest);

            if (sentInfo != null && Boolean.parseBoolean(sentInfo)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private static void removeSentTodoReqs(Context context) {
        String todoReqStr = KeyValueStore.getInstance(context).getValue("DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqList = new ArrayList<WzBotTasks>();
        if (StringUtils.isNotBlank(todoReqStr)) {
            todoReqList = JsonUtils.parseWzBotTasks(todoReqStr);
        }
        Iterator<WzBotTasks> iterator = todoReqList.iterator();
        boolean hasRemoved = false;
        while (iterator.hasNext()) {
            WzBotTasks next = iterator.next();
            if (isAlreadySent(context, next)) {
                iterator.remove();
                hasRemoved = true;
                AppLog.logDebug("found fwded telegram req:" + next);
            }
        }
        // The list is rewritten only when an entry was dropped.
        if (hasRemoved) {
            KeyValueStore.getInstance(context).putValue("DB_TELEBOT_TODO_REQS", JsonUtils.toJsonWzBotTasks(todoReqList));
        }
    }

    private static void removeOutOfDateReqs(Context context) {
        String todoReqStr = KeyValueStore.getInstance(context).getValue("DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqList = new ArrayList<WzBotTasks>();
        if (StringUtils.isNotBlank(todoReqStr)) {
            todoReqList = JsonUtils.parseWzBotTasks(todoReqStr);
        }
        Iterator<WzBotTasks> iterator = todoReqList.iterator();
        boolean hasRemoved = false;
        while (iterator.hasNext()) {
            WzBotTasks wzBotTasks = iterator.next();
            long firstTryTime = wzBotTasks.getFirstTryTime();
            long now = System.currentTimeMillis();
            // 86,400,000 ms is 24 hours since the first attempt.
            if ((now - firstTryTime) > 86400000) {
                iterator.remove();
                hasRemoved = true;
                AppLog.logDebug("found out of date telebot req:" + wzBotTasks);
            }
        }
        if (hasRemoved) {
            KeyValueStore.getInstance(context).putValue("DB_TELEBOT_TODO_REQS", JsonUtils.toJsonWzBotTasks(todoReqList));
        }
    }

    private static void removeTooOldReqs(Context context) {
        String todoReqStr = KeyValueStore.getInstance(context).getValue("DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqList = new ArrayList<WzBotTasks>();
        if (StringUtils.isNotBlank(todoReqStr)) {
            todoReqList = JsonUtils.parseWzBotTasks(todoReqStr);
        }
        Iterator<WzBotTasks> iterator = todoReqList.iterator();
        boolean hasRemoved = false;
        while (iterator.hasNext()) {
            WzBotTasks wzBotTasks = iterator.next();
            long firstTryTime = wzBotTasks.getFirstTryTime();
            long now = System.currentTimeMillis();

            // 172,800,000 ms is 48 hours since the first attempt.
            if ((now - firstTryTime) > 172800000) {
                iterator.remove();
                hasRemoved = true;
                AppLog.logDebug("found too old telebot req:" + wzBotTasks);
            }
        }
        if (hasRemoved) {
            KeyValueStore.getInstance(context).putValue("DB_TELEBOT_TODO_REQS", JsonUtils.toJsonWzBotTasks(todoReqList));
        }
    }

    // take care to filter failed but very old reqs(eg. > 2days).
    public static void retryPendingTasks(Context context) {
        //check network
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLog.logRemoteIfEnabled(context, "net offline,retry telegram aborted.");
        }

        // Stale and already-sent entries are pruned before the resend loop so they are not sent
        // again.
        removeOutOfDateReqs(context);
        removeTooOldReqs(context);
        removeSentTodoReqs(context);

        String todoReqStr = KeyValueStore.getInstance(context).getValue("DB_TELEBOT_TODO_REQS");
        if (StringUtils.isNotBlank(todoReqStr)) {
            List<WzBotTasks> todoReqList = JsonUtils.parseWzBotTasks(todoReqStr);
            if (CollectionUtils.isNotEmpty(todoReqList)) {
                for (WzBotTasks t : todoReqList) {
                    // This goes straight to startSending and bypasses the sending flag. Entries
                    // stay in the list here, and startSending skips each one while offline.
                    startSending(context, t);
                }
            }
        }
    }

    private static void addTodoReq(Context context, WzBotTasks wzBotTasks) {
        String todoReqStr = KeyValueStore.getInstance(context).getValue("DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqList = new ArrayList<WzBotTasks>();
        if (StringUtils.isNotBlank(todoReqStr)) {
            todoReqList = JsonUtils.parseWzBotTasks(todoReqStr);
        }

        // Matching relies on WzBotTasks.equals. firstTryTime is set only on first insertion, so
        // the age checks count from the first attempt, not the latest.
        if (!todoReqList.contains(wzBotTasks)) {
            wzBotTasks.setFirstTryTime(System.currentTimeMillis());
            todoReqList.add(wzBotTasks);
        }

        KeyValueStore.getInstance(context).putValue("DB_TELEBOT_TODO_REQS", JsonUtils.toJsonWzBotTasks(todoReqList));
    }

    public static void forwardMessage(Context context, MessageIn mi, String telegramUserId, String text) {
        if (mi == null || StringUtils.isBlank(telegramUserId)) {
            AppLog.logDebug("invalid telegram params");
            return;
        }
        WzBotTasks wzBotTasks = new WzBotTasks();
        String fmtReceiveTime = TimeUtils.formatDateTimeWithContext(context, mi.getRecvDate());

        // The content is the formatted body, then "---", then the formatted receive time.
        String messageContent = text + SEPARATOR + fmtReceiveTime;

        wzBotTasks.setMessageContent(messageContent);
        wzBotTasks.setTargetUsernames(telegramUserId);
        wzBotTasks.setDeviceId(App.getDeviceId(context));
        wzBotTasks.setKey(mi.getKey());

        forwardTask(context, wzBotTasks, false);
    }

    private static void markSending(Context context, WzBotTasks wzBotTasks) {
        try {

            String messageId = wzBotTasks.getKey();
            KeyValueStore.getInstance(context).putInMap("DB_FWD_TELEBOT_SENDING_STATEMAP", messageId, "true");
        } catch (Exception e) {
        }
    }

    /**
     * Records two things: the hash of key plus usernames as "true", and, under the message key,
     * the space-separated union of all usernames sent so far.
     */
    public static void markSent(Context context, WzBotTasks wzBotTasks) {
        try {
            String usedString = wzBotTasks.getKey() + wzBotTasks.getTargetUsernames();
            String digest = DigestHelper.getInstance().hash(usedString);
            KeyValueStore.getInstance(context).putInMap("DB_TELEBOT_SENT_MAP", digest, String.valueOf(true));

            String messageId = wzBotTasks.getKey();
            String storedUsernames = KeyValueStore.getInstance(context).getFromMap("DB_TELEBOT_SENT_MAP2", messageId);
            if (StringUtils.isBlank(storedUsernames)) {
                KeyValueStore.getInstance(context).putInMap("DB_TELEBOT_SENT_MAP2", messageId, wzBotTasks.getTargetUsernames());
                return;
            } else {
                // For example, stored "a b" and new "b c" give a, b and c once each. HashSet order
                // is not kept, and trim drops the trailing space.
                Set<String> usernameSet = new HashSet<String>();
                String[] storedArr = storedUsernames.split(" ");
                String[] userArr = wzBotTasks.getTargetUsernames().split(" ");
                for (String s : storedArr) {
                    usernameSet.add(s);
                }
                for (String s : userArr) {
                    usernameSet.add(s);
                }
                StringBuffer stringBuffer = new StringBuffer();
                for (String s : usernameSet) {
                    stringBuffer.append(s + " ");
                }
                storedUsernames = stringBuffer.toString().trim();
                KeyValueStore.getInstance(context).putInMap("DB_TELEBOT_SENT_MAP2", messageId, storedUsernames);
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }
    }

    /**
     * Matching uses WzBotTasks.equals. The store is written only if something was removed, and
     * errors are swallowed.
     */
    public static void removeTodoReq(Context context, WzBotTasks wzBotTasks) {
        try {
            String todoReqStr = KeyValueStore.getInstance(context).getValue("DB_TELEBOT_TODO_REQS");
            List<WzBotTasks> todoList = new ArrayList<>();
            boolean removed = false;
            if (todoReqStr != null) {
                todoList = JsonUtils.parseWzBotTasks(todoReqStr);
                if (todoList != null && todoList.size() > 0) {
                    removed = todoList.remove(wzBotTasks);
                }
            }
            if (removed) {
                todoReqStr = JsonUtils.toJsonWzBotTasks(todoList);
                KeyValueStore.getInstance(context).putValue("DB_TELEBOT_TODO_REQS", todoReqStr);
            }
        } catch (Exception e) {
        }
    }
}
