/*
 * Collects a phone number, user name, password and nickname for a new account and validates them
 * on the UI thread. It then posts them as JSON to the server's /regall endpoint on an RxJava io
 * thread and handles the reply back on the main thread. onCreate prefills the form from stored
 * account info, a stored mobile number and stored web credentials. validateInput fills the
 * userName, phone, password and nickName fields, which submitRegister sends and the success path
 * stores. A progress dialog shown when the request is subscribed is dismissed on both the success
 * and failure paths, and onDestroy disposes the subscription.
 */
package com.syvotec.woreply.ui.account;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.utils.StringUtils;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.CallLogHelper;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.LoginStateStore;
import com.syvotec.woreply.utils.NetworkUtils;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.woreply.utils.WebForwardUtils;
import com.syvotec.wozhuan3.common.domain.RegAllRequest;
import com.syvotec.wozhuan3.common.domain.RegAllResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * 注册界面
 */
public class EditRegisterActivity extends BaseSubActivity {
    /**
     * Static, so one client instance is shared by every instance of this screen.
     */
    private static HttpTextClient httpHelper = new HttpTextClient();

    private EditText phoneEdit;
    private EditText passwordEdit; 
    private EditText userNameEdit;
    private EditText nickNameEdit;
    private EditText confirmPasswordEdit;
    private ProgressDialog progressDialog;
    private Handler handler;
    private String defaultUserName;
    private String defaultPassword;
    /**
     * Read in initViews as index 0 for a phone number and index 1 for a nickname.
     */
    private String[] savedAccount;

    /**
     * Set by validateInput and read later by the request and the success path, so they hold the
     * values of the last validation, not the live field text.
     */
    private String userName;
    private String phone;
    private String password;
    private String nickName;
    
    private Gson gson = new Gson();

    /**
     * Kept so onDestroy can cancel delivery of an in-flight registration.
     */
    private Disposable registerDisposable;

