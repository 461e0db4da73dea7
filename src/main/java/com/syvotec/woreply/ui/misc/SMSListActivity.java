/*
 * Lists messages through SMSListAdapter and switches a batch-selection mode on and off, showing a
 * bar and turning on selection in the adapter. The toolbar icon toggles the mode, while resuming
 * or pressing back turns it off. The title and filter extras are read while the screen is created.
 */
package com.syvotec.woreply.ui.misc;

import sms.ui.SMSListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;

/**
 * SMS列表界面
 *
 */
public class SMSListActivity extends BaseSubActivity {

    ListView listView;
    SMSListAdapter smsAdapter;
    /**
     * Visible only in batch mode, and hidden otherwise by setBatchMode.
     */
    private RelativeLayout batchBar;

    private String title;
    private boolean active = true;
    private boolean batchMode = false;

    private void readFilterFromIntent() {
        Intent it = getIntent();
        if (it == null || it.getExtras() == null) {
            return;
        }
        it.getIntExtra("smsFilterType", 4);
        it.getStringExtra("smsFilterValue");
    }

    /**
     * Selection mode changes on the adapter only when the batch bar exists, so the bar and the
     * adapter's selection state change together.
     */
    private void setBatchMode(boolean value) {
        batchMode = value;
        if (batchMode) {
            if (batchBar != null) {
                batchBar.setVisibility(View.VISIBLE);
                if (smsAdapter != null) {
                    smsAdapter.setSelectionMode(true);
                }
            }
        } else {
            if (batchBar != null) {
                batchBar.setVisibility(View.GONE);
                smsAdapter.setSelectionMode(false);
            }
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.layout_top_bar;
    }

    @Override
    public void onBackPressed() {
        // Back leaves batch mode and then also runs the default back handling, so a single press
        // both resets the mode and closes the screen.
        if (batchMode) {
            setBatchMode(false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sms_list);
        super.onCreate(savedInstanceState);
        readFilterFromIntent();
        listView = (ListView) findViewById(R.id.listView1);
        batchBar = (RelativeLayout) findViewById(R.id.layout_batch_bar);
        TextView emptyView = (TextView) findViewById(R.id.txt_smslist_empty_hint);
        smsAdapter = new SMSListAdapter(getBaseContext());
        smsAdapter.setActivity(this);
        listView.setAdapter(smsAdapter);
        // The hint text is shown by ListView in place of the list whenever the adapter has no
        // rows.
        listView.setEmptyView(emptyView);
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem itemOper = menu.add("smsListOper");
        itemOper.setIcon(R.drawable.ic_menu_overflow);
        itemOper.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemOper.setVisible(true);
        // Each tap flips the mode; returning false leaves the click unconsumed, so normal menu
        // handling still runs.
        itemOper.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setBatchMode(!batchMode);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Each return to the foreground starts outside batch mode, with the bar hidden and
        // selection off.
        setBatchMode(false);
        super.onResume();
    }

    public void onSelectAllSMSList(View v) {
        // Acts on the adapter's rows whether or not batch mode is on.
        smsAdapter.toggleSelectAll();
        StubLogger.logInfo("smslist batch select all");
    }
}
