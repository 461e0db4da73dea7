/*
 * Lists the stored reply rules as cards and turns taps on them into actions. The constructor loads
 * every rule from the store, and getView fills each card and wires its clicks. A tap opens the
 * rule editor. A long press or the manage button opens a menu whose labels come from defaultItems
 * and run through handleAction. Delete and enable/disable go through showConfirmDialog and then
 * onConfirmed, which changes the in-memory list, the store and the timers together. reload
 * re-reads the store after outside edits.
 */
package com.syvotec.woreply.ui.reply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.ReplyRuleTimerStatusManager;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.DelayReplyScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import dialogs.ActivityDialog;

public class ReplyRuleAdapter extends BaseAdapter {

    /**
     * Static, so one formatter is shared by every instance.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static and reassigned by each constructor, so every adapter inflates with the inflater of
     * the most recently built one.
     */
    private static LayoutInflater inflater = null;
    /**
     * One store object serves every adapter; all reads and writes of rules go through it.
     */
    private static ReplyRuleStore replyRuleDao = new ReplyRuleStore();
    /**
     * listView, dialog and adapter are rebuilt by initDialog each time the action menu opens.
     */
    ListView listView;
    Dialog dialog;
    ArrayAdapter adapter;

    /**
     * Rules in display order; getView, getRule and removeRule index or change this list directly.
     */
    private List rules = null;
    private Activity activity;
    /**
     * Menu labels in the order handleAction expects: index 0 toggle, 1 delete, 2 modify, 3 test, 4
     * detail, 5 replied data.
     */
    private ArrayList defaultItems;

    /**
     * The activity is needed for strings, the inflater, dialogs and starting other screens.
     */
    public ReplyRuleAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Adding the labels in this exact order ties each menu row to its case in handleAction.
        if (defaultItems == null) {
            defaultItems = new ArrayList();
            defaultItems.add(activity.getString(R.string.toggle_selected_item));
            defaultItems.add(activity.getString(R.string.del_selected_item));
            defaultItems.add(activity.getString(R.string.modify_selected_item));
            defaultItems.add(activity.getString(R.string.test_reply_rule));
            defaultItems.add(activity.getString(R.string.show_rule_detail));
            defaultItems.add(activity.getString(R.string.view_replied_data));
        }

        // May give null; getCount treats null as zero rows.
        rules = replyRuleDao.getAll(activity);

