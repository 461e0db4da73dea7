package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.ui.defaultsms.ConversationActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the paged SMS lists, newest first: the sender (with the contact name when one is found)
 * and time, then the text. Tapping a row opens its conversation.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private final Fragment fragment;
    private final List<SMS> messages = new ArrayList<>();

    public MessageAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * append adds a following page after the shown rows, skipping rows already shown; otherwise
     * the list is replaced by this first page. A null list changes nothing.
     */
    public void setMessages(List<SMS> page, boolean append) {
        if (!append) {
            messages.clear();
        }
        if (page != null) {
            Set<Long> shown = new HashSet<>();
            for (SMS sms : messages) {
                shown.add(sms.get_id());
            }
            for (SMS sms : page) {
                if (shown.add(sms.get_id())) {
                    messages.add(sms);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The oldest shown message, where the next page starts; null when nothing is shown.
     */
    public SMS getLastItem() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final SMS sms = messages.get(position);
        String sender = sms.get_address();
        String name = ContactUtils.getContactName(fragment.getContext(), sender);
        if (StringUtils.isNotEmpty(name) && !name.equals(sender)) {
            sender = name + " (" + sender + ")";
        }
        holder.title.setText(sender + "  " + sms.get_datetime());
        holder.body.setText(sms.get_msg_body());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ConversationActivity.class);
                intent.putExtra(v.getContext().getString(R.string.intent_conversation_id), sms.get_threadID());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView body;

        MessageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            body = itemView.findViewById(android.R.id.text2);
        }
    }
}
