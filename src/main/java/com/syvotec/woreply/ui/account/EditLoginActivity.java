/*
 * Login and logout screen for the server account. When LoginStateStore reports a logged-in user,
 * the screen shows account info and a logout button; otherwise it shows the username and password
 * form. A login validates the input and checks the network, then runs requestLogin on an RxJava io
 * thread. onLoginResponse handles the reply on the main thread, records the login state and
 * credentials, and offers either a restore or a backup. The username and password fields are
 * filled by validateInput and read later by the background request and by onLoginResponse, so
 * validation must run first.
 */
package com.syvotec.woreply.ui.account;

import app.util.CryptoUtils2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.BackupSettings;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.Base64Utils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.ErrorTextCallback;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.LoginStateStore;
import com.syvotec.woreply.utils.NetworkUtils;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.woreply.utils.WebForwardUtils;
import com.syvotec.wozhuan3.common.domain.LoginRequest;
import com.syvotec.wozhuan3.common.domain.LoginResponse;
import com.syvotec.wozhuan3.common.domain.LoginWrapperRequest;
import com.syvotec.wozhuan3.common.domain.LoginWrapperResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class EditLoginActivity extends BaseSubActivity {

    /**
     * Static, so every instance shares it; it is used only by requestLogin on the background
     * thread.
     */
    private static HttpTextClient httpClient = new HttpTextClient();
    private EditText etPassword;
    private EditText etUsername;
    private Gson gson = new Gson();
    /**
     * Created in onCreate on the main thread. showErrorDialog posts through it so that error
     * dialogs can be requested from any thread.
     */
    private Handler handler;
    /**
     * True only when the launching intent carried fromRegister=true; it decides whether
     * finishWithResult sets a result.
     */
    private boolean fromRegister;

    private ProgressDialog progressDialog;

    /**
     * Kept so that onDestroy can cancel a login that is still in flight.
     */
    private Disposable loginDisposable;

     /**
      * Filled by validateInput with the trimmed inputs. Read by submitLogin's background task and
      * by onLoginResponse when it saves the credentials.
      */
     private String username;
    private String password;

    /**
     * Maps an error code to its message. Codes 1, 2, 4 and 5 have strings; any other code yields
     * an empty string, so the dialog then shows no body text.
     */
    private String errorMessage(int code) {
        switch (code) {
            case 1:
                return getString(R.string.error2);
            case 2:
                return getString(R.string.error3);
            case 4:
                return getString(R.string.msg_reappy_last_register);
            case 5:
                return getString(R.string.msg_failed_login);
        }
        return "";
    }


    /**
     * Switches between the logged-in view (info text and logout button) and the login form,
     * according to LoginStateStore.
     */
    private void initViews() {
        etPassword = (EditText) findViewById(R.id.etPassword);
        etUsername = (EditText) findViewById(R.id.etUsername);
        boolean isLoggedIn = LoginStateStore.isLoggedIn(this);
        if (isLoggedIn) {
            showVersionInfo();
            findViewById(R.id.tvVersionInfo).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSaveLogout).setVisibility(View.VISIBLE);

            findViewById(R.id.btnSaveLogin).setVisibility(View.GONE);
            findViewById(R.id.tableRowUsername).setVisibility(View.GONE);

            findViewById(R.id.tableRowPassword).setVisibility(View.GONE);
            findViewById(R.id.tvLoginHint).setVisibility(View.GONE);
            findViewById(R.id.tableRowFoot).setVisibility(View.GONE);


        } else {
            findViewById(R.id.tvVersionInfo).setVisibility(View.GONE);
            findViewById(R.id.btnSaveLogout).setVisibility(View.GONE);

            findViewById(R.id.btnSaveLogin).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRowUsername).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRowPassword).setVisibility(View.VISIBLE);
            findViewById(R.id.tvLoginHint).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRowFoot).setVisibility(View.VISIBLE);

        }

        // fromRegister stays false when the extras are absent, empty or lack the key.
        if (getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().size()>0) {
            fromRegister = getIntent().getExtras().getBoolean("fromRegister", false);
        }
    }

    /**
     * The format string receives three arguments in order: web user name, mobile number and
     * nickname. The result is rendered as HTML.
     */
    private void showVersionInfo() {
        TextView tvVersionInfo = (TextView)findViewById(R.id.tvVersionInfo);
        tvVersionInfo.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.longPressLoggedIn),
                                WebForwardUtils.getWebUserName(EditLoginActivity.this),
                                RegisterManager.getMobile(EditLoginActivity.this),
                                RegisterManager.getNickname(EditLoginActivity.this))));
    }


    /**
     * Posting through the handler lets worker threads call this. Choosing the first option (which
     * == 0) closes the screen, and any exception from finish is ignored.
     */
    private void showErrorDialog(final String errorMsg) {
        handler.post(new Runnable() {
            public void run() {
                DialogUtils.showConfirmDialog(EditLoginActivity.this, getString(R.string.login_failed_title),
                        errorMsg,
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                                if (which == 0) {
                                    try {
                                        finish();
                                    } catch (Exception e) {
                                    }
                                }

                            }

                        });
            }
        });
    }

    private void showErrorCode(int code) {
        String msg = errorMessage(code);
        showErrorDialog(msg);
    }

    /**
     * Builds a LoginRequest from the current time in milliseconds, the user name, the device id
     * and the password, and serialises it with Gson. That JSON is passed through
     * CryptoUtils2.crypt with the tag 'login', wrapped, and posted to the login endpoint. This is
     * a blocking network call, so submitLogin runs it on the io scheduler.
     */
    private String requestLogin(String username, String password) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setTime(String.valueOf(System.currentTimeMillis()));
        loginRequest.setUserName(username);
        loginRequest.setDeviceId(App.getDeviceId(this));
        loginRequest.setUserPasswd(password);
        String json = gson.toJson(loginRequest);
        LoginWrapperRequest wrapperRequest = new LoginWrapperRequest();
        wrapperRequest.setLoginRequest(CryptoUtils2.crypt(json, "login"));
        String wrapperJson = gson.toJson(wrapperRequest);
        String response = httpClient.postText(this, ServerUrls.smsWebServiceUrl(this) + "/login", wrapperJson);

        return response;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that its views, including the toolbar, exist
        // when the base class initialises.
        setContentView(R.layout.activity_edit_login);
        super.onCreate(savedInstanceState);
        handler = new Handler();
        initViews();
        setTitle(getString(R.string.menu_login));

    }

    /**
     * Stops at the first failed check (invalid input, then no network); only after both pass does
     * the background login start.
     */
    public void onSaveLogin(final View view) {

        if (!validateInput()) {
            Toast.makeText(this, R.string.dialog_title_input_onfsc, Toast.LENGTH_SHORT).show();
            return;
        }


        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_need_network, Toast.LENGTH_LONG).show();
            return;
        }

        submitLogin();

    }

    public void onSaveLogout(final View view) {


        // Logout is local only: after confirmation the stored login flag is cleared and the screen
        // closes, with no server call.
        DialogUtils.showConfirmDialog(this,
                R.string.dialog_title_info,
                R.string.msg_q_confirm_logout,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == 0) {
                            LoginStateStore.setLoggedIn(EditLoginActivity.this, false);
                            Toast.makeText(EditLoginActivity.this, R.string.msg_logged_out, Toast.LENGTH_LONG).show();

                            finish();

                        }

                    }

                });
    }


    /**
     * As a side effect, stores the trimmed values in the username and password fields. A
     * 5-character password such as 'abc12' fails with its own error9 toast, and onSaveLogin then
     * also shows its generic toast.
     */
    private boolean validateInput() {
         username = etUsername.getText().toString().trim();
        if (StringUtils.isEmpty(username)) {
            return false;
        }
         password = etPassword.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            return false;
        }
        if (StringUtils.isNotEmpty(password) && password.length() < 6) {
            Toast.makeText(this, R.string.error9, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The passed message is only logged; the user always sees the message for code 5.
     */
    public void onLoginFailed(String errorMsg) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        AppLog.logDebug("onFailedLogin:"+errorMsg);
        showErrorCode(5);

    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @SuppressWarnings("unchecked")
    private void submitLogin() {

        // The request runs on the io scheduler, while results and errors arrive on the main
        // thread, so the observer callbacks can touch views.
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe( ObservableEmitter emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(requestLogin(username, password));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // submitLogin is called from a click handler, so onSubscribe runs on the
                        // main thread and the progress dialog appears before the request
                        // completes.
                        loginDisposable = d;
                        showProgress();
                    }

                    public void handleResult(String responseText) {
                        // A null or empty response body counts as a failure and goes through
                        // onLoginFailed.
                        if (responseText != null && responseText.length() > 0) {
                            onLoginResponse(responseText);
                        } else {
                            onLoginFailed("Empty SMS");
                        }

                    }

                    @Override
                    public void onNext(Object value) {
                        handleResult((String) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by requestLogin, such as IOException or the checked
                        // security exceptions it declares, arrive here.
                        onLoginFailed(e.getMessage());
                        AppLog.logException("",e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    public void showProgress() {

        // The dialog is indeterminate and cancelable; onLoginFailed or onLoginResponse dismisses
        // it.
        progressDialog = ProgressDialog.show(this, getString(R.string.msg_please_wait),
                getString(R.string.msg_please_wait), true, true);
    }


    /**
     * Offered after a login when the server reports no backup. Whatever the user chooses, the
     * screen then closes through finishWithResult.
     */
    private void confirmBackup() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_need_network, Toast.LENGTH_LONG).show();
            return;
        }

        DialogUtils.showConfirmDialog(this, getString(R.string.dialog_title_info),
                getString(R.string.msg_launch_backup_hint),
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == 0) {
                            StubLogger.logInfo("backup now");
                            BackupHelper.startBackup(EditLoginActivity.this);
                        }
                        finishActivity(EditLoginActivity.this);
                    }

                });
    }

    /**
     * Only a screen started with fromRegister returns RESULT_OK with loginOk=true; otherwise it
     * simply finishes with the default result.
     */
    private void finishWithResult() {
        if (fromRegister) {
            Intent data = new Intent();
            data.putExtra("loginOk", true);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }


    /**
     * Offered when the server reports an existing backup. Confirming starts the restore, and the
     * screen closes either way.
     */
    private void confirmRestore() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_need_network, Toast.LENGTH_LONG).show();
            return;
        }

        DialogUtils.showConfirmDialog(this, getString(R.string.dialog_title_info),
                getString(R.string.msg_launch_restore_hint),
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == 0) {
                            restoreBackupFor(EditLoginActivity.this);
                        }
                        finishActivity(EditLoginActivity.this);
                    }

                });
    }

    /**
     * BackupHelper delivers the stored text to onText, or a failure to onError.
     */
    private void restoreFromBackup() {

        Toast.makeText(this, R.string.msg_restoring, Toast.LENGTH_SHORT).show();
        final Context activity = this;
        BackupHelper.startRestore(activity, new ErrorTextCallback() {
            @Override
            public void onError(Exception e) {
                AppLog.logException(e.getMessage(), e);
                Toast.makeText(activity, R.string.msg_restore_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onText(String text) {
                Toast.makeText(activity, R.string.msg_restore_partly, Toast.LENGTH_SHORT).show();
                BackupSettings backupSettings;
                // The text is first parsed as BackupSettings JSON. If that throws, it is
                // base64-decoded and parsed again, and if both attempts fail backupSettings
                // becomes null.
                try {
                    backupSettings = getGson(EditLoginActivity.this).fromJson(text, BackupSettings.class);
                } catch (Exception e) {
                    // the backup may be stored base64-encoded
                    try {
                        backupSettings = getGson(EditLoginActivity.this).fromJson(Base64Utils.base64Decode(text), BackupSettings.class);
                    } catch (Exception e2) {
                        backupSettings = null;
                    }
                }
                try {
                    // A null result is turned into an exception so that it shares the failure
                    // toast and logging below.
                    if (backupSettings == null) {
                        throw new Exception();
                    } else {
                        // The settings are applied first, then registration runs again, and only
                        // then is the finished toast shown.
                        BackupHelper.applySettings(activity, backupSettings);
                        RegisterManager.getInstance().register(activity, true);
                        Toast.makeText(activity, R.string.msg_restore_finished, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    AppLog.logException(text, e);
                    Toast.makeText(activity, R.string.msg_restore_failed, Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * Parses the reply in two steps: first the outer LoginWrapperResponse, then its loginResponse
     * after passing it through CryptoUtils2.crypt with the tag 'loginResponse'. Any failure in
     * this parsing leaves response null, which is handled as a failed login.
     */
    public void onLoginResponse(String responseText) {

        if (progressDialog != null) {
            try {

                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        LoginResponse response = null;
        try {
            LoginWrapperResponse respText = gson.fromJson(responseText, LoginWrapperResponse.class);

            String loginResponse = CryptoUtils2.crypt(respText.getLoginResponse(), "loginResponse");
            response = gson.fromJson(loginResponse, LoginResponse.class);
            AppLog.logDebug("got resp:"+response);
        } catch (Exception e) {
            AppLog.logException("",e);
        }
        // On success the login flag is set and nickname and mobile are stored only when non-empty.
        // The typed credentials are saved under FWD_WEB_USER_NAME and FWD_WEB_USER_PASSWD.
        if (response != null && response.isSuccessful()) {
            try {
                Toast.makeText(EditLoginActivity.this, R.string.msg_registration_successful, Toast.LENGTH_LONG).show();
                LoginStateStore.setLoggedIn(this, true);

                if (StringUtils.isNotEmpty(response.getNickName())) {
                    KeyValueStore.getInstance(this).putValue("user.nickname", response.getNickName());
                }
                if (StringUtils.isNotEmpty(response.getMobileNumber())) {
                    KeyValueStore.getInstance(this).putValue("user.mobile", response.getMobileNumber());
                }

                KeyValueStore.getInstance(this).putValue("FWD_WEB_USER_NAME",username);
                KeyValueStore.getInstance(this).putValue("FWD_WEB_USER_PASSWD",password);


                // The server's hasBackup flag chooses the follow-up dialog, and either dialog ends
                // the screen.
                if (response.isHasBackup()) {
                    confirmRestore();
                } else {
                    confirmBackup();
                }
            } catch (Exception e) {
                AppLog.logException("",e);
            }
        } else {

            // A failure clears the login flag. A parsed response shows the message for its code,
            // while an unparsable one shows the raw response text.
            LoginStateStore.setLoggedIn(this, false);

            if (response != null) {
                showErrorCode(response.getCode());
            } else {
                showErrorDialog(responseText);
            }


        }
    }

    /**
     * These static accessors give package code and the anonymous listeners here a way to reach the
     * activity's private fields and methods.
     */
    static EditText getPasswordView(EditLoginActivity myActivity) {
        return myActivity.etPassword;
    }

    static EditText getUsernameView(EditLoginActivity myActivity) {
        return myActivity.etUsername;
    }

    static Gson getGson(EditLoginActivity myActivity) {
        return myActivity.gson;
    }

    /**
     * Runs the same blocking network call as requestLogin, so it belongs off the main thread.
     */
    static String performLogin(EditLoginActivity myActivity, String username, String password) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        return myActivity.requestLogin( username,  password);
    }

    static void finishActivity(EditLoginActivity myActivity) {
        myActivity.finishWithResult();
    }

    static void restoreBackupFor(EditLoginActivity myActivity) {
        myActivity.restoreFromBackup();
    }

    /**
     * Returns false to turn off the base class's secondary check for this screen.
     */
    @Override
    protected boolean isSecondaryCheckEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the observer from receiving the login result after the activity is
        // destroyed.
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        super.onDestroy();
    }



}