        AppLog.logDebug("got rules " + (rules == null ? 0 : rules.size()));
    }

    /**
     * Builds a fresh cancelable list dialog whose rows come from an ArrayAdapter backed by
     * android.R.id.text1.
     */
    private void initDialog() {
        dialog = new ActivityDialog(activity);
        dialog.setContentView(R.layout.dialog_list_view);

        listView = (ListView) dialog.findViewById(R.id.lvShow);
        adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1,
                android.R.id.text1);
        listView.setAdapter(adapter);

        dialog.setCancelable(true);
        dialog.setTitle(R.string.pls_choose_an_item);
    }

    /**
     * code is the position tapped in the dialog list filled from defaultItems, so each case runs
     * the action its label names: toggle, delete, modify, test, detail, replied data. A null rule
     * does nothing.
     */
    private void handleAction(final ReplyRule rule, int code) {
        if (rule == null) return;

        switch (code) {
            case 0:
                showConfirmDialog(2, rule);
                break;
            case 1:
                showConfirmDialog(1, rule);
                break;
            case 2:
                editRule(rule);
                break;
            case 3:
                // Rules of type 2 get an error dialog whose confirm does nothing, and the test
                // screen is not opened for them.
                if (rule.getType() == 2) {
                    DialogUtils.showConfirmDialog(activity, R.string.pls_confirm, R.string.fatare_err,
                            new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm(int confirmCode) {
                                }
                            });
                    return;
                }
                Intent intent = new Intent(activity, EditTestReplyRuleActivity.class);
                activity.startActivity(intent);
                break;
            case 4:
                // The detail text is built as HTML and flattened to plain text for the message
                // dialog.
                DialogUtils.showMessageDialog(activity, rule.getDescription(),
                        Html.fromHtml(rule.getOtherInfo(activity.getBaseContext(), rule.getType())).toString(),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                            }
                        });
                break;
            case 5:
                activity.startActivity(new Intent(activity, ReplyLogsActivity.class));
                break;
        }
    }

    private void confirmDelete(final ReplyRule rule) {

        DialogUtils.showConfirmDialog(activity, R.string.pls_confirm, R.string.confirm_to_del_selected_rule,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int confirmCode) {
                        // Only code 0 from the confirm dialog acts; any other code leaves the rule
                        // as it is.
                        switch (confirmCode) {
                            case 0:
                                try {
                                    ReplyRuleTimerStatusManager.getInstance().cancelAllTimerTask(rule);
                                    DelayReplyScheduler.rescheduleForRule(activity, rule);

                                    Toast.makeText(activity, R.string.deleted_rule, Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    AppLog.logException("", ex);
                                }
                                break;
                        }
                    }
                });

    }

    /**
     * Each call rebuilds the dialog, so no listener or row from an earlier menu survives.
     */
    private void showChooseItems(final ReplyRule rule) {
        initDialog();
        adapter.clear();

        // With a null rule the menu opens empty, since handleAction would ignore every row anyway.
        if (rule != null) {
            for (Object defaultItem : defaultItems) {
                adapter.add(defaultItem);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The tapped row index is the action code, which relies on defaultItems keeping
                // its order.
                handleAction(rule, position);
                dialog.dismiss();
            }
        });

        // If the dialog cannot be shown, a toast appears instead of the exception propagating.
        try {
            dialog.show();
        } catch (Exception ex) {
            Toast.makeText(activity, R.string.exception_occured, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The row leaves the screen before the store delete runs, and the broadcast then tells other
     * listeners that the rule set changed.
     */
    public void removeRule(ReplyRule rule) {
        rules.remove(rule);

        notifyDataSetChanged();
        replyRuleDao.delete(activity, rule);

        BroadcastHelper.sendBroadcast(activity, "com.brirodor.wozhuan3.replyruleschanged");
    }

    /**
     * Flips the flag in memory, refreshes the list, then saves the rule.
     */
    public void toggleEnable(ReplyRule rule) {
        rule.setEnable(!rule.isEnable());

        // Only a rule that was just switched off has its delayed replies rescheduled and its timer
        // tasks cancelled; switching one on starts nothing here.
        if (!rule.isEnable()) {
            DelayReplyScheduler.rescheduleForRule(activity, rule);
            ReplyRuleTimerStatusManager.getInstance().cancelAllTimerTask(rule);
        }

        notifyDataSetChanged();
        replyRuleDao.update(activity, rule);
    }

    // cmdCode: 1 = delete, 2 = toggle enable, 3 = edit
    protected void onConfirmed(int cmdCode, ReplyRule rule) {
        // Runs only after OK in showConfirmDialog. Case 2 reads isEnable after the toggle, so the
        // toast reports the new state.
        switch (cmdCode) {
            case 3:
                editRule(rule);
                Toast.makeText(activity, R.string.enable_reply_rule, Toast.LENGTH_LONG).show();
                break;
            case 2:
                toggleEnable(rule);
                Toast.makeText(activity, rule.isEnable() ? R.string.enable_reply_rule : R.string.disable_reply_rule, Toast.LENGTH_LONG).show();
                break;
            case 1:
                removeRule(rule);
                Toast.makeText(activity, R.string.deleted_an_rule, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * EditReplyRuleActivity gets the rule id and type as extras.
     */
    public void editRule(ReplyRule rule) {
        int ruleType = rule.getType();

        Intent intent = new Intent(activity, EditReplyRuleActivity.class);
        intent.putExtra("ruleId", rule.getId());
        intent.putExtra("ruleType", ruleType);

        activity.startActivity(intent);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing before rules load.
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; getRule gives the rule at a position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given, inflating a new one only for a null
        // convertView.
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.contact_rules_list, null);
        }

        ReplyRuleDetailView replyRuleDetailView = (ReplyRuleDetailView) vi.findViewById(R.id.detail_view);

        TextView tvRuleDesc = replyRuleDetailView.getTvRuleDesc();
        TextView tvRuleImageText = replyRuleDetailView.getTvRuleImageText();
        TextView tvReplyContent = replyRuleDetailView.getTvRuleReplyContent();
        TextView tvOtherInfo = replyRuleDetailView.getTvRuleOtherInfo();
        View btnManage = replyRuleDetailView.getBtnManage();
        View btnDel = replyRuleDetailView.getBtnDel();


        // Assumes the list is non-null here, which holds whenever getCount returned a positive
        // count.
        final ReplyRule rule = (ReplyRule) rules.get(position);

        if (rule != null && tvReplyContent != null) {
            tvRuleImageText.setText(rule.getRuleTypeString(activity.getBaseContext()));
            tvRuleDesc.setText(rule.getDescription());

            String replyContent = rule.getReplyContent();
            // Long content is cut: 25 characters show as the first 19 plus "...", while exactly 20
            // characters show in full.
            tvReplyContent.setText(replyContent.length() > 20 ? rule.getReplyContent().substring(0, 19) + "..." : replyContent);

            tvOtherInfo.setText(Html.fromHtml(rule.getOtherInfo(activity.getBaseContext(), rule.getType())));

            // Listeners are set again on every bind, so a recycled row always acts on the rule now
            // at its position.
            replyRuleDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        editRule(rule);
                    } catch (Exception ex) {
                        AppLog.logException("", ex);
                    }
                }
            });
            replyRuleDetailView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    showChooseItems(rule);

                    StubLogger.logInfo("smsout long click");

                    return true;
                }

            });
        }

        // A disabled rule gets the disabled label and icon, replacing the type text set above.
        if (rule != null && !rule.isEnable()) {
            tvRuleImageText.setText(activity.getString(R.string.disable));
            replyRuleDetailView.setIvTitleImageResId(R.drawable.reply_rule_disable);
        } else {
            replyRuleDetailView.setIvTitleImageResId(R.drawable.rule_count);
        }

        // rules of type 4 hide the from/to row
        View llRuleMetaFromTo = replyRuleDetailView.getLlRuleMetaFromTo();
        llRuleMetaFromTo.setVisibility(rule.getType() == 4 ? View.GONE : View.VISIBLE);

        // The manage button opens the same action menu as a long press.
        btnManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseItems(rule);
            }
        });

        // The delete button skips the menu and goes straight to the delete confirmation, cmdCode
        // 1.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(1, rule);
            }
        });

        return vi;
    }

    /**
     * Returns null while no rules are loaded; a position out of range still throws from the list.
     */
    public ReplyRule getRule(int position) {
        if (rules == null) return null;
        return (ReplyRule) rules.get(position);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * cmdCode 1 asks about deleting and 2 about toggling, with the message matching the rule's
     * current state; other codes leave the message empty. The dialog cannot be cancelled with
     * back, so the user must choose OK or cancel, and only OK reaches onConfirmed.
     */
    public void showConfirmDialog(final int cmdCode, final ReplyRule rule) {

        AlertDialog dlg = new AlertDialog.Builder(activity).create();

        dlg.setCancelable(false);

        switch (cmdCode) {
            case 1: {
                dlg.setMessage(activity.getString(R.string.confirm_to_delete_rule) + "--" + rule.getDescription());
                break;
            }
            case 2: {
                dlg.setMessage(activity.getString(rule.isEnable() ? R.string.wo_confirm_disable_rule : R.string.confirm_to_enable_rule) + "--" + rule.getDescription());
                break;
            }
        }

        dlg.setTitle(R.string.need_confirmed);

        dlg.setButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("WoReply2", "you confirm ok");
                        onConfirmed(cmdCode, rule);

                        dialog.dismiss();
                    }
                }
        );
        dlg.setButton2(activity.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("WoReply2", "you confirm cancel");

                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Replaces the list with a fresh read from the store and redraws it.
     */
    public void reload() {
        rules = replyRuleDao.getAll(activity.getBaseContext());
        notifyDataSetChanged();
    }
}
