package com.brirodor.base.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.R;
import com.brirodor.base.domain.ContactGroup;
import com.brirodor.base.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick contact groups. The caller gets their titles as the string list "selected"
 * and their ids, separated by spaces, as "selectedIds". With the extra "singleSelectionMode"
 * true, at most one stays ticked.
 */
public class ChooseContactsGroupActivity extends BaseSubActivity {

    private GroupsAdapter adapter;
    private boolean singleSelectionMode = false;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_CONTACTS};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_contacts);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_contact_group_choose_list));

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
        }

        ListView listView = (ListView) findViewById(R.id.lv_choose_contacts);
        listView.setEmptyView(findViewById(R.id.tv_choose_contacts_empty));
        adapter = new GroupsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggle(position);
            }
        });
        adapter.setGroups(ContactUtils.getAllGroups(this));
    }

    /**
     * The groups are read again once the contacts permission is granted.
     */
    @Override
    protected void onPermissionGranted() {
        adapter.setGroups(ContactUtils.getAllGroups(this));
    }

    /**
     * Returns the ticked groups, in list order, and closes the screen.
     */
    public void onSaveContactSelections(View view) {
        ArrayList<String> names = new ArrayList<>();
        StringBuilder ids = new StringBuilder();
        for (ContactGroup group : adapter.getCheckedGroups()) {
            names.add(group.getName());
            if (ids.length() > 0) {
                ids.append(" ");
            }
            ids.append(group.getId());
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected", names);
        intent.putExtra("selectedIds", ids.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private class GroupsAdapter extends BaseAdapter {
        private List<ContactGroup> groups = new ArrayList<>();
        private final List<Boolean> checked = new ArrayList<>();

        void setGroups(List<ContactGroup> list) {
            groups = list;
            checked.clear();
            for (int i = 0; i < list.size(); i++) {
                checked.add(Boolean.FALSE);
            }
            notifyDataSetChanged();
        }

        void toggle(int position) {
            boolean now = !checked.get(position);
            if (singleSelectionMode) {
                for (int i = 0; i < checked.size(); i++) {
                    checked.set(i, Boolean.FALSE);
                }
            }
            checked.set(position, now);
            notifyDataSetChanged();
        }

        List<ContactGroup> getCheckedGroups() {
            List<ContactGroup> list = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                if (checked.get(i)) {
                    list.add(groups.get(i));
                }
            }
            return list;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return groups.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_rule_groups, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.textViewItemRuleGroup);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxItemRuleGroup);
            textView.setText(ContactUtils.getGroupDisplayName(ChooseContactsGroupActivity.this, groups.get(position).getName()));
            checkBox.setOnClickListener(null);
            checkBox.setChecked(checked.get(position));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            return view;
        }
    }
}
