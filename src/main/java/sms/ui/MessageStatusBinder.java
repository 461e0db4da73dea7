/*
 * Fills the status lines of one message row from the received message's state map. The constructor
 * captures the row's views and the message, and builds a click listener that opens a help page
 * through a view intent. bindStates then reads the forwarding targets, the auto-reply flag and the
 * chat-forward targets from the map, and shows or hides the matching views. A single forwarding
 * target also gets a success prefix when the key-value store holds "true" for that message and
 * target.
 */
package sms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.sms.list.MessageItemView;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.db.KeyValueStore;

import java.util.Map;

public class MessageStatusBinder {
    /**
     * Static fields are overwritten by each construction. The help listener refers to the binder
     * that built it.
     */
    private static long densityScale;
    /**
     * Goes through the static openHelpFrom bridge and passes the clicked view's context, so the
     * page opens from the view's current context rather than the one stored here.
     */
    private View.OnClickListener helpLinkListener;
    private final Context context;
    private final TextView forwardText;
    private final TextView forwardWxText;
    private final TextView senderText;
    private final ImageView iconView;
    private final TextView toText;
    private final TextView fromText;
    private final RelativeLayout containerLayout;
    private final TextView autoReplyText;
    private final TextView timeText;
    private final TextView bodyText;

    /**
     * senderText and fromText are both taken from the same label view, so writing through either
     * changes one widget.
     */
    public MessageStatusBinder(Context context, MessageItemView messageItemView, MessageIn message) {
        this.message = message;
        this.context = context;
        forwardText = messageItemView.fwd;
        forwardWxText = messageItemView.fwdWx;
        senderText = messageItemView.label;
        autoReplyText = messageItemView.iconStatus;
        timeText = messageItemView.date;
        bodyText = messageItemView.body;
        toText = messageItemView.sendLabel;
        fromText = messageItemView.label;
        iconView = messageItemView.icon;
        this.messageItemView = messageItemView;
        containerLayout = (RelativeLayout) messageItemView.getMainItem().findViewById(R.id.id_msginfo_container);
        densityScale = AppStateUtils.getApkLastModified(context);
        helpLinkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpFrom(MessageStatusBinder.this, v.getContext());
            }
        };
    }

    static void openHelpFrom(MessageStatusBinder messageStatusBinder, Context context) {
        messageStatusBinder.openHelp(context);
    }

    /**
     * Starts from the default help address and switches to the English setup page when the channel
     * check passes. Any failure to start the activity, such as no app handling the URI, is caught
     * and shown as a network-error toast instead of propagating.
     */
    private void openHelp(Context context) {
        Uri uri = Uri.parse("http://www.helpsite.example?t=help");
        if (AppStateUtils.isProEnPrefixChannel(context)) {
            uri = Uri.parse("https://www.helpsite.example/en/?t=help_setup");
        }

        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(it);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.net_err, Toast.LENGTH_LONG).show();
        }

    }

    private MessageIn message;
    private MessageItemView messageItemView;

    /**
     * Looks in the WSS_SUCC map under the message key, a comma and the target text; for example,
     * key "42" and target "mail" give "42,mail". A missing entry yields false, and a stored value
     * counts only if it reads "true" in any letter case.
     */
    public boolean isSuccessSent(String taskNameList) {
        String s = KeyValueStore.getInstance(context).getFromMap("WSS_SUCC", message.getKey() + "," + taskNameList);
        if (s != null && Boolean.parseBoolean(s)) return true;
        return false;
    }

    /**
     * Returns early for a null or empty map without touching any view, so a reused row keeps
     * whatever visibility and text it was last given.
     */
    public void bindStates() {
        Map<String, Object> states = message.getStates();
        if (states == null || states.size() == 0) return;

        String fwd = (String) states.get("fwd");
        String fwdWx = (String) states.get("fwdWx");
        String favoriteTagName = message.getMessageId();
        boolean favorited = Boolean.parseBoolean((String) states.get("fav"));

        boolean forwardedWeb = false;

        // Unboxing throws when the key is missing (null) or holds a non-Boolean value, and the
        // empty catch keeps the false default.
        try {
            forwardedWeb = (Boolean) states.get("fwdToWeb");
        } catch (Exception ex) {
        }

        // Null, empty or whitespace-only targets hide the forward line.
        if (fwd != null && fwd.trim().length() > 0) {
            forwardText.setVisibility(View.VISIBLE);

            // Fills the resource format with the raw target text, then parses it as HTML and
            // flattens it to plain text, so tags are dropped and entities are resolved before
            // display.
            String s = String.format(this.context.getString(R.string.compact_fwded_list), fwd);
            String htmlForward = Html.fromHtml(s).toString();
            // The store is keyed by the whole target text: "a" triggers a lookup of key plus ",a",
            // while "a,b" skips the lookup entirely.
            if (-1 == fwd.indexOf(",")) {  // success marker only for a single target
                if (isSuccessSent(fwd)) {
                    htmlForward = this.context.getString(R.string.wss_succ) + htmlForward;
                }
            }

            forwardText.setText(htmlForward);
        } else forwardText.setVisibility(View.GONE);

        boolean autoReplied = false;

        try {
            autoReplied = (Boolean) states.get("isAutoReplied");
        } catch (Exception ex) {
        }

        // The auto-reply line is updated on every call that gets past the empty-map check,
        // independently of the two forward lines.
        if (autoReplied) autoReplyText.setVisibility(View.VISIBLE);
        else autoReplyText.setVisibility(View.GONE);

        // Chat forwarding follows the same blank check and HTML flattening as the forward line,
        // but never gets a success prefix.
        if (fwdWx != null && fwdWx.trim().length() > 0) {
            forwardWxText.setVisibility(View.VISIBLE);

            String s = String.format(this.context.getString(R.string.compact_list_wx), fwdWx);
            String htmlForwardWx = Html.fromHtml(s).toString();
            forwardWxText.setText(htmlForwardWx);
        } else forwardWxText.setVisibility(View.GONE);

    }
}
