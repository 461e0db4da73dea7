/*
 * Records failed automatic replies as reply-log entries. reportFailedReply hands the work to an io
 * scheduler, where saveFailedReplyLog builds a failed ReplyLog from the incoming call or message,
 * stores it through ReplyLogDao and then broadcasts that the logs changed; any error thrown there
 * goes to logError.
 */
package app.engine;

import io.reactivex.Observable;

import android.content.Context;

import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.BroadcastHelper;

import io.reactivex.schedulers.Schedulers;

public class ReplyFailures {

    /**
     * Returns at once, so the entry may not be stored yet when the caller continues.
     */
    public static void reportFailedReply(Context context, IncomingObject incomingObject, String failedMessage) {
        // store the failed reply log off the calling thread
        Observable.just(Boolean.TRUE).subscribeOn(Schedulers.io())
                .subscribe(b -> saveFailedReplyLog(failedMessage, incomingObject, context, b), ReplyFailures::logError);

    }

    /**
     * IncomingCall is tested before MessageIn; null or any other subtype yields the fixed "UNKNOWN
     * TYPE" label rather than a localized string.
     */
    public static String describeMessageType(Context context, IncomingObject io) {
        if (io != null) {
            if (io instanceof IncomingCall) {
                return context.getString(R.string.text_replymessage_type_call);
            }
            if (io instanceof MessageIn) {
                return context.getString(R.string.text_replymessage_type_message);
            }
        }
        return "UNKNOWN TYPE";
    }

    private static void saveFailedReplyLog(String failedMessage, IncomingObject incomingObject, Context context, Boolean b) {
        ReplyLog log = new ReplyLog();
        log.setFailed(true);
        log.setFailedMessage(failedMessage);
        // now lets try to get the sender number from the message
        log.setReplyTo(incomingObject.getSourceNumber());
        // The contact name, when found, is appended to the number, giving for example
        // "12345(Name)".
        String senderName = ContactUtils.findContactName(context, incomingObject.getSourceNumber());
        if (StringUtils.isNotEmpty(senderName)) {
            log.setReplyTo(log.getReplyTo() + "(" + senderName+ ")");
        }
        log.setMessageType(describeMessageType(context, incomingObject));
        // Only messages have a body to keep; calls leave the content unset.
        if (incomingObject instanceof MessageIn) {
            log.setMessageContent(((MessageIn)incomingObject).getBody());
        }
        // The time stamp is taken when the background work runs, not when the failure was
        // reported.
        log.setDatetime(System.currentTimeMillis());
        ReplyLogDao.getInstance(context).insert(context, log);
        // Sent only after the insert, so listeners that reload the logs see the new entry.
        BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.replylogschanged");
    }

    private static void logError(Throwable throwable) {
        String message = "";
        AppLog.logException(message, throwable);
    }
}
