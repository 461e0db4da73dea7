/*
 * Sends one reply for one matched rule and records it, leaving only the delivery step to
 * subclasses. The base class checks the quota and the per-rule reply flag before doSend runs.
 * After a successful doSend it writes the reply flags, statistics and last-reply time into
 * KeyValueStore. It then stores a ReplyLog row. Both the writes and the log run as RxJava jobs on
 * Schedulers.io(), so they finish after sendReply has returned.
 */
package app.engine;

import io.reactivex.Observable;

import android.content.Context;

import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.ReplyContentUtils;
import com.syvotec.woreply.utils.StatUtils;

import io.reactivex.schedulers.Schedulers;

/**
 * Shared flow for every sender: quota check, duplicate check, content build (an empty one ends it),
 * doSend, then marking the reply as done on an io thread.
 */
public abstract class AbstractReplySender implements ReplySender {

    private static Object lock = new Object();

    /**
     * Runs the gates in order, and each one can end the call early: quota first, then the reply
     * flag, then content. Only a doSend that returns true leads to marking. A failed send leaves
     * the flag unset, so a later call for the same item and rule is not blocked by isRuleReplied.
     */
    @Override
    public void sendReply(Context context, ReplyRule rule, String toAddress, IncomingObject item, boolean retry) {
        // With no active license and a monthly count of 6 or more, a failure is reported against
        // the item and nothing is sent.
        if (isFreeQuotaExceeded(context)) {
            ReplyFailures.reportFailedReply(context, item, context.getString(R.string.replyfailed_caution2));
            return;
        }
        // A rule already marked for this item returns silently, with no failure report.
        if (isRuleReplied(context, item, rule)) {
            return;
        }
        if (retry) {
            AppLog.logRemoteIfEnabled(context, "retrying to incoming object " + item);
        }
        String fromAddr = item.getSourceNumber();
        AppLog.logRemoteIfEnabled(context, "real send reply by rule:" + rule.getName());
        // The built content is passed to doSend, but the senders shown rebuild it there, and
        // saveReplyLog builds it again for the log.
        String replyContent = ReplyContentUtils.buildReplyContent(context, rule, item);
        // An empty reply sends nothing, so it is neither marked, logged nor counted.
        if (StringUtils.isBlank(replyContent)) {
            AppLog.logRemoteIfEnabled(context, "empty reply of rule " + rule.getName() + " not sent");
            return;
        }
        boolean success = doSend(context, rule, toAddress, item, retry, replyContent);
        if (success) {
            // Marking is asynchronous, so the status maps may still read unreplied for a short
            // time after sendReply returns.
            scheduleMarkReplied(context, item, rule);
            AppLog.logRemoteIfEnabled(context, "message from " + fromAddr + " replied to " + toAddress);
        } else {
            AppLog.logRemoteIfEnabled(context, "message reply failed" + item.getSourceNumber());
        }
    }

    /**
     * Returns true when the reply was handed off for delivery. A false return makes sendReply skip
     * marking, statistics and the log.
     */
    protected abstract boolean doSend(Context context, ReplyRule rule, String toAddress, IncomingObject item, boolean retry, String replyContent);

