package com.syvotec.woreply.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.domain.SendWebRequest;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Web forwarding: messages go to the server under the user's web account, where the user reads
 * them in a browser. The account is made on EditWebActivity or EditRegisterActivity. Requests wait
 * in "FWD_WEB_STATE_LIST" until the server takes them; "FWD_WEB_STATUS_MAP" marks the sent keys.
 */
public class WebForwardUtils {
    private static Gson gson = new Gson();
    private static HttpTextClient client = new HttpTextClient();
    private static final Object lock = new Object();

    private WebForwardUtils() {
    }

    public static String getWebUserName(Context context) {
        return KeyValueStore.getInstance(context).getValue("FWD_WEB_USER_NAME");
    }

    public static String getWebUserPasswd(Context context) {
        return KeyValueStore.getInstance(context).getValue("FWD_WEB_USER_PASSWD");
    }

    /**
     * The signed-in user's nickname, or the web user name without one.
     */
    public static String getDisplayName(Context context) {
        String nickname = RegisterManager.getNickname(context);
        if (StringUtils.isNotBlank(nickname)) {
            return nickname;
        }
        return StringUtils.normalize(getWebUserName(context));
    }

    /**
     * Whether web forwarding signs in automatically.
     */
    public static boolean isWebSwitchOn(Context context) {
        return Boolean.parseBoolean(KeyValueStore.getInstance(context).getValue("FWD_WEB_SWITCH"));
    }

    /**
     * Whether web forwarding waits for Wi-Fi.
     */
    public static boolean isWebWifiSwitchOn(Context context) {
        return Boolean.parseBoolean(KeyValueStore.getInstance(context).getValue("FWD_WEB_WIFI_SWITCH"));
    }

    public static void saveWebSettings(Context context, String user, String password, boolean autoLogin, boolean wifiOnly) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putValue("FWD_WEB_USER_NAME", user);
        store.putValue("FWD_WEB_USER_PASSWD", password);
        store.putValue("FWD_WEB_SWITCH", String.valueOf(autoLogin));
        store.putValue("FWD_WEB_WIFI_SWITCH", String.valueOf(wifiOnly));
    }

    /**
     * Queues the message for the web account and sends it now when the network allows. Blocks on
     * the network, so it must run off the main thread.
     */
    public static void sendWebRequest(Context context, MsgFwdRequest request, String text) {
        String userName = getWebUserName(context);
        if (StringUtils.isBlank(userName)) {
            AppLog.logRemoteIfEnabled(context, "no web account, web forward of " + request.getKey() + " skipped");
            return;
        }
        SendWebRequest swr = new SendWebRequest();
        swr.setDeviceId(App.getDeviceId(context));
        swr.setSmsId(request.getKey());
        swr.setSmsKey(request.getKey());
        swr.setSmsFrom(request.getFrom());
        swr.setSmsRecvTime(request.getRecvTime());
        swr.setBody(text);
        swr.setRealBody(request.getContent());
        swr.setUserName(userName);
        if (isSent(context, swr)) {
            AppLog.logRemoteIfEnabled(context, "mfr " + request.getKey() + " web already fwded");
            return;
        }
        synchronized (lock) {
            List<SendWebRequest> todos = loadTodos(context);
            if (!todos.contains(swr)) {
                todos.add(swr);
                saveTodos(context, todos);
            }
        }
        if (canSendNow(context)) {
            send(context, swr);
        }
    }

    /**
     * Sends the queued requests again, dropping those already sent or older than 48 hours.
     */
    public static void retryTodoWebRequests(Context context, boolean wifi) {
        if (isWebWifiSwitchOn(context) && !wifi) {
            return;
        }
        List<SendWebRequest> pending;
        synchronized (lock) {
            pending = loadTodos(context);
            Iterator<SendWebRequest> it = pending.iterator();
            boolean changed = false;
            while (it.hasNext()) {
                SendWebRequest swr = it.next();
                if (isSent(context, swr) || System.currentTimeMillis() - swr.getSmsRecvTime() > 48L * 3600 * 1000) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                saveTodos(context, pending);
            }
        }
        for (SendWebRequest swr : pending) {
            send(context, swr);
        }
    }

    private static boolean canSendNow(Context context) {
        if (isWebWifiSwitchOn(context)) {
            return NetworkUtils.isWifiConnected(context);
        }
        return NetworkUtils.isNetworkAvailable(context);
    }

    private static void send(Context context, SendWebRequest swr) {
        try {
            String text = client.postText(context, ServerUrls.smsWebServiceUrl(context) + "/fwdweb", gson.toJson(swr));
            IFaceResponse response = gson.fromJson(text, IFaceResponse.class);
            if (response != null && response.isSuccess()) {
                markSent(context, swr);
                StatUtils.recordFwdWebStat(context);
            } else {
                AppLog.logRemoteIfEnabled(context, "web forward of " + swr.getSmsKey() + " refused:" + text);
            }
        } catch (Exception e) {
            AppLog.logException("web forward of " + swr.getSmsKey() + " failed", e);
        }
    }

    private static boolean isSent(Context context, SendWebRequest swr) {
        return "true".equals(KeyValueStore.getInstance(context).getFromMap("FWD_WEB_STATUS_MAP", swr.getKey()));
    }

    private static void markSent(Context context, SendWebRequest swr) {
        KeyValueStore.getInstance(context).putInMap("FWD_WEB_STATUS_MAP", swr.getKey(), "true");
        synchronized (lock) {
            List<SendWebRequest> todos = loadTodos(context);
            if (todos.remove(swr)) {
                saveTodos(context, todos);
            }
        }
    }

    private static List<SendWebRequest> loadTodos(Context context) {
        List<SendWebRequest> list = null;
        try {
            list = JsonUtils.parseSendWebRequests(KeyValueStore.getInstance(context).getValue("FWD_WEB_STATE_LIST"));
        } catch (Exception e) {
            AppLog.logException("unreadable web todo list", e);
        }
        return list == null ? new ArrayList<SendWebRequest>() : list;
    }

    private static void saveTodos(Context context, List<SendWebRequest> todos) {
        KeyValueStore.getInstance(context).putValue("FWD_WEB_STATE_LIST", JsonUtils.toJsonSendWebRequests(todos));
    }
}
