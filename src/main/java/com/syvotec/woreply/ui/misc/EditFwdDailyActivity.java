/*
 * Lets the user set up and trigger forwarding by mail. A switch, a target address and an hour of
 * day are read from and written to the "DB_FWDDAILY_MAP" entries of KeyValueStore. Two buttons
 * send at once, one with the request from DailyForwardUtils.buildAllSmsRequest and one with
 * buildDailySmsRequest. Each first checks the typed address and a recent-send guard, then asks for
 * confirmation. The request goes to SendMailThread with a callback wrapped by onUiThread, so the
 * progressDialog field is dismissed and the send time is stored on the UI thread. Saving checks
 * the address and an hour from 0 to 23, then writes all three settings and closes the screen.
 */
package com.syvotec.woreply.ui.misc;

import app.background.SendMailThread;

import com.brirodor.base.utils.StringUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.utils.DailyForwardUtils;
import com.syvotec.woreply.utils.ExtendedCallback;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.AppLog;

public class EditFwdDailyActivity extends BaseSubActivity {
    private CheckBox switchCheckBox;
    private EditText emailEdit;
    private EditText hourEdit;
    private LinearLayout timeLayout;
    private LinearLayout detailLayout;
    /**
     * Set by sendAllMail or sendDailyMail and dismissed from their callbacks; a second send
     * replaces the reference to the first dialog.
     */
    private ProgressDialog progressDialog;

