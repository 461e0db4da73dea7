/*
 * Answers an incoming SMS through a ReplyTarget held for a Service, reusing the shared checks and
 * marking from AbstractReplySender.
 */
package app.engine;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;

import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.ReplyContentUtils;

import models.ReplyTarget;

public class SmsReplySender extends AbstractReplySender {
    private final Service service;
    private final ReplyTarget smsClient;

    public SmsReplySender(Service service, ReplyTarget smsClient) {
        this.service = service;
        this.smsClient = smsClient;
    }

    @Override
    protected boolean doSend(Context context, ReplyRule rule, String toAddress, IncomingObject item, boolean retry, String replyContent) {
        // The item is cast to MessageIn, and the content is rebuilt instead of using replyContent.
        // Only CanceledException maps to false.
        try {
            MessageIn messageIn = (MessageIn) item;
            smsClient.send(service.getApplicationContext(), ReplyContentUtils.buildReplyContent(context, rule, item));
            AppLog.logRemoteIfEnabled(service.getApplicationContext(), "message " + messageIn.getBody() + " replied");
            return true;
        } catch (PendingIntent.CanceledException e) {
            AppLog.logException("", e);
            return false;
        }
    }
}
