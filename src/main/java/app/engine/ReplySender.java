/*
 * One contract for every way of sending a reply to an incoming item.
 */
package app.engine;

import android.content.Context;

import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.ReplyRule;

public interface ReplySender {
    void sendReply(Context context, ReplyRule rule, String toAddress, IncomingObject item, boolean retry);
}
