/*
 * Locks the app behind a PIN typed on an on-screen keypad and opens MainActivity when it matches.
 * Each digit button appends to pinInput, back removes the last character and clear empties the
 * field. A checkbox switches the field between masked and plain text. The two recovery actions
 * read the bound email or phone from LockSettings and send the stored lock password there, by
 * email when the network is up or by SMS.
 */
package com.syvotec.woreply.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseActivity;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.LockSettings;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.NetworkUtils;

public class LockActivity extends BaseActivity {
    /**
     * Holds the PIN typed so far; the keypad handlers build it one character at a time.
     */
    private EditText pinInput;

    @Override
    protected String[] getPermissions() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock);

        initViews();

        setTitle(getString(R.string.title_forgetActivity));
    }

    private void initViews() {
        pinInput = findViewById(R.id.pininput);
        CheckBox seePasswordBox = findViewById(R.id.see_password);

        seePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The text class without the password variation shows the digits; adding
                    // TYPE_TEXT_VARIATION_PASSWORD masks them again.
                    pinInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    public void onUnLock(View v) {
        Toast.makeText(this, R.string.unlocktip, Toast.LENGTH_SHORT).show();
        // An empty field returns before LockSettings is consulted, so it is neither checked nor
        // cleared.
        if (0 == pinInput.getText().length()) return;

        if (LockSettings.checkLockPassword(this, pinInput.getText().toString())) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            // A wrong PIN clears the field so the next attempt starts empty.
            pinInput.setText("");
            Toast.makeText(this, R.string.password_incorrect, Toast.LENGTH_LONG).show();
        }
    }

    public void onForget2Email(View v) {
        String email = LockSettings.getLockEmail(this);
        // Requires a bound address and a working network; each missing condition gets its own
        // toast and nothing is sent.
        if (StringUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.notice_notbindemail, Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.error_net, Toast.LENGTH_LONG).show();
            return;
        }
        // The password mail is wrapped as a MessageIn for EmailHelper.sendSmsUrgent; its body is
        // pwdbackcontent formatted with the stored password.
        MessageIn messageIn = new MessageIn();
        messageIn.setFromAddress("111111");
        messageIn.setRecvDate(System.currentTimeMillis());
        messageIn.setMessageId("121212");

        messageIn.setBody(String.format(getString(R.string.pwdbackcontent), LockSettings.getLockPassword(this)));
        EmailHelper.sendSmsUrgent(this, messageIn, email);

        Toast.makeText(this, String.format(getString(R.string.startforgetpassword_byemail), email), Toast.LENGTH_LONG).show();
    }

    public void onForget2Phone(View v) {
        // Unlike the email path there is no network check; only an unbound phone stops the send.
        String phone = LockSettings.getLockPhone(this);
        if (StringUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.notice_notbindphonenumber, Toast.LENGTH_LONG).show();
            return;
        }
        SmsForwardHelper.sendSms(this, String.format(getString(R.string.pwdbackcontent), LockSettings.getLockPassword(this)), phone);

        Toast.makeText(this, String.format(getString(R.string.startforgetpassword_byphone), phone), Toast.LENGTH_LONG).show();
    }

    public void onUnLockExit(View v) {
        finish();
    }

    public void onClick0(View v) {
        // Each digit handler appends one character to the current text, so pressing 1 then 2 gives
        // "12".
        pinInput.setText(pinInput.getText().toString() + "0");
    }

    public void onClick1(View v) {
        pinInput.setText(pinInput.getText().toString() + "1");
    }

    public void onClick2(View v) {
        pinInput.setText(pinInput.getText().toString() + "2");
    }

    public void onClick3(View v) {
        pinInput.setText(pinInput.getText().toString() + "3");
    }

    public void onClick4(View v) {
        pinInput.setText(pinInput.getText().toString() + "4");
    }

    public void onClick5(View v) {
        pinInput.setText(pinInput.getText().toString() + "5");
    }

    public void onClick6(View v) {
        pinInput.setText(pinInput.getText().toString() + "6");
    }

    public void onClick7(View v) {
        pinInput.setText(pinInput.getText().toString() + "7");
    }

    public void onClick8(View v) {
        pinInput.setText(pinInput.getText().toString() + "8");
    }

    public void onClick9(View v) {
        pinInput.setText(pinInput.getText().toString() + "9");
    }

    public void onClickBack(View v) {
        String input = pinInput.getText().toString();
        if (input.length() == 0) return;
        // Drops the last character, so "123" becomes "12"; the length check above keeps substring
        // from failing on empty input.
        input = input.substring(0, input.length() - 1);
        pinInput.setText(input);
    }

    public void onClickClear(View v) {
        pinInput.setText("");
    }
}