    /**
     * Posts through the handler so it can be called from any thread; the screen closes only when
     * the dialog reports button 0, and other buttons leave it open.
     */
    private void showDialogAndFinish(String msg)  {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showConfirmDialog(EditRegisterActivity.this, getString(R.string.msg_reg_result), msg, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int btnID) {
                        if (btnID == 0) {
                            try {
                                EditRegisterActivity.this.finish();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * The blocking HTTP call runs on Schedulers.io() and results arrive on the main thread, so the
     * callbacks may touch views. The emitter never signals completion, so a run ends through
     * onNext or onError.
     */
    private void submitRegister() {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                // Any exception thrown by postRegistration is passed by RxJava to onError below.
                emitter.onNext(postRegistration(userName, password, phone, nickName));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    // A plain helper, not an Observer method; onNext casts the emitted value to
                    // String and forwards it here.
                    public void onResult(String json) {
                        onRegisterResponse(json);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        onRegisterFailed(throwable.getMessage());
                    }

                    @Override
                    public void onNext(Object value) {
                        onResult((String) value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Called during subscribe on the caller's thread, which is the click
                        // handler's main thread, so the progress dialog appears before the request
                        // starts.
                        registerDisposable = d;
                        showProgress();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds the request from the validated values plus the device id from App, serialises it with
     * Gson and returns the raw response body unparsed.
     */
    private String postRegistration(String userName, String password, String phoneNumber, String nickName) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        RegAllRequest rar = new RegAllRequest();
        rar.setUserName(userName);
        rar.setUserPasswd(password);
        rar.setDeviceId(App.getDeviceId(this));
        rar.setPhoneNumber(phoneNumber);
        rar.setNickName(nickName);
        String json = gson.toJson(rar);
        String url = ServerUrls.smsWebServiceUrl(this) + "/regall";
        return httpHelper.postText(this, url, json);
    }

    /**
     * Reads and trims the phone, user name, password pair and nickname in that order, storing each
     * in its field, and stops at the first failure. Only the phone check, the mismatch check and
     * the length check show their own toast; a blank user name, password or nickname returns false
     * with no message, leaving the caller's generic toast.
     */
    private boolean validateInput() {
        phone = phoneEdit.getText().toString().trim();
        if (StringUtils.isBlank(phone) || !CallLogHelper.isGlobalPhoneNumber(phone)) {
            Toast.makeText(this, R.string.msg_invalid_mobile, Toast.LENGTH_LONG).show();
            return false;
        }
        userName = userNameEdit.getText().toString().trim();
        if (StringUtils.isBlank(userName)) {
            return false;
        }
        password = passwordEdit.getText().toString().trim();
        String confPwd = confirmPasswordEdit.getText().toString().trim();

        if (StringUtils.isBlank(password) || StringUtils.isBlank(confPwd)) {
            return false;
        }
        if (StringUtils.isNotBlank(password) || StringUtils.isNotBlank(confPwd)) {
            if (!password.equals(confPwd)) {
                Toast.makeText(this, R.string.msg_password_invalid, Toast.LENGTH_LONG).show();
                return false;
            }
            // The length is counted after trimming. For example, a password "abc12" that matches
            // its confirmation passes the equality test but fails here because 5 < 6.
            if (password.length() < 6) {
                Toast.makeText(this, R.string.msg_password_short, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        nickName = nickNameEdit.getText().toString().trim();

        if (StringUtils.isBlank(nickName)) {
            return false;
        }
        return true;
    }


    /**
     * Every error code leads to the same dialog, which closes the screen once it is confirmed.
     */
    private void showErrorCode(int errorCode) {
        showDialogAndFinish(getErrorMessage(errorCode));
    }
    
    /**
     * Maps server codes 1 to 5 to string resources; any other code yields an empty string.
     */
    private String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1:
                return getString(R.string.user_name_exist);
            case 2:
                return getString(R.string.pwd_changed_and_this_account_disabled);
            case 3:
                return getString(R.string.bad_status);
            case 4:
                return getString(R.string.parameter_invalid);
            case 5:
                return getString(R.string.exception_when_service);
        }
        return "";
    }

    /**
     * The no-network alert closes the screen only when confirmed, and setup continues behind it.
     * Prefill order matters: saved account info comes first, then the stored mobile only if the
     * phone box is still blank, then the stored web user name and password.
     */
    private void initViews() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showAlert(EditRegisterActivity.this, R.string.error, R.string.no_network, new DialogUtils.ConfirmListener(){
                @Override
                public void onConfirm(int btnID) {
                    EditRegisterActivity.this.finish();
                }
            });
        }
        this.phoneEdit = (EditText) findViewById(R.id.user_phone);
        this.passwordEdit = (EditText) findViewById(R.id.user_password);
        this.confirmPasswordEdit = (EditText) findViewById(R.id.user_conf_pwd);
        this.nickNameEdit = (EditText) findViewById(R.id.user_nick);
        this.userNameEdit = (EditText) findViewById(R.id.et_username);

        savedAccount = RegisterManager.getUserInfo(EditRegisterActivity.this);

        // getUserInfo may return null, so both saved values are optional.
        if (savedAccount != null) {
            if (StringUtils.isNotBlank(savedAccount[0])) {
                phoneEdit.setText(savedAccount[0]);
            }
            if (StringUtils.isNotBlank(savedAccount[1])) {
                nickNameEdit.setText(savedAccount[1]);
            }
        }

        if (StringUtils.isBlank(this.phoneEdit.getText().toString())) {
            String myNumber = RegisterManager.getMobile(EditRegisterActivity.this);
            if (StringUtils.isNotBlank(myNumber)) {
                this.phoneEdit.setText(myNumber);
            }
        }
        defaultUserName = WebForwardUtils.getWebUserName(EditRegisterActivity.this);
        if (StringUtils.isNotBlank(defaultUserName)) {
            userNameEdit.setText(defaultUserName);
        }
        defaultPassword  = WebForwardUtils.getWebUserPasswd(EditRegisterActivity.this);
        if (StringUtils.isNotBlank(defaultPassword)) {
            passwordEdit.setText(defaultPassword);
            // The password goes into both boxes so the confirmation check in validateInput passes
            // for prefilled values.
            confirmPasswordEdit.setText(defaultPassword);
        }
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return R.id.tool_bar;
    }
    
    /**
     * Called from onError. The message is only logged, and the user sees the code-5 message.
     */
    public void onRegisterFailed(String msg) {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        AppLog.logDebug("onFailedRegAll:"+msg);
        showErrorCode(5);
    }    
    

    /**
     * Indeterminate and cancelable, with no cancel listener, so backing out hides the dialog
     * without disposing the request.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.common_waiting_title),
                getString(R.string.common_waiting_title), true, true);
    }

    /**
     * If the body cannot be parsed, or Gson returns null for it, response stays null and the raw
     * body text becomes the dialog message.
     */
    public void onRegisterResponse(String json) {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        RegAllResponse response;
        try {
            response = gson.fromJson(json, RegAllResponse.class);
        } catch (Exception ex){
            response = null;
        }
        // On success the login flag and the four submitted values are stored under fixed keys
        // before the screen closes. An exception there is only logged and the screen stays open.
        if (response != null && response.isSuccessful()) {
            try {

                LoginStateStore.setLoggedIn(EditRegisterActivity.this, true);
                KeyValueStore.getInstance(EditRegisterActivity.this).putValue("FWD_WEB_USER_NAME", userName);
                KeyValueStore.getInstance(EditRegisterActivity.this).putValue("FWD_WEB_USER_PASSWD", password);
                KeyValueStore.getInstance(EditRegisterActivity.this).putValue("user.nickname", nickName);
                KeyValueStore.getInstance(EditRegisterActivity.this).putValue("user.mobile", phone);

                Toast.makeText(EditRegisterActivity.this,
                        R.string.pwd_register_successful,
                        Toast.LENGTH_LONG).show();

                EditRegisterActivity.this.finish();
            } catch (Exception ex) {
                AppLog.logException("", ex);
            }
        } else {
            if (response != null) {
                // A parsed but unsuccessful response is mapped through getErrorMessage by its
                // code.
                showErrorCode(response.getCode());
            } else {
                showDialogAndFinish(json);
            }
        }
    }    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
        // 155 is the request code used by onGotoLogin. The screen closes only when login returns
        // RESULT_OK with loginOk true.
        if (resultCode == Activity.RESULT_OK && requestCode == 155) {
            if (data.getBooleanExtra("loginOk",false)) {
                EditRegisterActivity.this.finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_register);
        super.onCreate(savedInstanceState);

        // The handler is created on the main thread, which is where showDialogAndFinish posts its
        // dialog.
        handler = new Handler();
        initViews();
        setTitle(getString(R.string.common_register));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late result from reaching the callbacks of this destroyed screen.
        if (registerDisposable != null) {
            registerDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Opens the login screen with fromRegister set; its result comes back to onActivityResult
     * under code 155.
     */
    public void onGotoLogin(View view) {
    
        Intent i = new Intent(EditRegisterActivity.this, EditLoginActivity.class);
        i.putExtra("fromRegister", true);
        this.startActivityForResult(i, 155);
    }
  
    public void onSaveRegister(View view) {
        // The user-name box is overwritten with the trimmed phone number before validation, so the
        // submitted user name equals the phone entry.
        userNameEdit.setText(phoneEdit.getText().toString().trim());
        if (!validateInput()) {
            Toast.makeText(this, R.string.msg_check_settings, Toast.LENGTH_SHORT).show();
            return;
        }
    
        // Validation runs before the network check, so input errors are reported even when
        // offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_no_network, Toast.LENGTH_LONG).show();
            return;
        }
        submitRegister();
    }

}
