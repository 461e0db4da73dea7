/*
 * Edits the WeChat forwarding settings kept by WxForwarder: the on/off switch, the timeout check,
 * the discard-retry option and the retry limit. onCreate calls loadSettings, which reads the
 * current values into three check boxes and a text field. onSaveFwdWxSettings validates the retry
 * field, writes all four values back, flags the database as changed for backup and closes the
 * screen. Two other handlers open the target list screen and a help page in the browser. The base
 * class is given SubActivityChecker as its access check, while its primary and secondary checks
 * are switched off.
 */
package com.syvotec.woreply.ui.wx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import ui.sub.SubActivityFilter;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.SubActivityChecker;
import com.syvotec.woreply.utils.WxForwarder;

public class EditFwdWxActivity extends BaseSubActivity {


    private CheckBox wxCheckBox;
    private CheckBox confirmCheckBox;
    private CheckBox optionCheckBox;
    private EditText delayInput;

    @Override
    protected int getToolbarId() {
        return R.id.toolbarTop;
    }


    @Override
    protected boolean isPrimaryCheckEnabled() {
        return false;
    }

    @Override
    protected SubActivityFilter getAccessCheck() {
        return SubActivityChecker.getInstance();
    }


    @Override
    protected boolean isSecondaryCheckEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mirror_wx_settings);

        super.onCreate(savedInstanceState);

        loadSettings();
        setTitle(getString(R.string.txt_mirror_wx_title));
    }

    /**
     * 从本地存储中加载设置并显示在对应控件上
     */
    private void loadSettings() {
        // 微信
        wxCheckBox = findViewById(R.id.forward_target_wx);
        // Each control is filled from the stored value, so opening and saving without edits writes
        // the same settings back.
        wxCheckBox.setChecked(WxForwarder.isAvailable(this));
        // 加载 confirm 复选框的数据
        confirmCheckBox = findViewById(R.id.confirm);
        confirmCheckBox.setChecked(WxForwarder.isCheckTimeoutOn(this));
        // 为 confirmCheckBox 设置选中事件监听器
        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking the box shows the dialog, and its listener does nothing, so the box
                // stays ticked whichever button is pressed; unticking shows no dialog.
                if (isChecked) {
                    DialogUtils.showConfirmDialog(EditFwdWxActivity.this, R.string.discard_timeout_title, R.string.discard_timeout_msg, new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int btnId) {

                        }
                    });
                }
            }
        });
        optionCheckBox = findViewById(R.id.forward_target_wx_option);
        optionCheckBox.setChecked(WxForwarder.isDiscardRetry(this));
        // 加载 delayInput 的数据
        delayInput = findViewById(R.id.delayInput);
        // The field named delayInput shows and edits the retry limit, not a delay.
        delayInput.setText(String.valueOf(WxForwarder.getRetryLimit(this)));
    }

    /**
     * 保存按钮的点击事件处理方法，将各控件的值保存到本地存储并返回
     *
     * @param view 当前视图对象
     */
    public void onSaveFwdWxSettings(View view) {


        String delayStr = delayInput.getText().toString().trim();
        // Nothing is written when validation fails, so a bad retry value leaves every stored
        // setting unchanged.
        if (!StringUtils.isDigits(delayStr)) {
            Toast.makeText(this, R.string.txt_discard_numbers_only, Toast.LENGTH_SHORT).show();
            return;
        }
        int retryLimit;
        // A digits-only string can still overflow int, for example "99999999999", and parseInt
        // then throws NumberFormatException, which gives the same toast.
        try {
            retryLimit = Integer.parseInt(delayStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.txt_discard_numbers_only, Toast.LENGTH_SHORT).show();
            return;
        }

        // 微信
        boolean wx = wxCheckBox.isChecked();
        // All four values are written only after the retry limit has been parsed, so the save
        // either applies every setting or none of them.
        WxForwarder.setWxSwitch(this, wx);
        boolean confirm = confirmCheckBox.isChecked();
        WxForwarder.setCheckTimeout(this, confirm);
        // 选项
        boolean option = optionCheckBox.isChecked();
        WxForwarder.setDiscardRetry(this, option);
        // 重试次数
        WxForwarder.setDiscardRetryLimit(this, retryLimit);


        // The database is marked as changed after the writes and before the screen closes.
        BackupHelper.markDbChanged(this);
        Toast.makeText(this, R.string.tip_save_succ, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 处理管理通知号码按钮的点击事件方法，启动对应的添加通知号码界面
     *
     * @param view 当前视图对象
     */
    public void onManageNetNumbers(View view) {
        Intent intent = new Intent(EditFwdWxActivity.this, EditFwdWxTargetsActivity.class);
        startActivity(intent);
    }

    /**
     * 帮助按钮点击事件处理方法，打开帮助页面
     *
     * @param view 当前视图对象
     */
    public void onHelpWx(View view) {
        // 定义要访问的 URL
        Uri defaultUrl = Uri.parse("http://www.helpsite.example?t=help_wx");
        // The channel check picks the English help page; every other channel gets the default URL.
        Uri urlToOpen = AppStateUtils.isProEnPrefixChannel(this) ? Uri.parse("https://www.helpsite.example/en/?t=help_wx") : defaultUrl;

        // 创建一个 Intent 来启动浏览器
        Intent intent = new Intent(Intent.ACTION_VIEW, urlToOpen);

        // If no app can handle the VIEW intent, startActivity throws, and the catch turns this
        // into a toast instead of a crash.
        try {
            // 尝试打开浏览器
            startActivity(intent);
        } catch (Exception e) {
            // 如果没有合适的应用可以处理这个 Intent，显示提示信息
            Toast.makeText(this, R.string.can_not_open_url, Toast.LENGTH_LONG).show();
        }
    }
}
