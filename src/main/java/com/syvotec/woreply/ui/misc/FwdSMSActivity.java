package com.syvotec.woreply.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.utils.SmsForwardHelper;

import java.util.ArrayList;

/**
 * Screen for manually forwarding a message. The body is prefilled from the "sms" extra, and
 * recipients are separated by spaces.
 */
public class FwdSMSActivity extends BaseSubActivity {
    EditText recipientsInput;
    EditText bodyInput;
    ISMS sms;

    private void loadIntentSms() {
        Intent i = getIntent();
        // With no extras, sms stays null and the body stays empty. The screen still works for
        // typed text.
        if (i == null || i.getExtras() == null) {
            return;
        }
        // The "sms" extra must be a Serializable that implements ISMS, or the cast fails.
        sms = (ISMS) i.getExtras().getSerializable("sms");
        showSmsBody();
    }

    private void finishForward() {
        App.notifySmsChanged(this);
        this.finish();
    }

    private void showSmsBody() {
        if (bodyInput != null && this.sms != null) {
            bodyInput.setText(sms.getBody());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 111 matches the request code used in onChooseFwdUsers. Chosen contacts are merged into
        // the existing text with a space as separator.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> selected = intent.getStringArrayListExtra("selected");
            String users = recipientsInput.getText().toString();
            users = ContactUtils.appendMissingItems(users, selected, " ").toString();

            recipientsInput.setText(users);
            recipientsInput.setSelected(true);
        }
    }

    public void onChooseFwdUsers(View v) {
        Intent intent = new Intent(this.getBaseContext(), ChooseContactsActivity.class);
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fwd_sms);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        recipientsInput = findViewById(R.id.sms_fwd_recipients);
        bodyInput = findViewById(R.id.sms_fwd_body);
        // The keyboard is forced visible only if the recipients field actually took focus.
        if (recipientsInput.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // This runs after bodyInput is found, because showSmsBody writes into it.
        loadIntentSms();

        setTitle(getString(R.string.fwd_sms));
    }

    public void onCreateAutoFwdRule(View v) {
        Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
        intent.putExtra("ruleType", PermissionConfig.RULE_TYPE_NUMBER);
        if (this.sms != null) {
            // Only incoming messages prefill the rule's sender. Other ISMS types open the rule
            // screen without it.
            if (this.sms instanceof MessageIn) {
                intent.putExtra("ruleFrom", ((MessageIn)this.sms).getFromAddress());
            }
        }
        startActivity(intent);
    }

    public void onFwdSMS(View v) {
        String users = recipientsInput.getText().toString();
        // A blank recipient list or a blank body returns silently, with nothing sent and the
        // screen kept open.
        if (users == null || users.trim().length() == 0) {
            return;
        }
        String body = bodyInput.getText().toString();
        if (body == null || body.trim().length() == 0) {
            return;
        }

        if (users.indexOf(" ") == -1) {
            SmsForwardHelper.sendSms(this, body, users);
        } else {
            // The text is split on single spaces, so "123  456" yields an empty entry between the
            // numbers, and that entry is passed on too. The body is sent untrimmed.
            String[] arr = users.split(" ");
            if (arr != null && arr.length > 0) {
                for(String user: arr) {
                    SmsForwardHelper.sendSms(this, body, user);
                }
            }
        }
        // This is reached after the last send call and closes the screen.
        finishForward();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
