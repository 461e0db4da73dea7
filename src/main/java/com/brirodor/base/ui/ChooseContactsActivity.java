package com.brirodor.base.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.brirodor.base.domain.ContactPhone;
import com.brirodor.base.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick phone numbers from the contacts and returns them to the caller as the
 * string list "selected". With the extra "singleSelectionMode" true, at most one stays ticked.
 */
public class ChooseContactsActivity extends BaseSubActivity {

    private ContactsAdapter adapter;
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
        setTitle(getString(R.string.title_contact_choose_list));

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
        }

        ListView listView = (ListView) findViewById(R.id.lv_choose_contacts);
        listView.setEmptyView(findViewById(R.id.tv_choose_contacts_empty));
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggle(position);
            }
        });
        loadContacts();
    }

    /**
     * The list is read again once the contacts permission is granted.
     */
    @Override
    protected void onPermissionGranted() {
        loadContacts();
    }

    private void loadContacts() {
        List<ContactPhone> phones = new ArrayList<>();
        if (PermissionUtils.hasAllPermissions(this, getPermissions())) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                while (cursor != null && cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    if (number != null && number.trim().length() > 0) {
                        phones.add(new ContactPhone(cursor.getString(0), number.trim()));
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("base", "cannot read contacts: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        adapter.setPhones(phones);
    }

    /**
     * Returns the ticked numbers, in list order, and closes the screen.
     */
    public void onSaveContactSelections(View view) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected", adapter.getCheckedNumbers());
        setResult(RESULT_OK, intent);
        finish();
    }

    private class ContactsAdapter extends BaseAdapter {
        private List<ContactPhone> phones = new ArrayList<>();
        private final List<Boolean> checked = new ArrayList<>();

        void setPhones(List<ContactPhone> list) {
            phones = list;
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

        ArrayList<String> getCheckedNumbers() {
            ArrayList<String> numbers = new ArrayList<>();
            for (int i = 0; i < phones.size(); i++) {
                if (checked.get(i)) {
                    numbers.add(phones.get(i).getNumber());
                }
            }
            return numbers;
        }

        @Override
        public int getCount() {
            return phones.size();
        }

        @Override
        public Object getItem(int position) {
            return phones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_rule_groups, null);
            }
            ContactPhone phone = phones.get(position);
            TextView textView = (TextView) view.findViewById(R.id.textViewItemRuleGroup);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxItemRuleGroup);
            textView.setText(phone.getName() + "  " + phone.getNumber());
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
