/*
 * Backs a list of SMS messages, turning each into a row with a contact or address label, a
 * relative time and a shortened body. A tap opens a detail screen with the message as an extra. A
 * long press opens a dialog of options; its only entry leads to a confirmation, then a delete
 * through the SMS helper (or, for tagged messages, a database removal), and finally removal from
 * the list. In selection mode each row shows a checkbox whose state lives in a map keyed by
 * message id, so it survives row recycling and can be set all at once by toggleSelectAll.
 * setActivity must be called before any tap, long press or delete, because those paths use the
 * activity.
 */
package sms.ui;

import dialogs.ActivityDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.TagedMessage;
import com.syvotec.woreply.ui.misc.NewMessageDetailActivity;
import com.syvotec.woreply.ui.misc.SMSListActivity;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SMSListAdapter extends BaseAdapter {
    static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Both fields are static and shared by every adapter. The constructor overwrites inflater each
     * time, but options is built only once, from the first context's strings, so later adapters
     * keep that first text.
     */
    private static LayoutInflater inflater = null;
    private static List options = null;
    Dialog dialog;
    private Context context;
    private SMSListActivity activity;
    private List messages = null;
    private ArrayAdapter adapter;
    private boolean selectionMode = false;

    private ListView listView;

    public SMSListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStates.clear();

        if (options == null) {
            options = new ArrayList();
            options.add(context.getString(R.string.del_ihaventcompleted));
        }
    }

    /**
     * Together with isEnabled, this reports every row as disabled, so the ListView's own item
     * click and selection never fire; taps are handled by listeners on each row's inner layout
     * instead.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Removes the message by equality from the backing list and refreshes the rows; does nothing
     * when no list is set.
     */
    private void removeMessage(ISMS message) {
        if (messages != null) {
            messages.remove(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Only choice index 0 of the confirm dialog acts. Tagged messages are removed from the
     * database; all others are deleted by id through the SMS helper. Either way a toast follows,
     * and the row is dropped from the list.
     */
    private void confirmDelete(final ISMS message) {
        String title = null;
        DialogUtils.showConfirmDialog(activity, title, activity.getString(R.string.sure_delete),
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int index) {
                        if (index == 0) {
                            if (!(message instanceof TagedMessage)) {
                                SmsForwardHelper.deleteSmsById(activity, message.getMessageId());
                                Toast.makeText(activity, R.string.msg_deleted, Toast.LENGTH_LONG).show();
                            } else {
                                SmsForwardHelper.removeDbEntry(activity, message.getMessageId());
                                Toast.makeText(activity, R.string.taggedmsg_deleted, Toast.LENGTH_LONG).show();
                            }
                            removeMessage(message);
                        }
                    }
                });

    }

    /**
     * Builds a fresh dialog, list view and array adapter on every call, replacing the fields.
     * showOptions depends on this running first, since it fills adapter and sets the listener on
     * listView right afterwards.
     */
    private void initDialog() {
        dialog = new ActivityDialog(activity);
        dialog.setContentView(R.layout.listdialog);
        listView = (ListView) dialog.findViewById(R.id.id_list_dialog);

        adapter = new ArrayAdapter(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1);
        listView.setAdapter(adapter);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.choice_operation);

    }


    /**
     * The detail screen receives the message under the smsIn extra. Any failure to start it is
     * swallowed, so the tap then has no visible effect.
     */
    private void openDetail(ISMS message) {
        Intent smsDetailIntent = null;

        smsDetailIntent = new Intent(context,
                NewMessageDetailActivity.class);
        smsDetailIntent.putExtra("smsIn", message);
        try {
            activity.startActivity(smsDetailIntent);
        } catch (Exception e) {
        }
    }

    /**
     * The item listener captures this row's message; picking any item runs onOptionSelected and
     * then dismisses the dialog.
     */
    private void showOptions(final ISMS message) {
        initDialog();
        adapter.clear();
        for (String option : (List<String>) options) {
            adapter.add(option);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                onOptionSelected(message, index);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Returns the position itself, not the message; use getMessage to get the ISMS.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Returns null when no list is set; an out-of-range position still throws from List.get.
     */
    public ISMS getMessage(int position) {
        if (null == this.messages) {
            return null;
        }
        return (ISMS) messages.get(position);
    }

    class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView bodyView;
        RelativeLayout itemLayout;
        CheckBox checkBox;
    }

    /**
     * A recycled convertView brings its ViewHolder in the tag, which avoids repeated findViewById.
     * New rows are inflated with a null parent, so the layout root's own layout params are not
     * applied.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.smslistinfo, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.id_smslistinfo_containername);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.id_smslistinfo_time_massa);
            holder.bodyView = (TextView) convertView
                    .findViewById(R.id.id_smslistinfo_containermsgbody);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.id_smslistinfo_container);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.check_box);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TextView nameView = (TextView) holder.nameView;
        TextView timeView = (TextView) holder.timeView;
        TextView bodyView = (TextView) holder.bodyView;
        View itemLayout = holder.itemLayout;

        final ISMS message = getMessage(position);
        if (message != null) {
            // type 0: received message
            if (message.getType() == 0) {
                String contactName = ContactUtils.findContactName(context,
                        message.getFromAddress());
                if (contactName == null || contactName.trim().length() == 0) {
                    nameView.setText(message.getFromAddress());
                } else {
                    nameView.setText(contactName);
                }
                // The prefix is added after the name or address is chosen; for example, no contact
                // for "12345" shows the namefrom string, a space, then "12345". Types other than 0
                // and 1 leave the label as the reused row last set it.
                nameView.setText(parent
                        .getContext()
                        .getString(R.string.namefrom)
                        + " " + nameView.getText());
            }
            // type 1: sent message
            if (message.getType() == 1) {
                String contactName = ContactUtils.findContactName(context, message.getToAddress());
                if (contactName == null || contactName.trim().length() == 0) {
                    nameView.setText(message.getToAddress());
                } else {
                    nameView.setText(contactName);
                }
                nameView.setText(parent.getContext().getString(R.string.nameto) + " " + nameView.getText());
            }
            // An occur time of 0 clears the time view.
            if (message.getOccurTime() != 0) {
                timeView.setText(TimeUtils.formatTimeAgo(context, message.getOccurTime()));
            } else {
                timeView.setText("");
            }
            String body = message.getBody();
            // Bodies longer than 70 characters are cut to their first 70 plus "...", so a
            // 100-character body shows 73 characters. A null body is passed to setText unchanged.
            if (body != null && body.length() > 70) {
                body = body.substring(0, 70) + "...";
            }
            bodyView.setText(body);
            // Listeners are replaced on every bind, so a recycled row acts on the message it now
            // shows.
            if (itemLayout != null) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDetail(message);
                    }
                });
                itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showOptions(message);
                        return true;
                    }
                });
            }
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The listener is swapped before setChecked. As a result, setChecked writes under
                // the current message's id instead of firing the previous row's listener with a
                // stale id.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean checked) {
                        checkedStates.put(message.getMessageId(), checked);
                    }
                });
                boolean checked = false;
                // A message with no entry in the map shows as unchecked.
                if (checkedStates.get(message.getMessageId()) != null) {
                    checked = (Boolean) checkedStates.get(message.getMessageId());
                }
                holder.checkBox.setChecked(checked);
            } else
                holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Index 0 is the only entry the constructor adds to options; any other index is ignored.
     */
    public void onOptionSelected(ISMS message, int index) {
        if (message == null) return;
        if (index == 0) {
            confirmDelete(message);
        }
    }

    /**
     * Sets every listed message to the opposite of allSelected, then flips the flag: starting from
     * false, one call checks all and the next clears all. Single checkbox changes never update
     * allSelected, so after some manual unchecks the next call may check all rather than clear.
     */
    public void toggleSelectAll() {
        if (messages == null)
            return;
        Iterator<ISMS> items = messages.iterator();
        while (items.hasNext()) {
            ISMS message = items.next();
            checkedStates.put(message.getMessageId(), !allSelected);
        }
        allSelected = !allSelected;
        notifyDataSetChanged();
    }

    public void setActivity(SMSListActivity activity) {
        this.activity = activity;
    }

    private boolean allSelected = false;
    /**
     * Maps message id to Boolean. Entries stay after their message leaves the list or selection
     * mode ends, so a message keeps its checked state when it is shown again.
     */
    private Map checkedStates = new HashMap();

    /**
     * The refresh makes getView show or hide the checkboxes; the stored checked states are left as
     * they are.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
        notifyDataSetChanged();
    }
}