    private void initViews() {
        switchCheckBox = findViewById(R.id.switch_button);
        emailEdit = findViewById(R.id.edit_email);
        hourEdit = findViewById(R.id.edit_hour);
        timeLayout = findViewById(R.id.linear_layout_time);
        detailLayout = findViewById(R.id.linear_layout_fwd_daily);

        // This listener is registered before loadSettings runs, so the setChecked(true) there also
        // fires it and shows both sections.
        switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                detailLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // loadSettings needs the views found above, so it must come after them.
        loadSettings();
    }
    /**
     * Fills the form from stored settings; a field with nothing stored keeps its layout default.
     */
    private void loadSettings() {
        String switchValue =
                KeyValueStore.getInstance(this).getFromMap("DB_FWDDAILY_MAP",
                        "DB_FWDDAILY_SWITCH");
        // Only a stored value that Boolean.parseBoolean reads as true turns the switch on, so
        // "TRUE" counts and "yes" does not; any other value hides both sections.
        if (StringUtils.isNotBlank(switchValue) && Boolean.parseBoolean(switchValue)) {
            switchCheckBox.setChecked(true);
            timeLayout.setVisibility(LinearLayout.VISIBLE);
            detailLayout.setVisibility(LinearLayout.VISIBLE);
        }
        else {
            timeLayout.setVisibility(LinearLayout.GONE);
            detailLayout.setVisibility(LinearLayout.GONE);
        }

        String emailValue =
                KeyValueStore.getInstance(this).getFromMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_EMAIL");
        if (StringUtils.isNotBlank(emailValue)) {
            emailEdit.setText(emailValue);
        }

        int hourValue =
                DailyForwardUtils.getDailyForwardHour(this);
        // A negative hour from DailyForwardUtils is treated as unset and leaves the hour box
        // empty.
        if (hourValue >= 0) {
            hourEdit.setText(String.valueOf(hourValue));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the view named by getToolbarId already
        // exists when the base class runs.
        setContentView(R.layout.activity_edit_fwd_daily);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_activity_fwd_daily));
        initViews();
    }

    /**
     * The guards run in order: license, then a valid typed address, then the recent-send check,
     * then a confirm dialog; each failing guard shows a message and stops.
     */
    public void onFwdAllNow(View v) {
        // Check license first
        if (!LicenseManager.isLicenseActive(this)) {
            // Without an active license the user is offered EditVIPActivity instead, and only
            // choice 0 opens it.
            DialogUtils.showConfirmDialog(this, R.string.title_dialog_warning,
                    R.string.content_share_app_version, new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            if (which == 0){
                                Intent intent = new Intent(EditFwdDailyActivity.this,
                                        EditVIPActivity.class);
                                startActivity(intent);
                                EditFwdDailyActivity.this.overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
                            }
                        }
                    });
            return;
        }

        // Unlike onFwdDailyNow, this method does not store the address.
        final String email = getValidEmail();
        if (StringUtils.isBlank(email)) {
            Toast.makeText(this, R.string.toast_input_correct_email, Toast.LENGTH_LONG).show();
            return;
        }
        if (DailyForwardUtils.wasAllForwardedRecently(this)) {
            // The literal 30 only fills the message text; whether a send counts as recent is
            // decided inside wasAllForwardedRecently.
            Toast.makeText(this, String.format(this.getString(R.string.toast_forwarded_no_twice_parameterize), String.valueOf(30)), Toast.LENGTH_LONG).show();
            return;
        }
        // email is final, so the listener sends to the address checked above even if the box
        // changes while the dialog is open.
        DialogUtils.showConfirmDialog(EditFwdDailyActivity.this, R.string.title_dialog_warning, R.string.toast_forward_all_history_msg, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0){
                    sendAllMail(email);
                }
            }
        });
    }

    public void onFwdDailyNow(View v) {
        final String email = getValidEmail();
        if (StringUtils.isBlank(email)) {
            Toast.makeText(this, R.string.toast_input_correct_email, Toast.LENGTH_LONG).show();
            return;
        }
        // The valid address is stored before the recent-send check, so it is kept even when the
        // send is refused or cancelled.
        KeyValueStore.getInstance(this).putInMap("DB_FWDDAILY_MAP",
                "DB_FWDDAILY_EMAIL", email);
        if (DailyForwardUtils.wasForwardedRecently(this)) {
            // As in onFwdAllNow, "2" only fills the message text.
            Toast.makeText(this, String.format(this.getString(R.string.toast_forwarded_no_twice_parameterize), "2"), Toast.LENGTH_LONG).show();
            return;
        }
        DialogUtils.showConfirmDialog(this, R.string.title_dialog_warning,  R.string.toast_forward_daily_history_msg, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    sendDailyMail(email);
                }
            }
        });
    }

    public void onHelp(View v) {
        Uri uri = Uri.parse("https://www.app-help.example?t=help_web");
        Intent intentx = new Intent(Intent.ACTION_VIEW, uri);
        // Any failure to start a viewer, such as no app able to open the link, ends in a toast.
        try {
            startActivity(intentx);
        } catch (Exception e) {
            Toast.makeText(this, R.string.toast_no_app_can_complete_request,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in order: address, digits, then range. The first failure shows its message and
     * nothing is written. For example, "07" is stored as "7", and "24" stops at the range check.
     */
    public void onSave(View v) {
        String inputEmail = getValidEmail();
        if (StringUtils.isBlank(inputEmail)) {
            Toast.makeText(this, R.string.toast_input_correct_email, Toast.LENGTH_LONG).show();
            return;
        }
        String inputHour = hourEdit.getText().toString().trim();
        if (!StringUtils.isDigits(inputHour)) {
            Toast.makeText(this, R.string.toast_invalid_hour, Toast.LENGTH_LONG).show();
            return;
        }
        int hourInt = Integer.parseInt(inputHour);
        if (hourInt < 0 || hourInt > 23) {
            Toast.makeText(this, R.string.toast_invalid_hour2, Toast.LENGTH_LONG).show();
            return;
        }

        // The switch state is saved even when it is off, so turning it off and saving stores
        // "false".
        boolean state = switchCheckBox.isChecked();
        KeyValueStore.getInstance(this).putInMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_SWITCH",
                String.valueOf(state));
        KeyValueStore.getInstance(this).putInMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_EMAIL", inputEmail);
        KeyValueStore.getInstance(this).putInMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_HOUR",
                String.valueOf(hourInt));
        Toast.makeText(this, R.string.toast_save_succeed, Toast.LENGTH_LONG).show();

        // The screen closes only after all three values are written.
        finish();
    }

    /**
     * Returns the trimmed address, or null when the box is blank or fails StringUtils.isEmail.
     */
    private String getValidEmail() {
        String inputEmail = emailEdit.getText().toString().trim();
        if (StringUtils.isBlank(inputEmail) || !StringUtils.isEmail(inputEmail)) {
            return null;
        } else {
            return inputEmail;
        }
    }
    /**
     * SendMailThread reports from its own thread; the screen's dialog and toasts need the UI
     * thread, so each report is passed on there.
     */
    private ExtendedCallback onUiThread(final ExtendedCallback callback) {
        // All three reports are forwarded, none dropped, so the inner callback decides what to
        // ignore, as the empty onCode handlers below do.
        return new ExtendedCallback() {
            @Override
            public void onSuccess(final String successMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(successMsg);
                    }
                });
            }

            @Override
            public void onCode(final String code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCode(code);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        };
    }

    /**
     * Builds the request, sets its recipient, shows a progress dialog and starts the send. An
     * exception while building is logged and handled like a null request.
     */
    private void sendAllMail(String to) {
        if (StringUtils.isBlank(to)) {
            return;
        }
        SendMailRequest request = null;
        try {
            request = DailyForwardUtils.buildAllSmsRequest(this);
            if (request != null) {
                // The mail goes to the address typed on this screen, saved or not.
                request.setTo(to);
            }

        } catch (Exception exception) {
            AppLog.logException("", exception);
        }
        // A null request, whether returned or caused by an exception, ends with a message before
        // any dialog is shown.
        if (request == null) {
            Toast.makeText(this, R.string.no_sms_now, Toast.LENGTH_LONG).show();
            return;
        }
        // The last two arguments make the dialog indeterminate and cancelable; cancelling hides it
        // but does not stop the thread.
        progressDialog = ProgressDialog.show(this,
                getString(R.string.label_send_forwarding_mail),
                getString(R.string.label_send_forwarding_mail), true, true);

        new SendMailThread(this, request, onUiThread(new ExtendedCallback() {
            @Override
            public void onSuccess(String successMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // This key is written only on success, so a failed send leaves the last recorded
                // time unchanged.
                KeyValueStore.getInstance(EditFwdDailyActivity.this)
                        .putInMap("DB_FWDDAILY_MAP",
                                "DB_FWDDAILY_LASTTIME_ALL",
                                String.valueOf(System.currentTimeMillis()));
                Toast.makeText(EditFwdDailyActivity.this,
                        getString(R.string.toast_forwarding_succeed),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCode(String errorMsg) {
            }

            @Override
            public void onError(Exception e) {
                if (progressDialog != null) {
                    // Errors from dismiss are ignored so that the error toast is still shown.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception exp) {
                    }
                }
                Toast.makeText(EditFwdDailyActivity.this, e.getMessage(),
                        Toast.LENGTH_LONG)
                        .show();
            }
        })).start();
    }

    /**
     * Follows the same flow as sendAllMail and differs only in the request builder, the message
     * for an empty result and the time key written on success.
     */
    private void sendDailyMail(String to) {
        if (StringUtils.isBlank(to)) {
            return;
        }
        SendMailRequest request = null;
        try {
            request = DailyForwardUtils.buildDailySmsRequest(this);
            if (request != null) {
                // The mail goes to the address typed on this screen, saved or not.
                request.setTo(to);
            }

        } catch (Exception exception) {
            AppLog.logException("", exception);
        }
        if (request == null) {
            Toast.makeText(this, R.string.no_sms_now_forward_daily, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog = ProgressDialog.show(this,
                getString(R.string.label_send_forwarding_mail),
                getString(R.string.label_send_forwarding_mail), true, true);

        new SendMailThread(this, request, onUiThread(new ExtendedCallback() {
            @Override
            public void onSuccess(String successMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Written under DB_FWDDAILY_LASTTIME, separate from the key the other send writes,
                // so each send keeps its own last time.
                KeyValueStore.getInstance(EditFwdDailyActivity.this)
                        .putInMap("DB_FWDDAILY_MAP",
                                "DB_FWDDAILY_LASTTIME",
                                String.valueOf(System.currentTimeMillis()));
                Toast.makeText(EditFwdDailyActivity.this,
                        getString(R.string.toast_forwarding_succeed_daily),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCode(String errorMsg) {
            }

            @Override
            public void onError(Exception e) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception exp) {
                    }
                }
                Toast.makeText(EditFwdDailyActivity.this, e.getMessage(),
                        Toast.LENGTH_LONG)
                        .show();
            }
        })).start();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
