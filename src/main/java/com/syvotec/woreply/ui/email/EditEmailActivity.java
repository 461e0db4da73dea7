/*
 * Lets the user edit and test the SMTP settings that the app keeps in KeyValueStore for forwarding
 * mail. onCreate binds the views, restores the forwarding checkboxes, fills the preset list for
 * the app's channel, attaches it to the spinner, and then loads the stored SMTP values into the
 * fields. Choosing a preset overwrites the host, port, SSL and account fields, and saving writes
 * those fields back to the store. A test send runs on an RxJava io thread and reports back on the
 * main thread through progressDialog, errorView and gmailTipView. testMailDisposable and
 * progressDialog are the only state the send path and onDestroy share.
 */
package com.syvotec.woreply.ui.email;

import com.brirodor.base.utils.StringUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.EmptyUtils;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.TimeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EditEmailActivity extends BaseSubActivity {

    /**
     * Its position indexes are read by applyChinesePreset or applyEnglishPreset, so they must
     * match the order that loadFullPresets or loadShortPresets builds.
     */
    Spinner presetSpinner;
    EditText accountEdit, passwordEdit, hostEdit, portEdit, testTargetEdit;
    TextView errorView, gmailTipView;
    private CheckBox wifiForwardCheck, cloudForwardCheck, sslCheck, smtpSwitchCheck;
    private ProgressDialog progressDialog;
    /**
     * Set in onSubscribe for each test send and disposed in onDestroy, so a late result does not
     * try to update a destroyed activity.
     */
    private Disposable testMailDisposable;
    /**
     * Raw list that backs the spinner's ArrayAdapter. Each load method fills it only while it is
     * empty, so calling one twice adds no duplicates.
     */
    private List presetList = new ArrayList();

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (testMailDisposable != null) {
            testMailDisposable.dispose();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so every findViewById call below resolves
        // against this layout.
        setContentView(R.layout.activity_edit_email);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_configure_smtp));

        showVipTip();

        wifiForwardCheck = findViewById(R.id.wifiForwardCheck);
        smtpSwitchCheck = (CheckBox) findViewById(R.id.smtpSwitchCheck);
        accountEdit = (EditText) findViewById(R.id.accountEdit);
        hostEdit = (EditText) findViewById(R.id.hostEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        testTargetEdit = (EditText) findViewById(R.id.testTargetEdit);
        portEdit = (EditText) findViewById(R.id.portEdit);
        sslCheck = (CheckBox) findViewById(R.id.sslCheck);
        presetSpinner = (Spinner) findViewById(R.id.presetSpinner);
        errorView = (TextView) findViewById(R.id.errorView);
        gmailTipView = (TextView) findViewById(R.id.gmailTipView);
        cloudForwardCheck = findViewById(R.id.cloudForwardCheck);
        // Needs wifiForwardCheck and cloudForwardCheck, so it must run after both are bound.
        restoreCheckboxes();

        // The channel picks both the list filled here and the handler the spinner calls later. A
        // short list paired with applyChinesePreset would map positions to the wrong providers.
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            loadShortPresets();
        } else {
            loadFullPresets();
        }

        // Runs after presetList is filled because the adapter wraps that list.
        setupPresetSpinner();

        loadSmtpSettings();
    }

    private void showVipTip() {
        LinearLayout assistantContactLayout = (LinearLayout) findViewById(R.id.assistantContactLayout);
        // Without an active license, shows the remaining SMTP send count from EmailHelper and a
        // buy button that opens EditVIPActivity with a slide transition. With a license, the whole
        // block is hidden.
        if (!LicenseManager.isLicenseActive(this)) {
            assistantContactLayout.setVisibility(View.VISIBLE);
            TextView remainedSmtpText = findViewById(R.id.remainedSmtpText);
            remainedSmtpText.setText(String.format(getString(R.string.content_vip_remained_smtp), String.valueOf(EmailHelper.getRemainingSmtpCount(EditEmailActivity.this))));
            TextView buyButton = findViewById(R.id.buyButton);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(EditEmailActivity.this, EditVIPActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        } else {
            assistantContactLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three entries: placeholder at 0, then the two choices that applyEnglishPreset handles at 1
     * and 2.
     */
    private void loadShortPresets() {
        if (presetList.size() == 0) {
            presetList.add(getString(R.string.preset_placeholder));
            presetList.add(getString(R.string.preset_gmail));
            presetList.add(getString(R.string.preset_gmail_alt));
        }
    }


    private void restoreCheckboxes() {
        String wifiForward = KeyValueStore.getInstance(this).getValue("FWD_BY_EMAIL_WIFI");
        // A missing key gives null, and so an unchecked box. Only the text "true" (any case) gives
        // a checked box.
        if (wifiForward != null && Boolean.parseBoolean(wifiForward)) {
            wifiForwardCheck.setChecked(true);
        } else {
            wifiForwardCheck.setChecked(false);
        }

        if (EmailHelper.isCloudForwardEnabled(getBaseContext())) {
            cloudForwardCheck.setChecked(true);
        } else {
            cloudForwardCheck.setChecked(false);
        }
    }


    /**
     * Copies the stored SMTP values into the edit fields and wires the auth and show-password
     * toggles. An absent port falls back to 25, and an absent or non-"true" SSL value leaves SSL
     * unchecked.
     */
    private void loadSmtpSettings() {
        String smtpUsername = KeyValueStore.getInstance(this).getValue("EMAIL_SMTP_USER_NAME");
        String smtpHost = KeyValueStore.getInstance(this).getValue("DB_SMTP_HOSTADDR");
        String smtpPassword = KeyValueStore.getInstance(this).getValue("EMAIL_SMTP_USER_PASSWD");
        String testTarget = KeyValueStore.getInstance(this).getValue("DB_SMTP_TEST_TARGET");
        String smtpPort = KeyValueStore.getInstance(this).getValue("DB_SMTP_HOSTADDR_PORT");
        String smtpSSL = KeyValueStore.getInstance(this).getValue("DB_SMTP_SSL");

        final RelativeLayout authLayout = (RelativeLayout) findViewById(R.id.authLayout);
        hostEdit.setText(smtpHost);
        // A saved username alone shows the auth section, even before the switch state is applied
        // below.
        if (StringUtils.isNotBlank(smtpUsername)) {
            authLayout.setVisibility(View.VISIBLE);
            accountEdit.setText(smtpUsername);
        } else {
            accountEdit.setText("");
        }

        passwordEdit.setText(smtpPassword);

        // The listener is attached before the stored switch value is applied so that restoring the
        // value can also toggle authLayout.
        smtpSwitchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                authLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // A missing key parses to false. setChecked fires the listener only when the state
        // actually changes, so a box that already matches the stored value leaves authLayout as
        // the username check set it.
        smtpSwitchCheck.setChecked(Boolean.parseBoolean(KeyValueStore.getInstance(this).getValue("EMAIL_SMTP_SWITCH")));

        CheckBox showPasswordCheck = (CheckBox) findViewById(R.id.showPasswordCheck);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between plain text and the password variation shows or masks the typed
                // password.
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        if (com.brirodor.base.utils.StringUtils.isNotEmpty(testTarget)) {
            testTargetEdit.setText(testTarget);
        }


        if (com.brirodor.base.utils.StringUtils.isNotEmpty(smtpPort)) {
            portEdit.setText(smtpPort);
        } else {
            // With no stored port, the field shows 25.
            portEdit.setText("25");
        }

        if (com.brirodor.base.utils.StringUtils.isNotEmpty(smtpSSL) && Boolean.parseBoolean(smtpSSL)) {
            sslCheck.setChecked(true);
        } else {
            sslCheck.setChecked(false);
        }
    }


    /**
     * Binds presetList to the spinner and selects the placeholder at index 0. Picking any other
     * row fills the fields for the current channel.
     */
    private void setupPresetSpinner() {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, presetList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(adapter);
        presetSpinner.setSelection(0);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Position 0 is the placeholder. Skipping it means the initial selection, or
                // picking the placeholder again, never overwrites the values that loadSmtpSettings
                // put in the fields.
                if (position > 0) {
                    // When neither channel check matches, a selection changes nothing.
                    if (AppStateUtils.isProEnPrefixChannel(EditEmailActivity.this)) {
                        applyEnglishPreset(position);
                    } else if (AppStateUtils.isProCnLikeChannel(EditEmailActivity.this)) {
                        applyChinesePreset(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    /**
     * Case numbers follow loadFullPresets: for example, position 3 is the fourth entry added there
     * and runs fillAliyun.
     */
    private void applyChinesePreset(int position) {
        switch (position) {
            case 0:
                clearSmtpFields();
                break;
            case 1:
                fillSina139();
                break;
            case 2:
                fillSina();
                break;
            case 3:
                fillAliyun();
                break;
            case 4:
                fillQq();
                break;
            case 5:
                fill163();
                break;
            default:
                break;
        }
    }

    /**
     * Case numbers follow loadShortPresets. Position 2 asks the user before changing anything,
     * while position 1 fills the fields at once.
     */
    private void applyEnglishPreset(int position) {
        switch (position) {
            case 0:
                clearSmtpFields();
                break;
            case 1:
                fillGmail();
                break;
            case 2:
                showGmailHostChoice();
                break;
            default:
                break;
        }
    }

    /**
     * Like the other fill methods, only host, port, SSL flag and account change. The password and
     * test target keep what the user typed.
     */
    private void fillSina139() {
        hostEdit.setText("smtp.139.com");
        portEdit.setText("25");
        sslCheck.setChecked(false);
        accountEdit.setText("xxx@139.com");
    }

    private void fill163() {
        hostEdit.setText("smtp.163.com");
        portEdit.setText("25");
        sslCheck.setChecked(false);
        accountEdit.setText("xxx@163.com");
    }

    private void fillAliyun() {
        hostEdit.setText("smtp.aliyun.com");
        portEdit.setText("25");
        sslCheck.setChecked(false);
        accountEdit.setText("xxx@aliyun.com");
    }

    /**
     * Resets the fields, but port goes back to 25 rather than being left blank.
     */
    private void clearSmtpFields() {
        hostEdit.setText("");
        portEdit.setText("25");
        sslCheck.setChecked(false);
        accountEdit.setText("");
    }

    /**
     * Port 587 with the SSL box checked. fillQq uses 465 with SSL, and the other providers use 25
     * without SSL.
     */
    private void fillGmail() {
        hostEdit.setText("smtp.gmail.com");
        portEdit.setText("587");
        sslCheck.setChecked(true);
        accountEdit.setText("xxxxx@gmail.com");
    }

    /**
     * Asks for confirmation before switching to the relay host. Only button index 0 applies it,
     * and any other answer leaves the fields unchanged.
     */
    private void showGmailHostChoice() {
        DialogUtils.showConfirmDialog(this,
                R.string.dialog_title_gmail_smtp_host,
                R.string.gmail_smtp_host,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == 0) {
                            // onSendTestMail refuses this host unless the recipient address ends
                            // in gmail.com.
                            hostEdit.setText("aspmx.l.google.com");
                            portEdit.setText("25");
                            sslCheck.setChecked(false);
                            accountEdit.setText("xxx@gmail.com");
                        }
                    }
                });
    }

    private void fillQq() {
        hostEdit.setText("smtp.qq.com");
        portEdit.setText("465");
        sslCheck.setChecked(true);
        accountEdit.setText("xxx@qq.com");
    }

    private void fillSina() {
        hostEdit.setText("smtp.sina.com");
        portEdit.setText("25");
        sslCheck.setChecked(false);
        accountEdit.setText("xxx@sina.com");
    }

    /**
     * Builds a one-off request and sends it on an io thread. Any exception thrown inside
     * subscribe, including a non-numeric port in Integer.parseInt, reaches onError and is shown
     * through showSendError.
     */
    private void sendTestMail(final String testTarget, final String account, final String password, final String host, final String port, final boolean ssl) {
        final SendMailRequest sendMailRequest = new SendMailRequest();
        String tmpTo = testTarget;
        if (tmpTo.indexOf(" ") != -1) {
            tmpTo = tmpTo.substring(0, tmpTo.indexOf(" "));
        }
        sendMailRequest.setTo(tmpTo);
        // The timestamp makes each test subject different, and the current millis also serves as
        // the request's key.
        sendMailRequest.setSubject("test mail from smsrelay " + TimeUtils.formatDateTime(System.currentTimeMillis()));
        sendMailRequest.setBody("test mail body.");
        sendMailRequest.setSmsKey(String.valueOf(System.currentTimeMillis()));
        // Send in the background and report the result on the main thread.
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                final boolean ok = sendMailWithSettings(account, password, host, port, ssl, sendMailRequest);
                // Emits the helper's boolean result. A false value is reported as a failure with
                // an empty message.
                emitter.onNext(ok);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void handleResult(Boolean res) {
                        if (res.booleanValue()) {
                            showSendSuccess();
                        } else {
                            showSendError("");
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs on subscription, before the background send starts, so the progress
                        // dialog is up before any result can arrive.
                        testMailDisposable = d;
                        showSendingProgress();
                    }

                    @Override
                    public void onNext(Object o) {

                        handleResult((Boolean) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                        showSendError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Converts the port text to an int and passes the fields straight to
     * EmailHelper.sendMailDirect. A blank or non-numeric port throws NumberFormatException here.
     */
    private boolean sendMailWithSettings(final String account, final String password, final String host, final String port, final boolean ssl, SendMailRequest sendMailRequest) throws Exception {
        return EmailHelper.sendMailDirect(EditEmailActivity.this, host, Integer.parseInt(port), account, password, sendMailRequest, ssl);
    }

    /**
     * Six entries: placeholder at 0, then the five providers in the order that
     * applyChinesePreset's cases 1 to 5 expect.
     */
    private void loadFullPresets() {
        if (presetList.size() == 0) {
            presetList.add(getString(R.string.preset_placeholder));
            presetList.add(getString(R.string.preset_139));
            presetList.add(getString(R.string.preset_sina));
            presetList.add(getString(R.string.preset_aliyun));
            presetList.add(getString(R.string.preset_qq));
            presetList.add(getString(R.string.preset_netease));
        }
    }

    /**
     * Dismiss errors are swallowed so that a dialog whose window is already gone cannot stop the
     * error from being shown.
     */
    public void showSendError(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
        if (errorView != null) {
            // msg is empty when the server call returned false, and it is the exception text when
            // the send threw.
            errorView.setText(String.format(getString(R.string.text_send_mail_fail), msg));
            errorView.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, getString(R.string.tip_mail_send_fail), Toast.LENGTH_SHORT).show();

        // The extra help text appears only when the host field, trimmed, is exactly
        // smtp.gmail.com.
        if (hostEdit.getText().toString().trim().equals("smtp.gmail.com")) {
            gmailTipView.setText(Html.fromHtml(String.format(getString(R.string.gmail_tip_content))));
            gmailTipView.setVisibility(View.VISIBLE);
        }
    }

    public void showSendingProgress() {
        // Indeterminate and not cancelable, so the user waits for the result. Success, error and
        // onDestroy each dismiss it.
        progressDialog = ProgressDialog.show(this, getString(R.string.tip_being_sending), getString(R.string.tip_being_sending), true, false);
    }

    /**
     * Hides any earlier error and help text left by a failed attempt before showing the success
     * toast.
     */
    public void showSendSuccess() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (gmailTipView != null) {
                gmailTipView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        Toast.makeText(this, com.brirodor.base.R.string.operation_success, Toast.LENGTH_LONG).show();
    }

    public void onHelpMail(View view) {
        android.net.Uri dest = android.net.Uri.parse("http://www.smsrelay.example?t=help_email");
        // The English channel gets a different help page. Any other channel uses the default page.
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            dest = android.net.Uri.parse("https://www.smsrelay.example/en/?t=help_setup");
        }
        android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW", dest);
        try {
            this.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.tip_web_browser_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the cloud-forward switch first. When it is on, the method saves, marks the database
     * changed and closes without checking or storing any other field, including the Wi-Fi option.
     */
    public void onSaveMailSettings(View view) {
        KeyValueStore.getInstance(this).putValue("DB_EMAIL_FWDBYCLOUD_SWITCH", String.valueOf(cloudForwardCheck.isChecked()));
        if (cloudForwardCheck.isChecked()) {
            BackupHelper.markDbChanged(this);
            Toast.makeText(this, com.brirodor.base.R.string.save_success, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        String account = accountEdit.getText().toString().trim();

        // An empty account or host stops the save before anything but the cloud switch has been
        // written.
        if (com.brirodor.base.utils.StringUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.tip_mail_account_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (com.brirodor.base.utils.StringUtils.isEmpty(hostEdit.getText().toString().trim())) {
            Toast.makeText(this, R.string.tip_mail_host_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        KeyValueStore.getInstance(this).putValue("FWD_BY_EMAIL_WIFI", String.valueOf(wifiForwardCheck.isChecked()));

        KeyValueStore.getInstance(this).putValue("EMAIL_SMTP_SWITCH", String.valueOf(smtpSwitchCheck.isChecked()));

        KeyValueStore.getInstance(this).putValue("EMAIL_SMTP_USER_NAME", String.valueOf(account));
        // Stored as typed, without trimming, unlike the account, host and port.
        KeyValueStore.getInstance(this).putValue("EMAIL_SMTP_USER_PASSWD", String.valueOf(passwordEdit.getText()));

        KeyValueStore.getInstance(this).putValue("DB_SMTP_HOSTADDR", hostEdit.getText().toString().trim());
        KeyValueStore.getInstance(this).putValue("DB_SMTP_HOSTADDR_PORT", portEdit.getText().toString().trim());
        KeyValueStore.getInstance(this).putValue("DB_SMTP_SSL", String.valueOf(sslCheck.isChecked()));
        String testTarget = this.testTargetEdit.getText().toString().trim();
        // A cleared test-target field leaves the previously stored target in place.
        if (com.brirodor.base.utils.StringUtils.isNotEmpty(testTarget)) {
            KeyValueStore.getInstance(this).putValue("DB_SMTP_TEST_TARGET", String.valueOf(testTarget));
        }

        // Flags the stored data as changed for BackupHelper, then closes the screen.
        BackupHelper.markDbChanged(this);
        Toast.makeText(this, com.brirodor.base.R.string.save_success, Toast.LENGTH_LONG).show();
        this.finish();
    }

    public void onSendTestMail(View view) {
        String testTarget = ((EditText) findViewById(R.id.testTargetEdit)).getText().toString().trim();
        // Checks run in order: recipient format, account, all required fields, then the relay-host
        // rule. The first one that fails shows its toast and stops the send.
        if (com.brirodor.base.utils.StringUtils.isEmpty(testTarget) || !EmailHelper.isValidEmail(testTarget)) {
            Toast.makeText(this, com.brirodor.base.R.string.tip_invalid_email, Toast.LENGTH_LONG).show();
            return;
        }
        if (com.brirodor.base.utils.StringUtils.isEmpty(accountEdit.getText().toString().trim())) {
            Toast.makeText(this, R.string.tip_mail_account_empty, Toast.LENGTH_LONG).show();
            return;
        }
        final String account = accountEdit.getText().toString().trim();
        final String host = hostEdit.getText().toString().trim();
        final String port = portEdit.getText().toString().trim();
        final boolean ssl = sslCheck.isChecked();
        final String password = passwordEdit.getText().toString().trim();
        // The password is trimmed here, so a password made only of spaces counts as empty.
        if (EmptyUtils.isEmpty(account) || EmptyUtils.isEmpty(password) || EmptyUtils.isEmpty(testTarget) || EmptyUtils.isEmpty(host)) {
            Toast.makeText(this, R.string.send_mail_field_empty, Toast.LENGTH_LONG).show();
            return;
        }
        if (host.equals("aspmx.l.google.com") && !testTarget.toLowerCase().endsWith("gmail.com")) {
            Toast.makeText(this, R.string.tip_gmail_forward_target_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        DialogUtils.showConfirmDialog(this,
                R.string.label_send_mail_confirm,
                R.string.confirm_send_mail,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Only button index 0 starts the send. The values captured above are used,
                        // so edits made while the dialog is open are ignored.
                        if (which == 0) {
                            sendTestMail(testTarget, account, password, host, port, ssl);
                        }
                    }
                });
    }

    /**
     * Only reveals the test-mail section and shows a hint. The send itself starts from
     * onSendTestMail.
     */
    public void onStartSendTestMail(View view) {
        RelativeLayout testMailLayout = (RelativeLayout) findViewById(R.id.testMailLayout);
        if (testMailLayout != null) {
            testMailLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.tip_start_send_test_mail, Toast.LENGTH_LONG).show();
        }
    }

    public void onTestGmail(View view) {
        DialogUtils.showConfirmDialog(this,
                R.string.label_send_mail_confirm,
                R.string.confirm_send_mail,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                    }
                });

    }

}
