package com.syvotec.woreply.utils;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.TelegramTestTask;

/**
 * Builds MessageIn objects and broadcasts them as JSON under the SO_CHANGED_MI action.
 */
public class MessageBroadcastHelper {
    private static Gson gson = new Gson();
    /**
     * The counter is shared by all builders, so every suffix and default body in the process gets
     * a distinct number.
     */
    private static AtomicInteger messageCounter = new AtomicInteger();

    public static void broadcastMessage(Context context, String fromAddress, String messageBody) {
        MessageIn mi = buildMessage(context, fromAddress, messageBody);
        String json = gson.toJson(mi);
        BroadcastHelper.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", json);
    }

    public static void broadcastMessageAt(Context context, String fromAddress, String messageBody, long recvDateMillis) {
        MessageIn mi = buildMessageAt(context, fromAddress, messageBody, recvDateMillis);
        String json = gson.toJson(mi);
        BroadcastHelper.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", json);
    }

    public static void broadcastRawMessage(Context context, String fromAddress, String messageBody) {
        MessageIn mi = buildRawMessage(context, fromAddress, messageBody);
        String json = gson.toJson(mi);
        BroadcastHelper.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", json);
    }

    private static MessageIn buildMessage(Context context, String fromAddress, String messageBody) {
        MessageIn mi = new MessageIn();
        mi.setRecvDate(System.currentTimeMillis());
        mi.setMyRecvDate(mi.getRecvDate());
        // A blank body is replaced by a generated one. Otherwise "--ID=n" is appended, e.g. "hi"
        // becomes "hi--ID=3", so equal bodies still differ.
        if (StringUtils.isBlank(messageBody)) {
            messageBody = buildDefaultBody(context);
        } else {
            messageBody = messageBody + "--ID=" + messageCounter.incrementAndGet();
        }
        mi.setBody(messageBody);
        // A blank sender gets a fixed default address.
        if (StringUtils.isBlank(fromAddress)) {
            fromAddress = "10658273682379";
        }
        mi.setFromAddress(fromAddress);
        // The message id is the receive time in millis, so two messages built in the same
        // millisecond share an id.
        mi.setMessageId(String.valueOf(mi.getRecvDate()));
        return mi;
    }

    /**
     * Same as buildMessage, but the caller's receive time is used and also becomes the message id.
     */
    private static MessageIn buildMessageAt(Context context, String fromAddress, String messageBody, long recvDateMillis) {
        MessageIn mi = new MessageIn();
        mi.setRecvDate(recvDateMillis);
        mi.setMyRecvDate(mi.getRecvDate());
        if (StringUtils.isBlank(messageBody)) {
            messageBody = buildDefaultBody(context);
        } else {
            messageBody = messageBody + "--ID=" + messageCounter.incrementAndGet();
        }
        mi.setBody(messageBody);
        if (StringUtils.isBlank(fromAddress)) {
            fromAddress = "10658273682379";
        }
        mi.setFromAddress(fromAddress);
        mi.setMessageId(String.valueOf(mi.getRecvDate()));
        return mi;
    }

    /**
     * No substitution or suffix is applied: a blank or null body and address are sent as given.
     */
    private static MessageIn buildRawMessage(Context context, String fromAddress, String messageBody) {
        MessageIn mi = new MessageIn();
        mi.setRecvDate(System.currentTimeMillis());
        mi.setMyRecvDate(mi.getRecvDate());
        mi.setBody(messageBody);
        mi.setFromAddress(fromAddress);
        mi.setMessageId(String.valueOf(mi.getRecvDate()));
        return mi;
    }

    /**
     * Joins the counter, app name and device id with no separators, then brand and SDK level.
     */
    private static String buildDefaultBody(Context context) {
        int counter = messageCounter.incrementAndGet();
        String baseName = context.getString(R.string.app_name);
        String deviceId = App.getDeviceId(context);
        return counter + baseName + deviceId + ",manu:" + Build.BRAND + ",os:" + String.valueOf(AppStateUtils.getSdkVersion(context));
    }

    public static void testNotify(Context context) {
        NotificationHelper.postNotification(context, "test", "slakdfjlksadfj" + new Date());
    }

    /**
     * Sends a fixed test text with the current time to "demo_recipient". No key is set on the
     * task.
     */
    public static void testWzBot(Context context) {
        WzBotTasks wzBotTasks = new WzBotTasks();
        String content = "hello 测试 " + TimeUtils.formatDateTimeWithContext(context, System.currentTimeMillis());
        wzBotTasks.setMessageContent(content);
        wzBotTasks.setTargetUsernames("demo_recipient");
        wzBotTasks.setDeviceId(App.getDeviceId(context));
        TelegramTestTask telegramTestTask = new TelegramTestTask(context, wzBotTasks);
        telegramTestTask.execute(new String[0]);
    }

}
