/*
 * Shows the stored net numbers as a checkable list and returns the checked ones to the caller. The
 * caller's "singleSelectionMode" extra decides whether a tap clears the other checks first. Taps
 * change each NetNumber's checked flag and its row checkbox together. The save handler gathers the
 * checked numbers into the result intent and closes the screen.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.NetNumber;

import java.util.ArrayList;

public class ChooseNetNumbersActivity extends BaseSubActivity {

    private NetNumberAdapter adapter;
    private boolean singleSelectionMode = false;

    public ChooseNetNumbersActivity() {
        Log.d("WoReply2", "in constructor of "
                + ChooseNetNumbersActivity.class.getName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contacts);

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();

        // With no extras the screen allows many selections.
        if (intent == null || intent.getExtras() == null) {
            singleSelectionMode = false;
        } else {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
        }

        final ListView v = (ListView) findViewById(R.id.ll_contacts);
        v.setFastScrollEnabled(true);
        adapter = new NetNumberAdapter(this);
        adapter.setSelectionMode(singleSelectionMode);
        adapter.loadNumbers(this);
        v.setAdapter(adapter);

        v.setFastScrollEnabled(true);
        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-selection mode every check is cleared before the tapped number is
                // toggled, so at most one stays checked.
                if (singleSelectionMode) {
                    adapter.clearChecked();
                }

                NetNumber number = (NetNumber) adapter.getItem(position);
                // Both the model flag and the row's checkbox are set, so the visible row shows the
                // new state without a full redraw.
                number.toggleChecked();
                ((NumberViewHolder) view.getTag()).getCheckBox().setChecked(number.isChecked());
            }
        });
        setTitle(getString(R.string.choose_net_numbers));

    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Numbers are loaded again on each resume, so the list reflects changes made while this
        // screen was in the background.
        if (adapter != null) {
            adapter.loadNumbers(this);
        }
    }

    /**
     * Returns the checked net numbers to the caller and finishes this activity.
     */
    public void onSaveNetSelections(View unused) {
        Intent intent = new Intent();
        // The list goes back under the key "selectedNetNumbers" with RESULT_OK.
        ArrayList<String> selectedNetNumbers = adapter.getCheckedNumbers();
        intent.putStringArrayListExtra("selectedNetNumbers",
                selectedNetNumbers);
        setResult(RESULT_OK, intent);
        finish();

    }

    public void onManageNetNumbers(View view) {

    }
}
