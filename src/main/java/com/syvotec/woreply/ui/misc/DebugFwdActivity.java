/*
 * Shows a diagnostic page for one inbox message. The message id comes from the "debugMsgId" intent
 * extra. onCreate hands that id to showDebugMessage, which loads the message through SmsReader and
 * fills the debug_msg format string with seven texts in a fixed order: message info, the
 * autoswitch setting, the matched rules, two license-based texts, the retry setting and the
 * forward addresses. The helpers share no fields and each reads its own settings, so their order
 * only matters for the placeholders they fill. The finished text is parsed as HTML into a single
 * TextView.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.RetrySettings;
import com.syvotec.woreply.utils.RuleMatcher2;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.SmsReader;
import com.syvotec.woreply.utils.TimeUtils;

import java.util.List;

public class DebugFwdActivity extends BaseSubActivity {

    /**
     * 根据授权检查结果获取状态文本
     * @return 状态文本
     */
    private String getSmsStatusText(String smsId) {
        String text;
        // The result depends only on the license state: app_expired while isTrialExpiring is true,
        // app_expired2 otherwise.
        if (LicenseManager.isTrialExpiring(this)) {
            text = getString(R.string.app_expired);
        } else {
            text = getString(R.string.app_expired2);
        }
        return text;
    }

    /**
     * 获取规则概览
     * @return 规则概览
     */
    private String getRulesSummary(MessageIn smsIn) {
        // RuleMatcher2 supplies the rules that apply to this message. A null or empty list gives
        // the no-match text instead of an empty summary.
        RuleMatcher2 rm = new RuleMatcher2(this);
        List<Rule> rules = rm.matchRules(smsIn);
        if (rules == null || rules.size() == 0) {
            return getString(R.string.debug_msg_no_matched_rule);
        }
        // Each description is followed by two spaces, trailing ones included. With rules described
        // "A" and "B", the format gets count "2" and "A  B  ".
        StringBuffer sb = new StringBuffer();
        for (Rule rule : rules) {
            sb.append(rule.getDescription()).append("  ");
        }
        return String.format(getString(R.string.debug_msg_matched_rule_summary), String.valueOf(rules.size()), sb);
    }

    /**
     * 获取自动切换卡状态
     * @return 自动切换卡状态
     */
    private String getAutoSwitchText(String smsInId) {
        String text = getString(R.string.autoswitch_status_off);
        // The setting is stored as text. Only a value that Boolean.valueOf reads as true
        // (case-insensitive "true") turns the status on; a missing key or any other text leaves it
        // off.
        String autoSwitch = KeyValueStore.getInstance(this).getValue("autoswitch");
        if (autoSwitch != null && Boolean.valueOf(autoSwitch)) {
            text = getString(R.string.autoswitch_status_on);
        }
        return text;
    }

    /**
     *  获取消息被转发到信息
     *
     * @param debugSms 待调试消息
     * @return 本短信转发到的地址
     */
    private String getSignatureText(MessageIn debugSms) {
        // The forward targets come back as one string. Null and empty both fall back to the "none"
        // text.
        String fwdToAddress = SmsForwardHelper.getForwardedToAddresses(this, debugSms);
        return (fwdToAddress != null && fwdToAddress.length() > 0) ? String.format(getString(R.string.debug_sms_fwded_to_summary), fwdToAddress)
                                                                        : getString(R.string.debug_sms_fwded_none);
    }

    /**
     * 获取软件状态
     * @return 软件状态
     */
    private String getNotificationStatusText() {
        String text;
        // Reports the on/off state kept by RetrySettings.
        if (RetrySettings.isSwitchOn(this)) {
            text = getString(R.string.retry_status_on);
        } else {
            text = getString(R.string.retry_status_off);
        }
        return text;
    }

    /**
     * 获取消息的基本信息
     * @param debugSms 待调试的消息
     * @return 待调试的消息的基本信息
     */
    private String getMessageInfo(MessageIn debugSms) {
        // String.valueOf turns a null sender or body into the text "null" before escaping, so
        // escapeHtml is never handed null. The receive date goes through TimeUtils and is not
        // escaped.
        return String.format(getString(R.string.debug_msg_content),
                Html.escapeHtml(String.valueOf(debugSms.getFromAddress())),
                TimeUtils.formatDateTime(debugSms.getRecvDate()),
                Html.escapeHtml(String.valueOf(debugSms.getBody())));
    }

    /**
     * 获取软件运行状态
     * @return 软件运行状态
     */
    private String getRunningStatusText(String smsInId) {
        String text;
        // When the invalid flag is set the page says the app is not running; otherwise it says
        // running.
        if (LicenseManager.isInvalidFlagSet(this)) {
            text = getString(R.string.app_rt_state_not_running);
        } else {
            text = getString(R.string.app_rt_state_running);
        }
        return text;
    }

    /**
     * 展示调试消息
     *
     * @param msgIn 待调试消息id
     */
    private void showDebugMessage(String msgIn) {
        TextView debugContentText = findViewById(R.id.tvDebugMsgContent);
        MessageIn debugSms = SmsReader.getInboxSmsById(this, msgIn);
        // When the lookup finds nothing, a short toast is shown and the TextView keeps whatever
        // the layout gave it.
        if (debugSms == null) {
            Toast.makeText(this, R.string.no_such_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The argument order must match the placeholder order in debug_msg. Adding or moving a
        // helper means changing that resource in step.
        String debugContent = String.format(getString(R.string.debug_msg),
                getMessageInfo(debugSms),
                getAutoSwitchText(msgIn),
                getRulesSummary(debugSms),
                getSmsStatusText(msgIn),
                getRunningStatusText(msgIn),
                getNotificationStatusText(),
                getSignatureText(debugSms));
        // The text is read as HTML; the sender and the message body are escaped first.
        debugContentText.setText(Html.fromHtml(debugContent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the view named by getToolbarId already
        // exists if the base class looks it up.
        setContentView(R.layout.activity_debug_fwd);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no extras nothing is shown, but the title is still set. With extras that lack
        // "debugMsgId", a null id is passed on to the lookup.
        if (intent != null && intent.getExtras() != null) {
            String debugSmsId = intent.getStringExtra("debugMsgId");
            showDebugMessage(debugSmsId);
        }
        setTitle(R.string.menu_old_debug_two_list);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
