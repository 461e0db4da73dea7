package app.intake;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.BroadcastHelper;

/**
 * Turns intake payloads into incoming messages and hands them to the app's message pipeline the
 * way the SMS receiver does: as JSON under the SO_CHANGED_MI broadcast.
 */
public final class MessageMapper {
    private static final Gson gson = new Gson();

    private MessageMapper() {
    }

    /**
     * The receive time is the payload's, so the message key is the same each time the same payload
     * is mapped. Without a messageId the event id stands in for it.
     */
    public static MessageIn toMessageIn(IntakePayload payload) {
        MessageIn m = new MessageIn();
        m.setRecvDate(payload.timestamp);
        m.setMyRecvDate(payload.timestamp);
        m.setFromAddress(payload.address);
        m.setBody(payload.body);
        m.setMessageId(payload.messageId != null ? payload.messageId : payload.eventId);
        m.setSimcardSlotIndex(payload.simSlot);
        m.setType(0);
        m.setUnRead(true);
        return m;
    }

    /**
     * Called only after the caller has claimed the message, so the message carries "claim_held"
     * and the processing thread goes on under that claim instead of seeing it as taken.
     */
    public static void deliverMessage(Context context, MessageIn message) {
        message.getProps().put("claim_held", "true");
        String json = gson.toJson(message);
        AppLog.logRemoteIfEnabled(context, "intake dispatch key:" + message.getKey() + ",from:" + message.getFromAddress());
        BroadcastHelper.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", json);
    }
}
