package app.background;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.VolleyPostUtils;
import com.syvotec.woreply.utils.WxForwarder;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

/**
 * Hands one message to the server's WeChat relay. When the server takes it, the request is marked
 * sent and leaves the to-do list; otherwise it stays there for the next retry.
 */
public class WxSendTask extends Thread {
    private static HttpTextClient client = new HttpTextClient();
    private static Gson gson = new Gson();
    private final Context context;
    private final SendWxRequest request;

    public WxSendTask(Context context, SendWxRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            String resp = client.postText(context, ServerUrls.smsWebServiceUrl(context) + "/sendWx", gson.toJson(request));
            if (VolleyPostUtils.isSuccessResponse(resp)) {
                WxForwarder.markSent(context, request);
                WxForwarder.removeTodo(context, request);
                StatUtils.recordFwdWxStat(context);
                AppLog.logDebug("wx fwd ok:" + request.getSmsKey() + " to " + request.getWxNumber());
            } else {
                AppLog.logRemoteIfEnabled(context, "wx fwd of " + request.getSmsKey() + " refused:" + resp);
            }
        } catch (Exception e) {
            AppLog.logException("wx fwd of " + request.getSmsKey() + " failed", e);
        }
    }
}
