/*
 * Lets the user type a phone number and a message and then simulate receiving that message as an
 * SMS so forwarding rules can be tested. onDoTest validates the input. If TaskRunner reports it is
 * not prepared, the user is asked to prepare first, and preparation then leads to the same sending
 * step. sendTestSms asks for one more confirmation and then broadcasts the message with a test
 * prefix through MessageBroadcastHelper.
 */
package com.syvotec.woreply.ui.rule;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.MessageBroadcastHelper;
import com.syvotec.woreply.utils.TaskRunner;

public class EditTestRuleActivity extends BaseSubActivity {
    EditText etPhoneNumber;
    EditText etMessage;

    /**
     * Must run after setContentView, since findViewById only finds views of the layout that is
     * already set.
     */
    private void bindViews() {
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etMessage = findViewById(R.id.etMessage);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_id;
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        return false;
    }

    /**
     * 确认后模拟收到一条测试短信
     */
    private void sendTestSms() {
        // The input is read when sendTestSms is called, so edits made while the confirmation
        // dialog is open are not used.
        final String phone = etPhoneNumber.getText().toString().trim();
        final String message = etMessage.getText().toString().trim();

        // 1. 确认是否模拟
        DialogUtils.showConfirmDialog(this,
                R.string.msg_simulate_sent, R.string.msg_warning_fake_sms,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Only choice 0 proceeds; any other value leaves without broadcasting or
                        // showing a message.
                        if (which == 0) {
                            // 消息前加上测试前缀
                            String msgStr = getString(R.string.command_for_test) + message;
                            // 模拟接受短信广播
                            MessageBroadcastHelper.broadcastMessage(EditTestRuleActivity.this, phone, msgStr);

                            Toast.makeText(EditTestRuleActivity.this, R.string.test_fake_sms_success,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * 验证输入是否有效
     *
     * @return 是否有效的值
     */
    private boolean isInputValid() {
        final String phone = etPhoneNumber.getText().toString().trim();
        final String message = etMessage.getText().toString().trim();

        // Both fields are trimmed first, so whitespace-only input such as "   " becomes empty and
        // counts as invalid.
        return !StringUtils.isEmpty(phone)
                && !StringUtils.isEmpty(message);
    }

    @Override
    protected String[] getPermissions() {
        return AppStateUtils.getPermissionsForChannel(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so anything the base class looks up during its
        // onCreate, such as the toolbar id, is already in place.
        setContentView(R.layout.activity_test_rule);
        super.onCreate(savedInstanceState);
        bindViews();
        setTitle(getString(R.string.msg_fwd_rule_test));
    }

    /**
     * Static wrapper that lets the preparation callback start the send on the given activity.
     */
    static void startTest(EditTestRuleActivity editTestRuleActivity) {
        editTestRuleActivity.sendTestSms();
    }

    /**
     * Validation runs before any preparation prompt, so invalid input never reaches TaskRunner.
     */
    public void onDoTest(View view) {
        // 1. 输入校验
        if (!isInputValid()) {
            Toast.makeText(this, R.string.msg_input_invalid, Toast.LENGTH_LONG).show();
            return;
        }

        // 转发准备检查
        if (!TaskRunner.isPrepared(this)) {
            // When not prepared, the send happens only through the confirmation below, and the
            // return after this block stops the direct send.
            DialogUtils.showConfirmDialog(this,
                    R.string.title_confirm_start_test, R.string.prompt_confirm_start_test,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            if (which == 0) {
                                // After preparation the runnable calls sendTestSms, which shows
                                // its own confirmation, so in this path the user confirms twice.
                                TaskRunner.prepareThenRun(EditTestRuleActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        startTest(EditTestRuleActivity.this);
                                    }
                                });
                            } else {
                                // 取消测试
                                Toast.makeText(EditTestRuleActivity.this, R.string.test_canceled,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            return;
        }

        // 2. 执行实际的测试任务
        sendTestSms();
    }
}
