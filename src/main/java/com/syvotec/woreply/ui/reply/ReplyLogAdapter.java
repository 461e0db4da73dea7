/*
 * Shows ReplyLog entries in a RecyclerView, one inflated row per entry. setReplyLogs copies the
 * given list and asks the view to redraw. onBindViewHolder then fills each row through
 * bindReplyLog, which formats string resources, renders them as HTML and switches between a failed
 * layout and a successful one. When long clicks are enabled, each new row gets a listener that
 * copies the entry's reply-to value to the clipboard and shows a toast.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.utils.ClipboardUtils;
import com.syvotec.woreply.utils.ReplyLogUtils;
import com.syvotec.woreply.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyLogAdapter extends RecyclerView.Adapter {
    /**
     * Null until setReplyLogs first runs; getItemCount reports 0 then, so no row is bound against
     * a null list.
     */
    private List replyLogs;
    private Context context;
    /**
     * Read only in onCreateViewHolder, so it decides each row's long-click listener when the row
     * is created.
     */
    private final boolean longClickEnabled;

    public ReplyLogAdapter(Context context) {
        this(context, false);
    }

    public ReplyLogAdapter(Context context, boolean longClickEnabled) {
        this.context = context;
        this.longClickEnabled = longClickEnabled;
    }

    @Override
    public ReplyLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reply_log, parent, false);
        final ReplyLogViewHolder viewHolder = new ReplyLogViewHolder(view);
        if (longClickEnabled) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is read at click time because the holder may have been rebound
                    // to another entry. NO_POSITION, or an index past the list's end (for example
                    // after setReplyLogs with a shorter list), returns false, so the long press is
                    // not consumed.
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || replyLogs == null || position >= replyLogs.size()) {
                        return false;
                    }
                    copyReplyToClipboard((ReplyLog) replyLogs.get(position));
                    return true;
                }
            });
        }
        return viewHolder;
    }

    /**
     * Copies the entries into a new ArrayList, so later changes to the caller's list do not reach
     * the adapter; a null argument makes addAll throw NullPointerException.
     */
    public void setReplyLogs(List replyLogs) {
        this.replyLogs = new ArrayList();
        this.replyLogs.addAll(replyLogs);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return replyLogs != null ? replyLogs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder.
        bindReplyLog((ReplyLogViewHolder) holder, position);
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter; the row's views are
     * found once here and reused on every rebind.
     */
    class ReplyLogViewHolder extends RecyclerView.ViewHolder {
        protected TextView messageTypeText;
        protected TextView failedText;
        protected TextView ruleNameText;
        protected TextView replyToText;
        protected TextView replyContentText;
        protected TextView datetimeText;
        protected TextView messageContentText;

        public ReplyLogViewHolder(View itemView) {
            super(itemView);
            this.messageTypeText = (TextView) itemView.findViewById(R.id.logR5);
            this.failedText = (TextView) itemView.findViewById(R.id.logR4);
            this.ruleNameText = (TextView) itemView.findViewById(R.id.logR6);
            this.replyToText = (TextView) itemView.findViewById(R.id.logR7);
            this.replyContentText = (TextView) itemView.findViewById(2131298120);
            this.datetimeText = (TextView) itemView.findViewById(R.id.logR2);
            this.messageContentText = (TextView) itemView.findViewById(R.id.logR3);
        }
    }

    /**
     * Expects replyLogs to be set and position to lie inside it; onBindViewHolder meets this,
     * since the RecyclerView binds only positions below getItemCount.
     */
    public void bindReplyLog(ReplyLogViewHolder holder, int position) {
        ReplyLog currentLog = (ReplyLog) this.replyLogs.get(position);

        holder.replyToText.setText(Html.fromHtml(String.format(context.getString(R.string.format_label_replied_to), currentLog.getReplyTo())));
        holder.datetimeText.setText(Html.fromHtml(String.format(context.getString(R.string.format_label_datetime_of), TimeUtils.formatDateTimeWithContext(context, currentLog.getDatetime()))));
        holder.messageTypeText.setText(Html.fromHtml(String.format(context.getString(R.string.format_label_message_type_of), currentLog.getMessageType())));
        if (StringUtils.isNotEmpty(currentLog.getMessageContent())) {
            // Only the message content passes through Html.escapeHtml, so characters such as < in
            // it show as text instead of being read as markup.
            holder.messageContentText.setText(Html.fromHtml(String.format(context.getString(R.string.format_label_message_content), Html.escapeHtml(currentLog.getMessageContent()))));
            holder.messageContentText.setVisibility(View.VISIBLE);
        } else {
            holder.messageContentText.setVisibility(View.GONE);
        }
        // Each branch sets the visibility of all three views both ways because rows are recycled:
        // a row last bound to a failed entry would otherwise keep its reply and rule name hidden.
        if (currentLog.isFailed()) {
            holder.replyContentText.setVisibility(View.GONE);
            holder.ruleNameText.setVisibility(View.GONE);
            holder.failedText.setText(Html.fromHtml(String.format(context.getString(R.string.format_label_failed_message_content), currentLog.getFailedMessage())));
            holder.failedText.setVisibility(View.VISIBLE);
        } else {
            holder.failedText.setVisibility(View.GONE);
            holder.ruleNameText.setVisibility(View.VISIBLE);
            holder.replyContentText.setVisibility(View.VISIBLE);
            holder.replyContentText.setText(Html.fromHtml(String.format(context.getString(R.string.format_label_reply_content), currentLog.getReplyContent())));
            holder.ruleNameText.setText(Html.fromHtml(String.format(context.getString(R.string.label_rule_name), currentLog.getRuleName())));
        }
    }

    private void copyReplyToClipboard(ReplyLog replyLog) {
        // If the value returned by stripAnnotation is empty, nothing is copied and no toast is
        // shown.
        String replyTo = ReplyLogUtils.stripAnnotation(replyLog.getReplyTo());
        if (StringUtils.isEmpty(replyTo)) {
            return;
        }
        ClipboardUtils.copyToClipboard(context, replyTo);
        Toast.makeText(context, context.getString(R.string.toast_copy_reply_to_clipboard_success) + ":" + replyTo, Toast.LENGTH_SHORT).show();
    }
}
