package tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.TelegramForwarder;
import com.syvotec.woreply.utils.VolleyPostUtils;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;

/**
 * Hands one message to the server's Telegram bot relay. When the server takes it, the task is
 * marked sent and leaves the to-do list; otherwise it stays there for the next retry.
 */
public class TelegramSendTask extends Thread {
    private static HttpTextClient client = new HttpTextClient();
    private static Gson gson = new Gson();
    private final Context context;
    private final WzBotTasks task;

    public TelegramSendTask(Context context, WzBotTasks task) {
        this.context = context;
        this.task = task;
    }

    /**
     * Posts the task to the relay; true when the server took it. Blocks on the network.
     */
    static boolean post(Context context, WzBotTasks task) throws Exception {
        String resp = client.postText(context, ServerUrls.smsWebServiceUrl(context) + "/sendTelebot", gson.toJson(task));
        if (!VolleyPostUtils.isSuccessResponse(resp)) {
            AppLog.logRemoteIfEnabled(context, "telebot fwd of " + task.getKey() + " refused:" + resp);
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        try {
            if (post(context, task)) {
                TelegramForwarder.markSent(context, task);
                TelegramForwarder.removeTodoReq(context, task);
                StatUtils.recordFwdWzBotStat(context);
                AppLog.logDebug("telebot fwd ok:" + task.getKey() + " to " + task.getTargetUsernames());
            }
        } catch (Exception e) {
            AppLog.logException("telebot fwd of " + task.getKey() + " failed", e);
        }
    }
}
