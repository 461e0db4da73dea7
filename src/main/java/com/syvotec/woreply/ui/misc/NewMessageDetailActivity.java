/*
 * Shows one received or sent message from the "smsIn" extra, with its body, time and a title built
 * from the sender. From this screen the user can call the sender, build a forwarding rule for the
 * address, copy, forward, share, reply or delete every message from the address. Opening an unread
 * incoming message marks it read. Paths that change stored messages end in exitDetail, which posts
 * a change notice before the screen closes. Every action reads the single smsMessage field set
 * while the intent is loaded.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.utils.CallLogHelper;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.TimeUtils;

public class NewMessageDetailActivity extends BaseSubActivity {

    /**
     * Set only when the intent carries a message; each handler below reads it without a null
     * check.
     */
    ISMS smsMessage;
    TextView bodyView;
    TextView timeView;
    EditText replyEdit;
    /**
     * Public, so code outside this activity can reach the root layout.
     */
    public RelativeLayout detailLayout;

    private void loadSmsFromIntent() {
        Intent it = getIntent();
        // Without extras there is nothing to show, so the screen closes at once.
        if (it == null || it.getExtras() == null) {
            finish();
            return;
        }
        ISMS sms = (ISMS) it.getExtras().getSerializable("smsIn");
        if (sms != null) {
            this.smsMessage = sms;
            // Only type 0 messages, which onReply also requires, are marked read, and only when
            // they are MessageIn instances flagged unread.
            if (smsMessage.getType() == 0) {//只需要收信页触发标为已读
                if (smsMessage instanceof MessageIn) {
                    MessageIn messageInDb = (MessageIn) smsMessage;
                    if (messageInDb.isUnRead()) {
                        SmsForwardHelper.markSmsRead(getBaseContext(), sms.getMessageId());
                    }
                }
            }

            updateViews();
        }
    }

    /**
     * A failure while notifying is swallowed so that finish() always runs.
     */
    private void exitDetail() {
        try {
            App.notifySmsChanged(this);
        } catch (Exception e) {
            // do-nothing
        }
        finish();
    }

    private void updateViews() {
        // Body and time are filled only the first time their views are found, so a later call to
        // updateViews only refreshes the title.
        if (bodyView == null) {
            bodyView = (TextView) findViewById(R.id.view_message_detail_body);
            if (bodyView != null) {
                bodyView.setText(smsMessage.getBody());
            }
        }
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.view_message_detail_time);
            if (timeView != null) {
                timeView.setText(TimeUtils.formatDateTimeWithContext(this, smsMessage.getOccurTime()));
            }
        }

        String contactName = null;
        contactName = ContactUtils.findContactName(this,
                smsMessage.getFromAddress());
        String title;
        // When no contact matches, the title is the bare address; when a contact name N is found
        // for address A, it reads "N(A)".
        if (contactName == null) {
            title = smsMessage.getFromAddress();
        } else {
            title = contactName + "(" + smsMessage.getFromAddress() + ")";
        }
        setTitle(title);
    }


    public void onCall(View v) {
        CallLogHelper.call(this, this.smsMessage.getFromAddress());
    }

    @Override
    protected int getToolbarId() {
        return R.id.layout_top_bar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, and loading happens after it, so the views
        // exist before they are looked up.
        setContentView(R.layout.activity_message_detail);
        super.onCreate(savedInstanceState);

        detailLayout = (RelativeLayout) findViewById(R.id.message_detail_main);
        loadSmsFromIntent();
    }


    public void onCreateFwdRule(View v) {
        Intent it = new Intent(getBaseContext(), EditRuleActivity.class);
        it.putExtra("ruleType",
                PermissionConfig.RULE_TYPE_NUMBER);
        it.putExtra("ruleFrom",
                smsMessage.getFromAddress());
        startActivity(it);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single overflow submenu holds the actions, with item ids 2 call, 4 create rule, 7 copy
        // and 8 forward, ordered 1, 3, 6 and 7; onOptionsItemSelected switches on these ids.
        SubMenu overflow = menu.addSubMenu(
                "overflow_of_sms_session_flow");
        overflow.setIcon(R.drawable.ic_menu_overflow);
        overflow.add(0, 2, 1, getString(R.string.call));
        overflow.add(0, 4, 3, getString(R.string.create_fwd_rule));
        overflow.add(0, 7, 6, getString(R.string.sms_menu_copy));
        overflow.add(0, 8, 7, getString(R.string.fwd_sms));
        // The submenu's own item is forced into the toolbar as the overflow icon.
        MenuItem item = overflow.getItem();
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Confirmation choice 0 deletes every message from this sender, then leaves through exitDetail
     * so that lists are told of the change.
     */
    public void onDeleteAll(View v) {
        DialogUtils.showConfirmDialog(this,
                null, getString(R.string.sms_quick_spam_hint),
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == 0) {
                            SmsForwardHelper.deleteSmsByAddress(NewMessageDetailActivity.this, smsMessage.getFromAddress());
                            exitDetail();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {//电话
            StubLogger.logInfo("sms detail call");

            CallLogHelper.call(this, this.smsMessage.getFromAddress());
        }

        if (item.getItemId() == 4) {//create fwd rule
            StubLogger.logInfo("sms detail create fwd rule");
            Intent it = new Intent(getBaseContext(), EditRuleActivity.class);
            it.putExtra("ruleType",
                    PermissionConfig.RULE_TYPE_NUMBER);
            it.putExtra("ruleFrom",
                    smsMessage.getFromAddress());
            startActivity(it);
        }

        if (item.getItemId() == 5) {//delete session
            StubLogger.logInfo("sms detail delete session");
            DialogUtils.showConfirmDialog(this,
                    null, getString(R.string.sms_quick_spam_hint),
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            if (which == 0) {
                                SmsForwardHelper.deleteSmsByAddress(NewMessageDetailActivity.this, smsMessage.getFromAddress());
                                exitDetail();
                            }
                        }
                    });
        }

        // The "copied" toast appears only when the helper reports that the copy worked.
        if (item.getItemId() == 7) {//复制
            StubLogger.logInfo("sms detail copy");
            if (SmsForwardHelper.copyToClipboard(this, smsMessage)) {
                Toast.makeText(this, R.string.sms_item_copied, Toast.LENGTH_LONG).show();
            }
        }

        if (item.getItemId() == 8) {//转发
            StubLogger.logInfo("sms detail fwd");
            Intent it = new Intent(this, FwdSMSActivity.class);
            // The whole message object goes to the forwarding screen under the "sms" key.
            it.putExtra("sms", smsMessage);
            startActivity(it);
        }

        // Every id falls through to the base handler as well, so the toolbar's own items are still
        // handled there.
        return super.onOptionsItemSelected(item);
    }

    public void onReply(View v) {
        // Only type 0 messages can be answered; for other types the button does nothing.
        if (this.smsMessage.getType() != 0) {
            return;
        }
        replyEdit = (EditText) findViewById(R.id.edt_message_detail_reply);
        if (replyEdit != null) {
            String msg = replyEdit.getText().toString();
            // An empty text, or a message that is not a MessageIn, shows the empty-message hint
            // instead of sending.
            if (msg != null && msg.length() > 0 && smsMessage instanceof MessageIn) {
                String fromAddr = ((MessageIn) smsMessage).getFromAddress();
                SmsForwardHelper.sendLongSms(this, msg, fromAddr);
                // After the send the screen closes and a change notice is posted, so lists can
                // pick up the sent message.
                exitDetail();
            } else {
                Toast.makeText(this, R.string.hint_empty_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onShare(View v) {
        // Only the body goes into the plain-text share; the app name is the subject, and the
        // system chooser picks the target.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String sendBody = smsMessage.getBody();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_tw));
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendBody);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_sms)));
    }

}
