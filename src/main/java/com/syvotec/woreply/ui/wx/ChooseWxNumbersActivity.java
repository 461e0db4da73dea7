/*
 * Lists WxNumber entries through WxNumberAdapter, lets the user tick them, and hands the ticked
 * numbers back to the calling screen. The caller may pass the boolean extra "singleSelectionMode".
 * When it is true, every tap first clears earlier selections. A tap flips the item's own checked
 * flag and copies it into the row's CheckBox. onSaveWxSelections returns the adapter's selected
 * numbers with RESULT_OK and closes the screen.
 */
package com.syvotec.woreply.ui.wx;

import adapter.ViewHolder;
import adapter.WxNumberAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.WxNumber;

public class ChooseWxNumbersActivity extends BaseSubActivity {

    private WxNumberAdapter wxAdapter;

    // 默认是多选模式
    private boolean singleSelectionMode = false;

    public ChooseWxNumbersActivity() {
        Log.d("WoReply2", "in constructor of " + ChooseWxNumbersActivity.class.getName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbarTop;
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_choose_wx);
        super.onCreate(bundle);

        // 获取传入的参数
        Intent intent = getIntent();
        // When there are no extras, the flag keeps its default of false, so the screen runs in
        // multi-select mode.
        if (intent != null && intent.getExtras() != null) {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
        }

        ListView listView = findViewById(R.id.wxListView);

        listView.setFastScrollEnabled(true);

        wxAdapter = new WxNumberAdapter(this);
        // The adapter is given the mode before it is attached to the list, so it holds the mode
        // from the first time the list uses it.
        wxAdapter.setSingleSelectionMode(singleSelectionMode);
        wxAdapter.setActivity(this);
        listView.setAdapter(wxAdapter);
        listView.setFastScrollEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果是单选模式
                if (singleSelectionMode) {
                    // 清除之前的选择
                    wxAdapter.clearSelections();
                }

                // 获取 WxNumber 对象并切换选中状态
                WxNumber wxNumber = (WxNumber) wxAdapter.getItem(position);
                // In single mode, tapping an item that is already checked first clears it and then
                // toggles it back on, so it stays selected; tapping a different item leaves only
                // that one checked.
                wxNumber.toggleChecked();

                // 根据 WxNumber 状态更新 ViewHolder 中的 CheckBox 的勾选状态
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // This assumes the adapter stored a ViewHolder as each row's tag; the CheckBox is
                // updated from the model so the row and the data agree.
                CheckBox checkBox = viewHolder.getCheckBox();
                checkBox.setChecked(wxNumber.isChecked());
            }
        });

        setTitle(getString(R.string.title_contact_choose_list));
    }

    public void onSaveWxSelections(View view) {
        Intent intent = new Intent();
        // The result is a string list under "selectedWxNumbers", whatever the adapter reports as
        // selected at the moment of saving.
        intent.putStringArrayListExtra("selectedWxNumbers", wxAdapter.getSelectedWxNumbers());
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

}
