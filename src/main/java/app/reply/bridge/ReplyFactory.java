package app.reply.bridge;

import android.content.Context;

import app.engine.ReplySender;

public class ReplyFactory {

    /**
     * Both factories return null for a null context, so callers must check the result before using
     * it.
     */
    public static ReplySender createSender(Context context, String channelType) {
        if (context == null) {
            return null;
        }

        return ReplyTargetFactory.create(context, channelType);
    }

    public static ReplySender createSimSender(Context context, String senderType) {
        if (context == null) {
            return null;
        }
        ReplySender client = ReplyTargetFactory.create(
                context, senderType);
        return client;
    }

    public static String emptyValue() {
        return null;
    }
}
