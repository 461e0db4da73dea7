package app.background;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.NetPushForwarder;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.VolleyPostUtils;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;

/**
 * Hands one message to the server's push relay, which delivers it to the target number's app.
 * When the server takes it, the request is marked sent and leaves the to-do list.
 */
public class ForwardTask extends Thread {
    private static HttpTextClient client = new HttpTextClient();
    private static Gson gson = new Gson();
    private final Context context;
    private final SendNetRequest request;

    public ForwardTask(Context context, SendNetRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            String resp = client.postText(context, ServerUrls.smsWebServiceUrl(context) + "/sendNet", gson.toJson(request));
            if (VolleyPostUtils.isSuccessResponse(resp)) {
                NetPushForwarder.markSent(context, request);
                NetPushForwarder.removeTodoTask(context, request);
                StatUtils.recordFwdByNetStat(context);
                AppLog.logDebug("netpush fwd ok:" + request.getSmsKey() + " to " + request.getTargetNumber());
            } else {
                AppLog.logRemoteIfEnabled(context, "netpush fwd of " + request.getSmsKey() + " refused:" + resp);
            }
        } catch (Exception e) {
            AppLog.logException("netpush fwd of " + request.getSmsKey() + " failed", e);
        }
    }
}
