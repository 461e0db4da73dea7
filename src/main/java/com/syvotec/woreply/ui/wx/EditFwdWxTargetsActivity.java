/*
 * Maintains the list of WeChat forwarding targets, stored as a JSON string list under the key
 * "DB_WX_NUMBERS" in KeyValueStore. onCreate finds the views, binds the add and save buttons, then
 * loads the saved targets into the inner TargetAdapter, whose list is the only in-memory copy. Add
 * puts the trimmed input at the top. Each row can remove its target after a confirm dialog, or
 * send a test SMS on a background thread. Save checks the count against WxForwarder.getWxCount,
 * then writes or deletes the key, flags the database as changed and closes. Edits are kept in
 * memory only and reach storage only through save.
 */
package com.syvotec.woreply.ui.wx;

import app.util.CollectionUtils;
import com.brirodor.base.utils.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ShowImageActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.JsonUtils;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.WxForwarder;

import java.util.ArrayList;
import java.util.List;

public class EditFwdWxTargetsActivity extends BaseSubActivity {
    private static Gson gson = new Gson();
    ListView targetListView;
    TargetAdapter targetAdapter;
    EditText targetInput;
    TextView addButton;
    TextView saveButton;
    TextView emptyHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mirror_wx_targets);

        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sub_activity_forward_target_settings_title));
        targetListView = findViewById(R.id.wxListView);
        TextView emptyView = findViewById(R.id.emptyView);
        targetInput = findViewById(R.id.targetInput);
        addButton = findViewById(R.id.addButton);
        saveButton = findViewById(R.id.saveButton);
        emptyHint = findViewById(R.id.emptyHint);

        targetAdapter = new TargetAdapter();
        targetListView.setAdapter(targetAdapter);
        // The list shows emptyView whenever the adapter count is zero, for example before anything
        // is loaded or after the last target is removed.
        targetListView.setEmptyView(emptyView);

        initListeners();
        // Loading comes after the adapter is attached, so the notifyDataSetChanged calls in
        // setTargets refresh a list that is already showing.
        loadSavedTargets();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbarTop;
    }

    private void initListeners() {
        bindButtons();
    }

    private void confirmRemoveTarget(final String target) {
        DialogUtils.showMessageDialog(this, null, getString(R.string.txt_discard_remove_list) + ":" + target, new DialogUtils.ConfirmListener() {

            @Override
            public void onConfirm(int btnId) {
                // Only button id 0 removes the target; any other id leaves the list as it is. The
                // removal is in memory only until save is pressed.
                if (btnId == 0) {
                    targetAdapter.removeTarget(target);
                    Toast.makeText(EditFwdWxTargetsActivity.this.getBaseContext(), R.string.txt_deleted, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void sendTestMessage(final String target) {
        DialogUtils.showConfirmDialog(this, R.string.discard_timeout_title, R.string.txt_sms_test_send, new DialogUtils.ConfirmListener() {

            @Override
            public void onConfirm(int btnId) {
                // The SMS is sent on a new thread so the send does not run on the UI thread; the
                // target string is captured at the moment of the tap.
                if (btnId == 0) {
                    new Thread(new Runnable() {
                        public void run() {
                            SmsForwardHelper.sendSms(EditFwdWxTargetsActivity.this, getString(R.string.sms_test_message), target);
                        }
                    }).start();
                }
            }
        });
    }

    private void bindButtons() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = targetAdapter.getCount();
                String target = targetInput.getText().toString();
                // Empty or whitespace-only input, such as "   ", is rejected with a toast and the
                // input is left as typed.
                if (target == null || target.trim().length() == 0) {
                    Toast.makeText(EditFwdWxTargetsActivity.this.getBaseContext(), R.string.toast_forward_target_empty, Toast.LENGTH_LONG).show();
                } else {
                    target = target.trim();
                    // A duplicate is silently ignored by addTarget, but the input is still
                    // cleared.
                    targetAdapter.addTarget(target);
                    targetInput.setText("");
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When persistWxNumbers refuses, the screen stays open with the edits intact and
                // nothing is stored.
                if (!persistWxNumbers()) {
                    return;
                }
                BackupHelper.markDbChanged(EditFwdWxTargetsActivity.this);
                Toast.makeText(EditFwdWxTargetsActivity.this, R.string.tip_save_succ, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 保存微信转发号码
     */
    private boolean persistWxNumbers() {
        List targets = targetAdapter.getTargets();
        if (CollectionUtils.isNotEmpty(targets)) {
            // For example, with a limit of 3 and four targets, the toast shows, false is returned
            // and the stored value is left untouched.
            if (targets.size() > WxForwarder.getWxCount(this)) {
                Toast.makeText(this, R.string.txt_save_number_exceed, Toast.LENGTH_LONG).show();
                return false;
            }
            String json = JsonUtils.toJsonStringList(targets);
            KeyValueStore.getInstance(this).putValue("DB_WX_NUMBERS", json);
        } else {
            // An empty list removes the key instead of storing an empty JSON array, so
            // loadSavedTargets later finds a blank value and adds nothing.
            KeyValueStore.getInstance(this).deleteValue("DB_WX_NUMBERS");
        }
        return true;
    }

    private void loadSavedTargets() {
        String json = KeyValueStore.getInstance(this).getValue("DB_WX_NUMBERS");
        // A blank value, or JSON that parseStringList returns as null, leaves the adapter empty.
        if (StringUtils.isNotBlank(json)) {
            List needToCheckTargetsList = JsonUtils.parseStringList(json);
            if (needToCheckTargetsList != null) {
                targetAdapter.setTargets(needToCheckTargetsList);
            }
        }
    }

    public void showWxfwQrCode(View view) {
        // 创建 Intent 对象，用于启动新的 Activity
        Intent intent = new Intent(this, ShowImageActivity.class);

        // 向 Intent 中添加数据
        intent.putExtra("imageName", "wxfw_qrcode");

        // 将要显示的图片描述信息添加到 Intent 中
        String imageDesc = getString(R.string.wxfw_dialog_content);
        intent.putExtra("imageDesc", imageDesc);

        // Only these three extras are passed; ShowImageActivity reads them by these key names.
        intent.putExtra("downloadUrl", "#");

        // 启动新的 Activity
        startActivity(intent);


        // Called right after startActivity, so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @SuppressWarnings("rawtypes")
    private class TargetAdapter extends BaseAdapter {
        /**
         * Raw list of target strings. The list the adapter displays is the same one getTargets
         * hands to persistWxNumbers.
         */
        private List targets = new ArrayList();

        public TargetAdapter() {
        }

        public void addTarget(String target) {
            // indexOf uses equals, so only exact duplicates are skipped: "abc" and "ABC" are both
            // kept. New targets go to index 0, so adding "a" then "b" shows "b", "a".
            if (targets.indexOf(target) == -1) {
                targets.add(0, target);
            }
            this.notifyDataSetChanged();
        }

        public void addTargets(List targets) {
            if (targets != null && targets.size() > 0) {
                // Each item is appended, so a loaded list shows in its stored order.
                // getTargets then returns that same order.
                for (String target : (List<String>) targets) {
                    if (this.targets.indexOf(target) == -1) {
                        this.targets.add(target);
                    }
                }
                this.notifyDataSetChanged();
            }
        }

        public void removeTarget(String target) {
            // Since duplicates are never added, remove(Object) drops the only matching entry, if
            // there is one.
            targets.remove(target);
            this.notifyDataSetChanged();
        }

        public ArrayList getTargets() {
            // The cast holds because the field is only ever an ArrayList. The live list is
            // returned, not a copy.
            return (ArrayList) targets;
        }

        public void setTargets(List targets) {
            if (targets != null && targets.size() > 0) {
                // setTargets appends through addTargets instead of replacing, so calling it twice
                // merges both lists without duplicates; a null or empty argument changes nothing.
                addTargets(targets);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return targets == null ? 0 : targets.size();
        }

        @Override
        public Object getItem(int position) {
            if (targets == null) {
                return null;
            }
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so listeners are always bound
            // fresh for the row being shown.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.item_editable_forward_target, null);
            // Both click handlers capture the target string rather than the position, so they act
            // on the right entry even after the list shifts.
            final String target = (String) (getItem(position));
            if (target != null) {
                TextView forwardTargetText = row.findViewById(R.id.forward_target_text);
                TextView forwardTargetRemove = row.findViewById(R.id.forward_target_remove);
                TextView forwardTargetTest = row.findViewById(R.id.forward_target_test);

                // Each of the three views is checked for null, so a row layout without one of them
                // still renders the rest.
                if (forwardTargetText != null) {
                    forwardTargetText.setText(target);
                }
                if (forwardTargetRemove != null) {
                    forwardTargetRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmRemoveTarget(target);
                        }
                    });
                }
                if (forwardTargetTest != null) {
                    forwardTargetTest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendTestMessage(target);
                        }
                    });

                }

            }
            return row;
        }
    }
}
