/*
 * Answers an incoming call through a ReplyTarget held for a Service. Only doSend is overridden, so
 * the quota check, duplicate check and marking in AbstractReplySender still apply.
 */
package app.engine;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;

import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.ReplyContentUtils;

import models.ReplyTarget;

public class CallReplySender extends AbstractReplySender {
    private final Service service;
    private final ReplyTarget callClient;

    public CallReplySender(Service service, ReplyTarget callClient) {
        this.service = service;
        this.callClient = callClient;
    }

    @Override
    protected boolean doSend(Context context, ReplyRule rule, String toAddress, IncomingObject item, boolean retry, String replyContent) {
        try {
            IncomingCall incomingCall = (IncomingCall) item;
            // The replyContent argument is not used; the content is rebuilt from the rule, and a
            // null rule sends an empty string.
            callClient.send(service.getApplicationContext(), rule == null
                    ? "" : ReplyContentUtils.buildReplyContent(context, rule, item));
            AppLog.logRemoteIfEnabled(service.getApplicationContext(), "incoming call " + incomingCall.getFromAddress() + " replied");
            return true;
        } catch (PendingIntent.CanceledException e) {
            AppLog.logException("", e);
            return false;
        }
    }
}
