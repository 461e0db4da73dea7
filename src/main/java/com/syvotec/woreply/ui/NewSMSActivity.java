/*
 * Screen for composing a text message and sending it to one or more recipients. onCreate binds the
 * views with ButterKnife, wires the send button to onCreateNewSMS and fills in the recipient from
 * a replyTo extra. onNewSMSChooseTo opens the contact chooser for a result, and onActivityResult
 * merges the chosen entries into the recipient field, separated by spaces. onCreateNewSMS checks
 * both fields, splits the recipient text on whitespace and passes each recipient to
 * SmsForwardHelper.sendSms. It then reports the outcome in a toast.
 */
package com.syvotec.woreply.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.SmsForwardHelper;

import java.util.ArrayList;

public class NewSMSActivity extends BaseSubActivity {

    @BindView(R.id.etNewSMSTo)
    EditText etNewSMSTo;
    @BindView(R.id.etNewSMSContent)
    EditText etNewSMSContent;
    @BindView(R.id.rlNewSMSUsers)
    RelativeLayout rlNewSMSUsers;
    @BindView(R.id.rlLastContactSMSUsers)
    RelativeLayout rlLastContactSMSUsers;
    @BindView(R.id.tvBtnTitleSMSNew)
    TextView tvBtnTitleSMSNew;

    /**
     * Acts only when the activity was started with extras that include a non-null replyTo string.
     * Focus then moves to the message body, since the recipient is already filled in.
     */
    private void loadReplyTo() {
        final Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            final String replyTo = intent.getStringExtra("replyTo");
            if (replyTo != null && etNewSMSTo != null) {
                etNewSMSTo.setText(replyTo);
                etNewSMSContent.requestFocus();
            }
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 114 is the request code that onNewSMSChooseTo passes, so only results from the contact
        // chooser are handled here.
        if (requestCode == 114 && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> result = data.getStringArrayListExtra("selected");
            String newTo = etNewSMSTo.getText().toString();
            // The picked entries are merged into whatever is already typed, with a single space as
            // separator. onCreateNewSMS splits recipients on that same whitespace.
            newTo = ContactUtils.appendMissingItems(newTo, result, " ").toString();

            etNewSMSTo.setText(newTo);
            etNewSMSTo.setSelected(true);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is inflated and bound before super.onCreate, so the bound fields and the
        // toolbar view already exist when the base class sets up.
        setContentView(R.layout.activity_newmessage);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        tvBtnTitleSMSNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateNewSMS(v);
            }
        });
        loadReplyTo();
        setTitle(getString(R.string.new_sms_title));
    }

    /**
     * Both fields must be non-blank after trimming; otherwise an incomplete-info toast is shown
     * and nothing is sent.
     */
    public void onCreateNewSMS(final View view) {
        boolean sent = false;
        final ArrayList<String> failed = new ArrayList<>();
        boolean hasEmptyInfo = false;
        if (etNewSMSTo == null || etNewSMSTo.getText().toString().trim().length() == 0) {
            hasEmptyInfo = true;
        }
        if (etNewSMSContent == null || etNewSMSContent.getText().toString().trim().length() == 0) {
            hasEmptyInfo = true;
        }
        if (hasEmptyInfo) {
            final Toast toast = Toast.makeText(this.getBaseContext(), R.string.toast_task_info_incomplete, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        String strTo = null;
        String strContent = null;
        if (etNewSMSTo.getText() != null && etNewSMSTo.getText().toString().trim().length() > 0) {
            strTo = etNewSMSTo.getText().toString().trim();
        }
        if (etNewSMSContent.getText() != null && etNewSMSContent.getText().toString().trim().length() > 0) {
            strContent = etNewSMSContent.getText().toString().trim();
        }
        // Text without a space is treated as a single recipient and sent directly; an exception
        // thrown here is not caught and leaves the method.
        if (strTo != null && strTo.indexOf(" ") == -1) {
            SmsForwardHelper.sendSms(this, strContent, strTo);
            sent = true;
        } else {
            // several recipients separated by spaces
            final String[] tos = strTo.split("\\s+");
            // For example, '555 0100  0199' splits into three recipients. Each send that throws is
            // logged and its recipient is added to failed, while the remaining recipients are
            // still tried.
            for (final String to : tos) {
                try {
                    SmsForwardHelper.sendSms(this, strContent, to);
                    sent = true;
                } catch (Exception e) {
                    Log.e("WoReply2", e.getMessage(), e);
                    failed.add(to);
                }
            }
        }
        // Any failure takes precedence: the toast names only the failed recipients, even if others
        // were sent.
        if (!failed.isEmpty()) {
            Toast.makeText(this.getBaseContext(), "SMS not sent to: " + TextUtils.join(", ", failed), Toast.LENGTH_LONG).show();
        } else if (sent) {
            Toast.makeText(this.getBaseContext(), R.string.toast_sms_sent, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the contact chooser; its selection comes back to onActivityResult under the same
     * request code.
     */
    public void onNewSMSChooseTo(final View view) {
        final Intent intent = new Intent(this.getBaseContext(), ChooseContactsActivity.class);
        startActivityForResult(intent, 114);

    }


}
