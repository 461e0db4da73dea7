package com.syvotec.woreply.ui.defaultsms;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvotec.woreply.domain.SMS;

import java.util.List;

/**
 * The messages of one thread, oldest first: the text, and under it the time. Sent messages
 * (type 2) stand on the right, received ones on the left. It shows the list it was given, so the
 * screen adds to that list and calls notifyDataSetChanged.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.MessageHolder> {

    private final List<SMS> messages;

    public ConversationAdapter(List<SMS> messages) {
        this.messages = messages;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        SMS sms = messages.get(position);
        int gravity = sms.get_type() == 2 ? Gravity.END : Gravity.START;
        holder.body.setText(sms.get_msg_body());
        holder.body.setGravity(gravity);
        holder.time.setText(sms.get_datetime());
        holder.time.setGravity(gravity);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView body;
        final TextView time;

        MessageHolder(View itemView) {
            super(itemView);
            body = itemView.findViewById(android.R.id.text1);
            time = itemView.findViewById(android.R.id.text2);
        }
    }
}
