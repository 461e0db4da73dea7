package com.syvotec.woreply.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.CheckFwdmsgByNetworkService;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;

import app.util.CollectionUtils;
import common.DigestHelper;
import com.brirodor.base.utils.StringUtils;
import app.background.ForwardTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetPushForwarder {

    /**
     * Shared by all callers; it serializes a request into the check service intent.
     */
    private static Gson gson;
    private static int batchSize;
    /**
     * Joins the forwarded text and the formatted receive time in the request body.
     */
    private static String batchSeparator;
    /**
     * Lock that makes reading and setting the sending flag one step within this process.
     */
    private static Object tulockObject;

    /**
     * Exceptions, including those from a null request, are swallowed, so this call in
     * forwardToTargets' finally block cannot replace an exception already in flight.
     */
    public static void clearSending(Context context, SendNetRequest req) {
        try {
            String key = req.getKey();
            KeyValueStore.getInstance(context).removeFromMap("DB_FWD_NET_SENDING_STATEMAP", key);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null, not an empty list, when the stored JSON is missing or blank.
     */
    public static List getTodoNumbers(Context context){
        String numberJsonStr = KeyValueStore.getInstance(context).getValue("DB_NET_NUMBERS");
        if (StringUtils.isNotBlank(numberJsonStr)){
            return JsonUtils.parseStringList(numberJsonStr);
        }else{
            return null;
        }
    }

    static {
        gson = new Gson();
        batchSize = 20;
        batchSeparator = "---";
        tulockObject = new Object();
    }

    /**
     * Creates the map when it is null and overwrites any earlier userName entry.
     */
    private static Map addUserName(Context context, Map otherProps) {
        if (otherProps == null) {
            otherProps = new HashMap();
        }
        otherProps.put("userName", WebForwardUtils.getWebUserName(context));
        return otherProps;
    }

    /**
     * The body is the text, then "---", then the formatted receive time, so "hello" becomes
     * "hello---" followed by the time. realBody keeps the message's own body, and the sender's
     * contact name is looked up from the from address.
     */
    private static SendNetRequest buildRequest(Context context, MessageIn message, String target, String text) {
        SendNetRequest req = new SendNetRequest();
        String formattedTime = TimeUtils.formatDateTimeWithContext(context, message.getRecvDate());
        req.setBody(text + batchSeparator + formattedTime);
        req.setRealBody(message.getBody());
        req.setSmsKey(message.getKey());
        req.setDeviceId(App.getDeviceId(context));
        req.setSmsFrom(message.getFromAddress());
        req.setSmsFromName(ContactUtils.findContactName(context, message.getFromAddress()));
        req.setTargetNumber(target);
        req.setSmsRecvTime(message.getRecvDate());
        req.setOtherProps(addUserName(context, req.getOtherProps()));
        return req;
    }

    /**
     * Only the exact string "true" counts; a missing or different value means not forwarded.
     */
    private static boolean isLegacyForwarded(Context context, SendNetRequest req){
        String legacyForwarded = KeyValueStore.getInstance(context).getFromMap("DB_NETPUSH_FWDOLD_MAP", req.getKey());
        return (legacyForwarded != null && legacyForwarded.equals("true"));
    }

    public static boolean isCheckTimeoutEnabled(Context context) {
        String checkTimeoutSwitch = KeyValueStore.getInstance(context).getValue("DB_FWD_NETPUSH_CHECKTIMEOUT");
        // Case-sensitive comparison, so a stored "True" leaves the check disabled.
        return checkTimeoutSwitch != null && checkTimeoutSwitch.equals("true");
    }

    /**
     * Uses Boolean.parseBoolean, so "TRUE" also counts as sent; any error reads as not sent, which
     * lets the forward go ahead.
     */
    public static boolean isSentByNet(Context context, SendNetRequest req) {
        try {
            String key = req.getKey();
            String sentStr = KeyValueStore.getInstance(context).getFromMap("DB_FWD_BYNET_SENT_MAP", key);
            return sentStr != null && Boolean.parseBoolean(sentStr);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Errors read as not sending, so the forward is not blocked by a failing lookup.
     */
    private static boolean isSending(Context context, SendNetRequest req) {
        try {
            String key = req.getKey();
            String sendingStr = KeyValueStore.getInstance(context).getFromMap("DB_FWD_NET_SENDING_STATEMAP", key);
            return sendingStr != null && sendingStr.equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetPushEnabled(Context context) {
        return true;
    }

    public static void enableNetPush(Context context) {
        KeyValueStore.getInstance(context).putValue("FWD_BY_NET_SWITCH", "true");
    }

    /**
     * Blank input gives null rather than an empty list.
     */
    public static List parseNumberList(String value) {
        List list = null;
        if (StringUtils.isBlank(value)) {
            return list;
        }
        list = JsonUtils.parseStringList(value);
        return list;
    }

    /**
     * The check service starts before the network test, so when enabled it still runs for a
     * request that is dropped here as offline. Requests marked as legacy-forwarded get no check.
     */
    private static void checkTimeoutAndStart(Context context, SendNetRequest req) {
        if (isCheckTimeoutEnabled(context)) {
            if (!isLegacyForwarded(context, req)) {
                AppLog.logDebug("check timeout for netpush request:" + req.getSmsKey());
                startCheckService(context, req);
            }
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLog.logRemoteIfEnabled(context, "not online now,fwd netpush mi" + req.getSmsKey() + " abort");
            return;
        }
        new ForwardTask(context, req).start();
    }

    /**
     * Reads, appends to and rewrites the whole JSON list; a request already contained, by
     * SendNetRequest equality, is not added again, so repeated calls keep one entry.
     */
    private static void addTodoTask(Context context, SendNetRequest req) {
        String todoTaskJson = KeyValueStore.getInstance(context).getValue("DB_FWD_BYNETPUSH_TODOTASKS");
        List<SendNetRequest> myTasks = new ArrayList();
        if (StringUtils.isNotBlank(todoTaskJson)) {
            myTasks = JsonUtils.parseSendNetRequests(todoTaskJson);
        }
        if (!myTasks.contains(req)) {
            myTasks.add(req);
        }
        todoTaskJson = JsonUtils.toJsonSendNetRequests(myTasks);
        KeyValueStore.getInstance(context).putValue("DB_FWD_BYNETPUSH_TODOTASKS", todoTaskJson);
    }

    public static void forward(Context context, MessageIn message, String target, String text) {
        forwardToTargets(context, message, target, text, false);
    }


    public static void forwardToTargets(Context context, MessageIn message, String target, String text, boolean only) {
        if (message != null && !StringUtils.isBlank(target)) {
            if (isNetPushEnabled(context)) {
                String netNumbers = target;
                // The target string is taken as one number and is not split, so the loop below
                // runs once.
                List<String> numberList = new ArrayList<String>();
                numberList.add(target);
                if (CollectionUtils.isEmpty(numberList)) {
                    AppLog.logDebug("warning:no targets to send netpush request:" + netNumbers);
                    return;
                }

                for (String number : numberList) {
                    SendNetRequest req = buildRequest(context, message, number, text);
                    synchronized (tulockObject) {
                        //正在发送中
                        if (isSending(context, req)) {
                            AppLog.logRemoteIfEnabled(context, "sms is sending to netpush:" + req.getKey());
                            // Returns from the whole method and leaves the flag to the caller that
                            // set it, which clears it in its own finally block.
                            return;
                        }
                        if (!only) {//添加到todo列表
                            addTodoTask(context, req);
                        }
                        markSending(context, req);
                        try {
                            //转发过吗
                            if (!isSentByNet(context, req)) {
                                AppLog.logDebug("start real fwd sms to netpush:" + req.getTargetNumber());
                                checkTimeoutAndStart(context, req);
                            } else {
                                AppLog.logRemoteIfEnabled(context, "mi " + message.getKey() + " to " + number + " netpush already fwded");
                            }
                        } finally {
                            // Runs whether the forward started, was skipped as already sent, or
                            // threw, so the flag covers only this block and is not left set.
                            clearSending(context, req);
                        }
                    }
                }

            }
        }
    }

    private static void markSending(Context context, SendNetRequest req) {
        try {
            String key = req.getKey();
            KeyValueStore.getInstance(context).putInMap("DB_FWD_NET_SENDING_STATEMAP", key, "true");
        } catch (Exception e) {
        }
    }

    /**
     * The extras carry the message key, the target number, the full request as JSON and the type
     * "netpush".
     */
    private static void startCheckService(Context context, SendNetRequest req) {
        Intent intent = new Intent(context, CheckFwdmsgByNetworkService.class);
        intent.putExtra("msgKey", req.getSmsKey());
        intent.putExtra("toAddress", req.getTargetNumber());
        intent.putExtra("netpushRequestJson", gson.toJson(req));
        intent.putExtra("type", "netpush");
        context.startService(intent);
    }

    /**
     * The map key is the MD5 of smsKey followed by the target number; failures are logged, not
     * thrown.
     */
    public static void markSent(Context context, SendNetRequest req) {
        try {
            String key = DigestHelper.getInstance().md5(req.getSmsKey() + req.getTargetNumber());
            KeyValueStore.getInstance(context).putInMap("DB_FWD_BYNET_SENT_MAP", key, String.valueOf(true));
        } catch (Exception e) {
            AppLog.logException("", e);
        }
    }

    /**
     * The store is rewritten only when an entry was actually removed; a missing list or an absent
     * request leaves it untouched, and errors are swallowed.
     */
    public static void removeTodoTask(Context context, SendNetRequest req) {
        try {
            String todoTaskJson = KeyValueStore.getInstance(context).getValue("DB_FWD_BYNETPUSH_TODOTASKS");
            List<SendNetRequest> myTasks = new ArrayList<SendNetRequest>();
            Boolean removed = false;
            if (todoTaskJson != null) {
                myTasks = JsonUtils.parseSendNetRequests(todoTaskJson);
                if (myTasks != null && myTasks.size() > 0) {
                    removed = myTasks.remove(req);
                }
            }
            if (removed) {
                todoTaskJson = JsonUtils.toJsonSendNetRequests(myTasks);
                KeyValueStore.getInstance(context).putValue("DB_FWD_BYNETPUSH_TODOTASKS", todoTaskJson);
            }
        } catch (Exception e) {
        }
    }
}
