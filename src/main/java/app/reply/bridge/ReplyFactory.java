/*
 * Static helpers that create reply channels and log-collect clients for a given type string. Both
 * return null when the context is null.
 */
package app.reply.bridge;

import android.content.Context;

import logcollect.LogCollectListener;

public class ReplyFactory {

    /**
     * Delegates to ReplyTargetFactory.create.
     */
    public static ReplyChannel createSender(Context context, String channelType) {
        if (context == null) {
            return null;
        }

        return ReplyTargetFactory.create(context, channelType);
    }

    /**
     * Delegates to LogCollectFactory.create with the given type.
     */
    public static LogCollectListener createSimSender(Context context, String senderType) {
        if (context == null) {
            return null;
        }
        LogCollectListener client = logcollect.LogCollectFactory.create(
                context, senderType);
        return client;
    }

    public static String emptyValue() {
        return null;
    }
}