    /**
     * Emits one value on an io thread to run markReplied. Any exception thrown there goes to
     * logMarkError, not to the sender's caller.
     */
    private static void scheduleMarkReplied(final Context context, final IncomingObject item, final ReplyRule rule) {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> markReplied(item, rule, context, aBoolean),
                        e -> logMarkError(e));
    }

    /**
     * The license check comes first, so licensed users never read the counter. For example, a
     * count of 5 allows the reply and a count of 6 refuses it.
     */
    private static boolean isFreeQuotaExceeded(Context context) {
        if (LicenseManager.isLicenseActive(context)) {
            return false;
        }

        long replyCount = StatUtils.getAutoReplyCountThisMonth(context);
        // monthly limit for unlicensed use
        return replyCount >= 6;
    }

    /**
     * Looks up the hashed item-and-rule key in DB_REPLY_STATUS_MAP. Only a stored value that
     * parses as "true" (any case) counts as replied; a missing entry or any other text does not.
     */
    private static boolean isRuleReplied(Context context, IncomingObject item, ReplyRule rule) {
        String ruleIncomingId = StringUtils.hash(ruleKey(item, rule));
        String replied = KeyValueStore.getInstance(context)
                .getFromMap("DB_REPLY_STATUS_MAP", ruleIncomingId);
        return replied != null && Boolean.parseBoolean(replied);
    }

    /**
     * The replied argument is the value emitted by scheduleMarkReplied and is not read. The flag
     * is written under the same hashed key that isRuleReplied reads.
     */
    private static void markReplied(IncomingObject item, ReplyRule rule, Context context, Boolean replied) {
        String ruleIncomingId = StringUtils.hash(ruleKey(item, rule));
        KeyValueStore.getInstance(context)
                .putInMap("DB_REPLY_STATUS_MAP", ruleIncomingId, "true");
        // A second map keyed by the item key alone records that some rule replied to the item.
        // AutoReplyEngine.isObjectReplied reads this map.
        KeyValueStore.getInstance(context)
                .putInMap("DB_REPLY_STATUS_MAP_MI", item.getKey(), "true");
        StatUtils.recordReplyStat(context);
        StatUtils.recordAutoReplyStat(context);
        // Records the wall-clock time of this reply per source number, as a decimal string of
        // milliseconds.
        KeyValueStore.getInstance(context)
                .putInMap("DB_REPLY_LAST_TIME",
                        item.getSourceNumber(), String.valueOf(System.currentTimeMillis()));
        // The log row is queued as its own io job, so a failure while saving it does not undo the
        // flags already written.
        scheduleReplyLog(context, item, rule);
        StubLogger.logInfo("replied a message");
    }

    /**
     * Joins the item key and rule id with one space. For example, key "k1" and rule id 7 give "k1
     * 7", which callers then pass to StringUtils.hash.
     */
    private static String ruleKey(IncomingObject item, ReplyRule rule) {
        return item.getKey() + " " + rule.getId();
    }

    private static void logMarkError(Throwable e) {
        AppLog.logException("", e);
    }

    private static void scheduleReplyLog(final Context context, final IncomingObject item, final ReplyRule rule) {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> saveReplyLog(rule, item, context, aBoolean),
                        e -> logReplyError(e));
    }

    /**
     * Builds the ReplyLog row, inserts it, and broadcasts that the logs changed.
     */
    private static void saveReplyLog(ReplyRule rule, IncomingObject item, Context context, Boolean sent) {
        ReplyLog replyLog = new ReplyLog();
        replyLog.setRuleName(rule.getName());
        replyLog.setReplyTo(item.getSourceNumber());
        // When a contact name is found, it is appended in parentheses after the number, so a
        // number N with contact name A is logged as "N(A)".
        String name = ContactUtils.findContactName(context, item.getSourceNumber());
        if (StringUtils.isNotEmpty(name)) {
            replyLog.setReplyTo(replyLog.getReplyTo() + "(" + name + ")");
        }

        // The content is rebuilt here rather than taken from sendReply, so the log holds whatever
        // buildReplyContent returns at save time.
        replyLog.setReplyContent(ReplyContentUtils.buildReplyContent(context, rule, item));
        replyLog.setMessageType(ReplyFailures.describeMessageType(context, item));
        if (item instanceof MessageIn) {
            replyLog.setMessageContent(((MessageIn) item).getBody());
        }
        // The current time is only a fallback. A positive occur time on the item replaces it, so
        // the log is dated by when the message or call arrived.
        replyLog.setDatetime(System.currentTimeMillis());
        if (item.getOccurTime() > 0) {
            replyLog.setDatetime(item.getOccurTime());
        }
        ReplyLogDao.getInstance(context).insert(context, replyLog);
        BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.replylogschanged");
    }

    private static void logReplyError(Throwable e) {
        AppLog.logException("", e);
    }
}
