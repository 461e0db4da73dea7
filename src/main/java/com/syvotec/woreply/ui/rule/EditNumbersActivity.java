/*
 * Lets the user build a list of phone numbers for a rule and return it to the caller. onCreate
 * creates the list adapter. readIntentExtras then loads the incoming "numberList" extra and two
 * string flags, and bindListeners wires the add, pick-contacts and save buttons. Numbers arrive by
 * typing, by a contact pick that lands in onActivityResult, or through the per-row edit dialog,
 * and every one of them goes through NumberListAdapter, which holds the working list. Save puts
 * that list under "numbers" with RESULT_OK and finishes.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑号码
 */
public class EditNumbersActivity extends BaseSubActivity {

    /**
     * Used by updateNumber when format checking is off. It accepts one or more digits, '*' or '-'
     * and nothing else, so "138*" and "010-5" pass while "+86" or "138 0" fail.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[\\d\\*-]+");

    @BindView(R.id.lvRuleNumbers)
    ListView lvRuleNumbers;

    @BindView(R.id.tvAutoEmptyRuleNumbers)
    TextView tvAutoEmptyRuleNumbers;

    @BindView(R.id.etInputNewNumber)
    EditText etInputNewNumber;

    @BindView(R.id.btnInsertNewNumber)
    TextView btnInsertNewNumber;

    @BindView(R.id.btnChooseContacts)
    TextView btnChooseContacts;

    @BindView(R.id.tvSaveRuleNumbers)
    TextView tvSaveRuleNumbers;

    @BindView(R.id.rlTopUsers)
    RelativeLayout rlTopUsers;

    @BindView(R.id.rlLastUsers)
    RelativeLayout rlLastUsers;
    @BindView(R.id.tvNumberFormatDesc)
    TextView tvNumberFormatDesc;
    /**
     * Holds the working list; it must exist before setupViews runs, because readIntentExtras fills
     * it.
     */
    NumberListAdapter adapter;

    /**
     * Request code for the contact picker. It comes from the "requestCode" extra with 3 as the
     * default, and stays at 0 when the intent has no extras.
     */
    private int requestCode;

    /**
     * Set from the "supportWildcard" string extra; in this class it only decides whether the
     * number-format description is shown.
     */
    private boolean supportWildcard;
    /**
     * When true, edited numbers must pass PhoneNumberUtils.isGlobalPhoneNumber; when false they
     * must match NUMBER_PATTERN. Boolean.parseBoolean reads the extra, so only "true" in any
     * letter case turns it on.
     */
    private boolean checkNumberFormat = false;

