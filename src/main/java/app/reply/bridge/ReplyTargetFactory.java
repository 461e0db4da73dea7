package app.reply.bridge;

import android.content.Context;

import com.syvotec.woreply.utils.AppLog;

import app.engine.ReplySender;
import app.engine.SimSmsReplySender;

/**
 * Makes the reply channel named by a type. Only the SIM channel ("sim" or "sms") can be made from
 * a context alone; the notification channels need the listening service and the notification's
 * reply action (SmsReplySender, CallReplySender), so any other type gives null.
 */
public final class ReplyTargetFactory {

    private ReplyTargetFactory() {
    }

    public static ReplySender create(Context context, String channelType) {
        if ("sim".equalsIgnoreCase(channelType) || "sms".equalsIgnoreCase(channelType)) {
            return new SimSmsReplySender();
        }
        AppLog.logDebug("no reply channel of type " + channelType);
        return null;
    }
}
