/*
 * Shows a list of text replacement rules decoded from a JSON extra, lets the user add, edit and
 * delete them, and returns them as JSON. Adding and editing both open
 * EditReplaceRuleDetailActivity, with request code 124 for a new rule and 125 for an edit.
 * onActivityResult turns that screen's extras back into ReplaceRule objects. ReplaceRuleAdapter
 * holds the working list with the newest rule first, and the save handler reverses a copy of it
 * before encoding. Delete and edit each go through a confirm dialog first.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑替换数据
 */
public class EditReplaceRuleActivity extends BaseSubActivity {
    /**
     * Created in onCreate before initData, which fills it from the intent.
     */
    ReplaceRuleAdapter adapter;
    private ListView listView;
    private TextView emptyView;

    private void initData() {
        loadRules();
        setupEmptyView();
    }

    private void loadRules() {
        // Reads "replaceRuleListJsonString" only when the intent has extras; a null parse result
        // leaves the list empty.
        if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().size() > 0)) {
            String replaceRuleListJsonString = getIntent().getStringExtra("replaceRuleListJsonString");
            List<ReplaceRule> ruleHoutaiList = JsonUtils.parseReplaceRules(replaceRuleListJsonString);
            if (ruleHoutaiList != null) {
                // setRules inserts each rule at the top, so the list shows the parsed rules in
                // reverse order; the save handler undoes this.
                adapter.setRules(ruleHoutaiList);
            }
        }
    }

    private void setupEmptyView() {
    }

    /**
     * 编辑
     */
    private void editRule(final ReplaceRule rule) {
        // A confirm dialog comes first; the detail screen opens only after the user confirms.
        showEditDetailDialog(rule);
    }

    /**
     * 删除
     */
    private void deleteRule(final ReplaceRule rule) {
        showDeleteDialog(rule);
    }

    private void showDeleteDialog(final ReplaceRule rule) {
        // Only a which of 0 removes the rule. Removal goes by equals, so it drops the first rule
        // equal to this one.
        DialogUtils.showConfirmDialog(this, null, getString(R.string.replace_confirm_delete_rule), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    adapter.removeRule(rule);
                    Toast.makeText(getBaseContext(), R.string.delete_success, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showEditDetailDialog(final ReplaceRule rule) {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.replace_confirm_edit_rule), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    // The detail screen gets the current from and to values and sends them back as
                    // the old values, so the edit can find and replace this rule.
                    Intent intent = new Intent(getBaseContext(), EditReplaceRuleDetailActivity.class);
                    intent.putExtra("replaceFrom", rule.getFrom());
                    intent.putExtra("replaceTo", rule.getTo());
                    startActivityForResult(intent, 125);
                }
            }
        });
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode; a result that carries no intent is
        // ignored.
        if (data == null) {
            return;
        }
        //添加
        if (requestCode == 124) {
            // Request code 124 is a new rule from onInsertReplaceRule. It is added at the top
            // unless an equal rule is already in the list.
            String replaceFrom = data.getStringExtra("replaceFrom");
            String replaceTo = data.getStringExtra("replaceTo");
            ReplaceRule rule = new ReplaceRule();
            rule.setFrom(replaceFrom);
            rule.setTo(replaceTo);
            adapter.addRule(rule);
        }
        else if (requestCode == 125) {
            //编辑
            String oldReplaceFrom = data.getStringExtra("oldReplaceFrom");
            // Request code 125 is an edit. The old rule is rebuilt from the returned old values
            // and removed by equals; because it is a new object, it matches the list entry only if
            // ReplaceRule.equals compares by value.
            String oldReplaceTo = data.getStringExtra("oldReplaceTo");
            ReplaceRule rule = new ReplaceRule();
            rule.setFrom(oldReplaceFrom);
            rule.setTo(oldReplaceTo);
            adapter.removeRule(rule);
            // The edited rule is then added at the top, so an edited rule moves to the first row;
            // if it equals a rule already in the list, no second copy is added.
            String replaceFrom = data.getStringExtra("replaceFrom");
            String replaceTo = data.getStringExtra("replaceTo");
            ReplaceRule rule1 = new ReplaceRule();
            rule1.setFrom(replaceFrom);
            rule1.setTo(replaceTo);
            adapter.addRule(rule1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, and the adapter is attached before
        // initData so that loaded rules appear at once.
        setContentView(R.layout.activity_rule_edit_keyword_detail);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.rule_edit_replace_rules));

        listView = (ListView) findViewById(R.id.lvHuoTaiRules);
        emptyView = (TextView) findViewById(R.id.tvAutoEmptyHoutaiRules);
        adapter = new ReplaceRuleAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        initData();
    }

    public void onInsertReplaceRule(View view) {
        // Starts the detail screen with no extras, so it sends back no old values; the result
        // arrives under request code 124.
        Intent intent = new Intent(getBaseContext(), EditReplaceRuleDetailActivity.class);
        this.startActivityForResult(intent, 124);
    }

    public void onSaveRuleReplaceRule(View view) {
        // This is the backing list. It is saved in reverse, so the stored order matches the loaded JSON order.
        ArrayList<ReplaceRule> rules = adapter.getRules();
        if (rules != null) {
            // Reversing a copy leaves the adapter's list in display order; loaded [R1, R2] shows
            // as [R2, R1], and the reversed copy is [R1, R2] again.
            ArrayList<ReplaceRule> ordered = new ArrayList<ReplaceRule>(rules);
            Collections.reverse(ordered);
            Intent intent = new Intent();
            intent.putExtra("replaceRuleListJsonString", JsonUtils.toJsonReplaceRules(ordered));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Keeps ReplaceRule objects with the newest at index 0, blocks duplicates by equals, and calls
     * notifyDataSetChanged after each change.
     */
    private class ReplaceRuleAdapter extends BaseAdapter {
        private List items = new ArrayList<ReplaceRule>();

        public void addRule(ReplaceRule rule) {
            if (items.indexOf(rule) == -1) {
                items.add(0, rule);
            }
            notifyDataSetChanged();
        }

        public void addRules(List rules) {
            // Null or empty input is ignored and sends no change notice.
            if ((rules != null) && (rules.size() > 0)) {
                for (Object o : rules) {
                    ReplaceRule rule = (ReplaceRule) o;
                    if (items.indexOf(rule) == -1) {
                        items.add(0, rule);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void removeRule(ReplaceRule rule) {
            items.remove(rule);
            notifyDataSetChanged();
        }

        public ArrayList getRules() {
            // Returns the live backing list, not a copy.
            return (ArrayList) items;
        }

        public void setRules(List rules) {
            if ((rules != null) && (rules.size() > 0)) {
                addRules(rules);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for each position. The text comes from ReplaceRule.toString
            // with the base context, and both buttons capture this row's rule object.
            LayoutInflater inflater =
                (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rule_item, null);

            final ReplaceRule rule = (ReplaceRule) getItem(position);
            if (rule != null) {
                TextView tvKeyword = (TextView) convertView.findViewById(R.id.tvReadableContent);
                TextView btnDelete = (TextView) convertView.findViewById(2131296400);
                TextView btnEdit = (TextView) convertView.findViewById(2131296407);

                if (tvKeyword != null) {
                    tvKeyword.setText(ReplaceRule.toString(getBaseContext(), rule));
                }
                if (btnDelete != null) {
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteRule(rule);
                        }
                    });
                }
                if (btnEdit != null) {
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editRule(rule);
                        }
                    });
                }
            }
            return convertView;
        }
    }
}