    /**
     * Does anything only when the intent carries at least one extra; otherwise the list starts
     * empty and the flags keep their defaults.
     */
    private void readIntentExtras() {
        if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().size() > 0)) {
            List<String> numbers = getIntent().getExtras().getStringArrayList("numberList");
            if (numbers != null) {
                // setNumbers adds each number at the top, so a reversed copy is passed and the list
                // shows them, and saves them, in the extra's order.
                List<String> ordered = new ArrayList<String>(numbers);
                Collections.reverse(ordered);
                adapter.setNumbers(ordered);
            }
            // An exception while reading the flags is swallowed here, so it cannot stop the
            // request code from being read below.
            try {
                String supportCheckNumberFormat = getIntent().getStringExtra("checkNumberFormat");
                if (StringUtils.isNotEmpty(supportCheckNumberFormat)) {
                    checkNumberFormat = Boolean.parseBoolean(supportCheckNumberFormat);
                }
                String a = getIntent().getStringExtra("supportWildcard");
                if (StringUtils.isNotEmpty(a)) {
                    supportWildcard = Boolean.parseBoolean(a);
                }
                if (supportWildcard) {
                    tvNumberFormatDesc.setVisibility(View.VISIBLE);
                } else {
                    tvNumberFormatDesc.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // ignored.
            }

            requestCode = getIntent().getIntExtra("requestCode", 3);
        }
    }

    private void bindListeners() {
        btnInsertNewNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only surrounding whitespace is trimmed; inner spaces are kept, and the adapter
                // later stores them as "__".
                String strInputNum = etInputNewNumber.getText().toString();
                if ((strInputNum == null) || (strInputNum.trim().length() == 0)) {
                    Toast.makeText(getBaseContext(), R.string.rule_number_empty, Toast.LENGTH_LONG).show();
                } else {
                    String strNumber = strInputNum.trim();
                    // A number already in the list is not added twice, but the input field is
                    // still cleared.
                    adapter.addNumber(strNumber);
                    etInputNewNumber.setText("");
                }
            }
        });
        btnChooseContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result comes back to onActivityResult under the code read from the
                // extras.
                Intent intentChooseContacts = new Intent(getBaseContext(), ChooseContactsActivity.class);
                startActivityForResult(intentChooseContacts, requestCode);
            }
        });

        tvSaveRuleNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNumbers hands back the adapter's list in display order, top row first, with
                // spaces still stored as "__".
                Intent intent = new Intent();
                intent.putStringArrayListExtra("numbers", adapter.getNumbers());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Turns the stored "__" back into spaces for display, the reverse of the adapter's
     * encodeSpaces, so "138__0013" becomes "138 0013". A null input is returned as null.
     */
    private String decodeSpaces(String input) {
        if (input != null && input.indexOf("__") != -1) {
            input = input.replace("__", " ");
        }
        return input;
    }

    private void showDeleteDialog(final String number) {
        // Only a which of 0 from the confirm dialog removes the number.
        DialogUtils.showConfirmDialog(this, null, getString(R.string.app_number) + ":" + number, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    adapter.removeNumber(number);
                    Toast.makeText(getBaseContext(), R.string.delete_success, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showEditDialog(final String number) {
        // The dialog shows the decoded form, but updateNumber below gets the stored form so that
        // removal can find the entry by equality.
        String numberShow = decodeSpaces(number);
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.edit_number).setMessage(getString(R.string.modify_number) + ":" + numberShow).setView(input)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newNumber = input.getText().toString().trim();
                        // A blank entry closes the dialog without changing the list.
                        if (newNumber.length() > 0) {
                            adapter.updateNumber(number, newNumber);
                            Toast.makeText(EditNumbersActivity.this.getBaseContext(), R.string.modify_success, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result is read as a contact pick, whatever its request code. Each entry of
        // "selected" is put at the top, so the last picked number ends up first.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selected");
            adapter.addNumbers(selectedNumbers);
        }
    }

    private void setupViews() {
        readIntentExtras();
        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views bound before super.onCreate, and the adapter is created
        // before setupViews, because readIntentExtras writes into both the description view and
        // the adapter.
        setContentView(R.layout.activity_rule_edit_number_detail);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.rule_edit_numbers));
        adapter = new NumberListAdapter();
        lvRuleNumbers.setAdapter(adapter);
        lvRuleNumbers.setEmptyView(tvAutoEmptyRuleNumbers);

        setupViews();
    }

    /**
     * Keeps numbers as strings with spaces encoded as "__", newest at index 0 and without
     * duplicates. Each change calls notifyDataSetChanged so the ListView redraws.
     */
    private class NumberListAdapter extends BaseAdapter {
        private List items = new ArrayList<String>();

        /**
         * Inner spaces become "__", so "138 0013" is stored as "138__0013".
         */
        private String encodeSpaces(String input) {
            if (input != null && input.indexOf(" ") != -1) {
                input = input.replace(" ", "__");
            }
            return input;
        }

        /**
         * The duplicate check runs on the encoded form, so "1 2" and "1__2" count as the same
         * number.
         */
        public void addNumber(String number) {
            number = encodeSpaces(number);
            if (items.indexOf(number) == -1) {
                items.add(0, number);
            }
            notifyDataSetChanged();
        }

        /**
         * Each number goes to index 0 in turn, so the list ends in reverse input order: [A, B, C]
         * gives [C, B, A]. Null or empty input changes nothing and sends no change notice.
         */
        public void addNumbers(List numbers) {
            if ((numbers != null) && (numbers.size() > 0)) {
                for (Object o : numbers) {
                    String number = encodeSpaces((String) o);
                    if (items.indexOf(number) == -1) {
                        items.add(0, number);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void removeNumber(String number) {
            items.remove(number);
            notifyDataSetChanged();
        }

        /**
         * Returns the live backing list, not a copy, so the caller sees later changes and its own
         * changes show in the adapter.
         */
        public ArrayList getNumbers() {
            return (ArrayList) items;
        }

        /**
         * A rejected number leaves the list unchanged. An accepted one replaces the old entry and
         * is inserted at the top, so an edited row moves to the first position; if it equals
         * another entry, only one copy remains.
         */
        public void updateNumber(String oldNumber, String newNumber) {
            if(checkNumberFormat){
                if(!PhoneNumberUtils.isGlobalPhoneNumber(newNumber)){
                    Toast.makeText(EditNumbersActivity.this, R.string.number_format_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }else {
                Matcher matcher = NUMBER_PATTERN.matcher(newNumber);
                if (!matcher.matches()) {
                    Toast.makeText(EditNumbersActivity.this, R.string.number_format_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            items.remove(oldNumber);
            addNumber(newNumber);
        }

        /**
         * Used at load time with the reversed copy from readIntentExtras: [A, B, C] becomes [C, B,
         * A] and is inserted as C, then B above it, then A on top, which restores [A, B, C].
         */
        public void setNumbers(List numbers) {
            if ((numbers != null) && (numbers.size() > 0)) {
                addNumbers(numbers);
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
            // Inflates a new row on every call instead of reusing convertView, and looks up a
            // contact name for the stored number each time; the name line is hidden when none is
            // found.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_item, null);

            final String number = (String) getItem(position);
            if (number != null) {
                TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
                TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                TextView btnDelete = (TextView) convertView.findViewById(R.id.btnDelete);
                TextView btnEdit = (TextView) convertView.findViewById(R.id.btnEdit);

                if (tvNumber != null) {
                    tvNumber.setText(number);

                    String name = ContactUtils.findContactName(EditNumbersActivity.this, number);
                    if (name != null) {
                        tvName.setText(name);
                        tvName.setVisibility(View.VISIBLE);
                    } else {
                        tvName.setVisibility(View.GONE);
                    }
                }

                // Both buttons capture this row's stored number, so the dialogs act on that exact
                // string.
                if (btnDelete != null) {
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(number);
                        }
                    });
                }
                if (btnEdit != null) {
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEditDialog(number);
                        }
                    });
                }

            }
            return convertView;
        }
    }
}
