package com.syvotec.woreply.ui.misc;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.NetworkUtils;
import com.syvotec.woreply.utils.WebForwardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Web forwarding account screen. It registers the entered name and password with the server and
 * stores them locally only when the server's reply starts with "ok".
 */
public class EditWebActivity extends BaseSubActivity {
    private ProgressDialog progressDialog;
    private Disposable registerDisposable;
    EditText userInput;
    EditText passwordInput;
    /**
     * The Gson and HTTP client are static, so every instance of this screen shares them.
     */
    private static Gson gson = new Gson();

    private static HttpTextClient httpClient = new HttpTextClient();

    private CheckBox autoLoginCheck;
    private CheckBox autoStartCheck;

    private void initViews() {
        // init checkboxes
        autoLoginCheck = findViewById(R.id.checkbox_auto_login);
        autoLoginCheck.setChecked(WebForwardUtils.isWebSwitchOn(this));

        autoStartCheck = findViewById(R.id.checkbox_auto_start_in_wifi);
        autoStartCheck.setChecked(WebForwardUtils.isWebWifiSwitchOn(this));

        userInput = findViewById(R.id.user_input);
        String webUserName = WebForwardUtils.getWebUserName(this);
        // Only null falls back to the app's default user name. A stored empty string is shown as
        // is.
        if (webUserName == null) {
            webUserName = App.getDefaultUserName(this);
        }
        userInput.setText(webUserName);
        passwordInput = findViewById(R.id.password_input);
        passwordInput.setText(WebForwardUtils.getWebUserPasswd(this));

        CheckBox showPassword = findViewById(R.id.checkbox_show_password);
        // Masking needs TYPE_TEXT_VARIATION_PASSWORD combined with TYPE_CLASS_TEXT. Plain
        // TYPE_CLASS_TEXT shows the characters.
        showPassword.setOnCheckedChangeListener( (buttonView, isChecked) -> {
            if (isChecked) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        });
        TextView regHintView = findViewById(R.id.tv_reg_hint);
        regHintView.setText(Html.fromHtml(getString(R.string.reg_hint)));
    }

    /**
     * Sends the request as JSON to "/regweb" under the web service URL and returns the raw reply
     * text. The JSON keys are the short names on RegisterRequest.
     */
    private String doRegister(String user, String password) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        RegisterRequest req = new RegisterRequest();
        req.setUsername(user);
        req.setPassword(password);
        req.setDeviceId(App.getDeviceId(this));
        String str = gson.toJson(req);
        String res = httpClient.postText(this, ServerUrls.smsWebServiceUrl(this) +
                "/regweb", str);
        return res;
    }

    /**
     * Values are read from the fields again at this point and trimmed the same way as in the
     * validation.
     */
    private void saveLocalSettings() {
        String user = userInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        boolean isAuthOn = autoLoginCheck.isChecked();
        boolean isAutoConnect = autoStartCheck.isChecked();
        WebForwardUtils.saveWebSettings(this, user, password, isAuthOn, isAutoConnect);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_web);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.web_forward));
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (registerDisposable != null) {
            registerDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The URL depends on the channel. If no app can open it, only a toast is shown.
     */
    public void onGotoWeb(View v) {
        String gotoUri = "https://www.webforward.example/appwebssl";

        if (AppStateUtils.isProEnPrefixChannel(this)) {
            gotoUri = "https://www.webforward.example/appwebssl/mvc/login2?locale=en";
        }
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUri));
        try {
            v.getContext().startActivity(it);
        } catch (Exception ex) {
            Toast.makeText(v.getContext(), R.string.can_not_find_app, Toast.LENGTH_LONG).show();
        }
    }

    public void onHelpWeb(View v) {
        String gotoUrl = "https://www.webforward.example?t=help_web";
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            gotoUrl = "https://www.webforward.example/en/?t=help_setup";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));
        try {
            startActivity(intent);

        } catch (Exception ex) {
            Toast.makeText(this, R.string.can_not_find_app, Toast.LENGTH_LONG).show();
        }
    }

    public void onRegWeb(View v) {
        Intent intent = new Intent(this, EditRegisterActivity.class);
        startActivity(intent);
    }

    public void onSaveWebSettings(View v) {
        String user = userInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // The name must be one or more word characters (Java's \w: ASCII letters, digits,
        // underscore), and the password needs at least 6 characters. "john.doe" is refused for its
        // dot.
        if (user.length() ==0 || password.length() < 6 || user.contains(" ") || !user.matches("\\w+")) {
            Toast.makeText(this, R.string.name_or_password_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Without a network only a toast is shown, and nothing is sent or saved.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Observable.create(new ObservableOnSubscribe() {
                                    @Override
                                    public void subscribe(ObservableEmitter emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                                        String out = doRegister(user, password);
                                        // The raw reply goes to onNext below, which casts it back
                                        // to String.
                                        emitter.onNext(out);
                                    }
                                }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                                   public void onResult(String s) {
                                       handleResult(s);
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       // getMessage() can be null, and the toast then shows the
                                       // text "null" after the colon.
                                       showError(e.getMessage());
                                   }

                                   @Override
                                   public void onNext(Object o) {
                                       onResult((String) o);
                                   }

                                   @Override
                                   public void onSubscribe(Disposable d) {
                                       registerDisposable = d;
                                       // The progress dialog is shown when the subscription
                                       // starts, before any reply arrives.
                                       showProgress();
                                   }

                                   @Override
                                   public void onComplete() {

                                   }
                               }
                    );

        } else {
            // 无网络，跳过
            Toast.makeText(this, R.string.error_no_net, Toast.LENGTH_LONG).show();

        }

    }

    class RegisterRequest {
        @SerializedName("a")
        private String deviceId;
        @SerializedName("b")
        private String username;
        @SerializedName("c")
        private String password;

        void setDeviceId(String s) {
            this.deviceId = s;
        }

        void setUsername(String username) {
            this.username = username;
        }

        void setPassword(String s) {
            this.password = s;
        }
    }

    public void showError(String reason) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The reason follows a colon. When getMessage() is null the toast shows "null".
        Toast.makeText(this, getString(R.string.reqister_failed) + ":" + reason, Toast.LENGTH_LONG).show();
    }

    public void showProgress() {
        String message = getString(R.string.reging);
        // The dialog is indeterminate and cancelable. Cancelling it only hides it, and the reply
        // is still handled.
        progressDialog = ProgressDialog.show(this, message, message, true, true);
    }

    public void handleResult(final String res) {
        if (progressDialog != null) {
            try {
                // A failure to dismiss is ignored so the reply is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
        // The prefix test is case-sensitive: "okay" counts as success, "OK" does not. Local
        // settings are saved only here.
        if (res.startsWith("ok")) {
            try {
                this.saveLocalSettings();
                Toast.makeText(EditWebActivity.this, R.string.reqister_success,
                        Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception e) {

            }
        } else {

            // The server reply is appended directly after the label, with no separator.
            Toast.makeText(EditWebActivity.this, getString(R.string.reqister_failed) + res,
                    Toast.LENGTH_LONG).show();

        }

    }
}
