/*
 * Drives an About screen: it fills the version, device id, privacy and debug-status texts, and
 * wires button handlers for debug mode, unregistering, update checks, clearing stored state, links
 * and sharing. Turning debug off sends the collected debug log to the server's feedback endpoint
 * through FeedbackTask and then clears the log. Unregistering builds an encrypted request, posts
 * it on an RxJava io thread, and handles the reply on the main thread. That reply handling uses
 * the progressDialog and handler fields to show progress, error and alert dialogs. Enabling debug,
 * unregistering, update checks and clearing logs go ahead only when their confirm dialog reports
 * button 0.
 */
package com.syvotec.woreply.ui.misc;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.background.FeedbackTask;
import app.util.CryptoUtils2;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.Base64Utils;
import com.syvotec.woreply.utils.DebugUtils;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.MessageBroadcastHelper;
import com.syvotec.woreply.utils.TimeUtils;
import com.syvotec.woreply.utils.UpdateChecker;
import com.syvotec.wozhuan3.common.domain.UnRegRequest;
import com.syvotec.wozhuan3.common.domain.UnRegResponse;
import com.syvotec.wozhuan3.common.domain.UnregUserWrapperRequest;
import com.syvotec.wozhuan3.common.domain.UnregUserWrapperResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Random;

import org.json.JSONObject;

public class AboutActivity extends BaseSubActivity {
    /**
     * Shows whether debug mode is on. onCreate fills it, enableDebugMode and switchDebug update
     * it, and switchDebug's off branch looks it up again.
     */
    TextView statusText;
    /**
     * Static, so every instance and getUpdater work with the same UpdateChecker for the whole
     * process.
     */
    private static UpdateChecker updater = new UpdateChecker();
    private static HttpTextClient httpHelper = new HttpTextClient();
    private static Gson gson = new Gson();
    /**
     * Created in onCreate on the main thread. showAlert posts its dialogs through it, so they are
     * built on that thread whichever thread calls showAlert.
     */
    private Handler handler;
    /**
     * Set by showProgress when the unregister subscription starts, and dismissed by whichever of
     * onUnRegFailed or onUnRegResponse runs.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.layout_activity_on_about);
        super.onCreate(savedInstanceState);
        handler = new Handler();

        // Most lookups are null-checked, so a layout without that view is simply skipped.
        // tvVersion, tvDeviceId and checkIntakeOnlyMode are used without a check and must exist in
        // the layout.
        TextView txtPrivacy = (TextView) findViewById(R.id.textView6);
        if (txtPrivacy != null) {
            txtPrivacy.setText(Html.fromHtml(getString(R.string.tread_use_privacy_hint)));
        }
        // The extra privacy hint is shown only when AppStateUtils allows it. LinkMovementMethod
        // makes the links in its HTML respond to taps.
        if (AppStateUtils.showExtraPrivacyHint(this)) {
            TextView txtPrivacy1 = (TextView) findViewById(R.id.textViewPrivacyExtra);
            if (txtPrivacy1 != null) {
                txtPrivacy1.setText(Html.fromHtml(getString(R.string.eu_additional_privacy_hint)));
                txtPrivacy1.setVisibility(View.VISIBLE);
                txtPrivacy1.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        this.setTitle(getString(R.string.app_name_autoreply));


        TextView textView = (TextView) findViewById(R.id.input_userid);
        if (textView != null) {
            // The text is the user-name hint, then the device-id label, a space, and the id from
            // App.getDeviceId.
            textView.setText(textView.getContext().getResources().getText(R.string.hint_userName) + getString(R.string.input_deviceid) + " " + App.getDeviceId(this));
        }
        TextView versionText = (TextView) findViewById(R.id.tvVersion);
        versionText.setText(AppStateUtils.getVersionText(this));
        statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            // Reflects the stored debug flag when the screen opens. Later changes come from
            // enableDebugMode and switchDebug.
            if (DebugUtils.isDebugOn(this)) {
                statusText.setText(getString(R.string.debug_mode_is_on));
            } else {
                statusText.setText(R.string.debug_mode_is_off);
            }
        }

        TextView mc_wx = (TextView) findViewById(R.id.tvMcWechat);
        if (mc_wx != null) {
            mc_wx.setVisibility(View.GONE);
        }
        TextView deviceIdView = (TextView) findViewById(R.id.tvDeviceId);

        // Only hides the device-id row. The id itself is still written into input_userid above.
        if (!AppStateUtils.showDeviceId(this)) {
            deviceIdView.setVisibility(View.GONE);
        }
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkIntakeOnlyMode);
        checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        if (!checked) {
                            broadcastDebugChange(false);
                        }
                    }
                });


        Button btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
        if (btnSubscribe != null) {
            // The button is only ever made visible here, when isStarSms holds. Otherwise it keeps
            // the visibility set in the layout.
            if (AppStateUtils.isStarSms(this)) {
                btnSubscribe.setVisibility(View.VISIBLE);
            }
        }
    }

    public void switchIntakeOnlyMode(View view) {
    }

    /**
     * Throws an unchecked exception on every call, so the activity crashes whenever this handler
     * runs.
     */
    public void forceCrash(View v) {
        throw new RuntimeException("This is a crash new");
    }

    /**
     * Broadcasts 1200 numbered messages, each stamped with a random time up to a day ahead. It
     * sleeps 100 ms between them on the calling thread, so the loop takes at least 120 seconds
     * (1200 × 100 ms).
     */
    private void test1000() {
        for (int i = 0; i < 1200; i++) {
            long sendTime = randomTime();
            // The message id is the loop index, and the text is the formatted send time followed
            // by the same index. For example, index 7 gives id "7".
            MessageBroadcastHelper.broadcastMessageAt(this, "" + i, TimeUtils.formatDateTime(sendTime) + "" + i, sendTime);
            AppLog.debug(this, "message " + i + " test ok");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the loop by rethrowing it as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    public static long randomTime() {
        long time1 = System.currentTimeMillis();
        // Adds a random offset in [0, 86,400,000) ms, which is up to one day. For example, a
        // nextDouble of 0.5 gives now + 43,200,000 ms, or 12 hours.
        long time2 = time1 + (long) (new Random().nextDouble() * 86400000);
        return time2;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onGen(View view) {
        DialogUtils.showMessageDialog(this, getString(R.string.prompt), "aaa", new DialogUtils.ConfirmListener() {

            @Override
            public void onConfirm(int btnClicked) {
            }
        });
    }

    /**
     * Called from switchDebug's confirm listener to turn debug on for the given activity.
     */
    private static void enableDebugFor(AboutActivity activity) {
        activity.enableDebugMode();
    }

    /**
     * Updates the label before storing the flag. statusText must already have been found in
     * onCreate, or this line throws NullPointerException.
     */
    private void enableDebugMode() {
        statusText.setText(R.string.debug_mode_is_on);
        DebugUtils.setDebugOn(this, true);

        Toast.makeText(this, R.string.prompt_debug_mode_is_switched_to_on,
                Toast.LENGTH_LONG).show();
    }

    /**
     * When debug is off, a confirm dialog turns it on for button 0. When debug is on, a message
     * dialog offers to submit the debug log, and the confirm path always ends by turning debug
     * off.
     */
    public void switchDebug(View view) {
        if (!DebugUtils.isDebugOn(this)) {

            DialogUtils.showConfirmDialog(this, R.string.prompt,
                    R.string.hint_turn_on_debug_to_collect_info, new DialogUtils.ConfirmListener() {

                        @Override
                        public void onConfirm(int btnClicked) {
                            switch (btnClicked) {
                                case 0:
                                    enableDebugFor(AboutActivity.this);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

        } else {
            // disable
            statusText = (TextView) findViewById(R.id.status_text);

            // Every button on this dialog leads to the submit-and-disable path, because onConfirm
            // ignores btnClicked.
            DialogUtils.showMessageDialog(this, getString(R.string.prompt),
                    String.format(getString(R.string.ask_are_you_sure_to_submit_debug_info)), new DialogUtils.ConfirmListener() {

                        @Override
                        public void onConfirm(int btnClicked) {
                            // collect info
                            JSONObject object = new JSONObject();
                            try {
                                String debugMsg = DebugUtils.getDebugLog(AboutActivity.this);
                                // A null or empty log counts as done, so only a toast is shown.
                                // The return still runs the finally block, which clears the log
                                // and turns debug off.
                                if (debugMsg == null || debugMsg.length() == 0) {
                                    Toast.makeText(AboutActivity.this,
                                            AboutActivity.this.getString(R.string.debug_collect_ok),
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String content = debugMsg;
                                // Keeps only the last 2,097,152 characters (1024 × 1024 × 2). For
                                // example, a 3,000,000-character log keeps the characters from
                                // index 902,848 onward.
                                if (debugMsg.length() > 1024 * 1024 * 2) {
                                    content = debugMsg.substring(debugMsg.length() - 1024 * 1024 * 2);
                                }
                                // The feedback text joins the device id, channel, API level and
                                // package, then appends the log content with no separator.
                                object.put(
                                        "feedback",
                                        "<br>"
                                                + "AutoReply(" + App.getDeviceId(AboutActivity.this)
                                                + "),Channel:" + AppStateUtils.getAppChannel(AboutActivity.this)
                                                + ",apiLevel:" + AppStateUtils.getSdkVersion(AboutActivity.this)
                                                + ",package:" + AppStateUtils.getPackageNameForChannel(AboutActivity.this)
                                                + ",deviceId:" + App.getDeviceId(AboutActivity.this)
                                                + "" + content);
                                object.put("deviceId", App.getDeviceId(AboutActivity.this));
                                // The nickname and mobile number come from KeyValueStore and may
                                // be null. JSONObject.put with a null value removes the key, so in
                                // that case those fields are left out.
                                String userName = KeyValueStore.getInstance(AboutActivity.this).getValue("user.nickname");
                                String mobileNumber = KeyValueStore.getInstance(AboutActivity.this).getValue("user.mobile");
                                object.put("userName", userName);
                                object.put("mobileNumber", mobileNumber);

                                // Hands FeedbackTask the feedback path under the SMS web service
                                // URL as its first argument and the JSON body as its second.
                                new FeedbackTask(AboutActivity.this)
                                        .execute(
                                                ServerUrls.smsWebServiceUrl(getBaseContext()) + "/feedback",
                                                object.toString());

                            } catch (Exception ex) {
                                // Failures while building or sending are only logged. The finally
                                // block below still runs.
                                AppLog.logException("", ex);
                            } finally {
                                // disable debug
                                DebugUtils.clearDebugLog(AboutActivity.this);
                                // Because this is in finally, it runs even after the early return
                                // or an exception. Once the dialog is confirmed, debug is turned
                                // off and the label is reset.
                                DebugUtils.setDebugOn(AboutActivity.this, false);
                                statusText.setText(R.string.debug_mode_is_off);
                                Toast.makeText(AboutActivity.this, R.string.prompt_debug_mode_is_switched_to_off, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Maps server error codes to messages: 1 expired, 2 not registered, 4 busy, 5 unknown. Any
     * other code, including 3, gives an empty string.
     */
    private String getErrorMessage(int errorCode) {
        String errMsg = "";
        switch (errorCode) {
            case 1:
                errMsg = getString(R.string.error_expired);
                break;
            case 2:
                errMsg = getString(R.string.error_not_registered);
                break;
            case 4:
                errMsg = getString(R.string.error_system_busy);
                break;
            case 5:
                errMsg = getString(R.string.unknown_error);
                break;
            default:
                break;
        }
        return errMsg;
    }

    /**
     * Runs sendUnRegRequest on the io scheduler and delivers its string on the main thread.
     * onSubscribe shows progress, onNext routes to success or failure handling, and onError
     * reports the exception.
     */
    private void unregister() {
        // call user unreg api
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                // send the unregister request
                String resp = sendUnRegRequest();
                // Emits a single value and no completion signal. An exception thrown by
                // sendUnRegRequest reaches onError instead.
                emitter.onNext(resp);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void onResult(String result) {
                        // handle the unregister response
                        if (result != null && result.length() > 0) {
                            onUnRegResponse(result);
                        } else {
                            onUnRegFailed("UnReg failed");
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((String) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // show progress dialog
                        showProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // show error dialog
                        onUnRegFailed(e.getMessage());
                        AppLog.logException("", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Creates an indeterminate, cancelable dialog and keeps it in the field so the result handlers
     * can dismiss it.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(AboutActivity.this,
                getString(R.string.waiting), getString(R.string.waiting), true, true);
    }

    private void onUnRegFailed(String errorMessage) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        AppLog.debug(this, "onFailedUnReg:" + errorMessage);
        // Always shows the unknown-error text (code 5), whatever errorMessage says.
        showErrorDialog(getString(R.string.unreg_request), 5);
    }

    /**
     * Parses the wrapper JSON, decrypts its response field with CryptoUtils2, and parses that as
     * UnRegResponse. Any parse or decrypt failure leaves r null.
     */
    private void onUnRegResponse(String result) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        String writeupResponseString = result;
        String responseString;
        UnRegResponse r = null;
        try {
            UnregUserWrapperResponse rwr = gson.fromJson(result, UnregUserWrapperResponse.class);
            responseString = CryptoUtils2.crypt(rwr.getResponse(), "");
            r = gson.fromJson(responseString, UnRegResponse.class);
            AppLog.debug(this, "got unreg resp:" + r);
        } catch (Exception e) {
            AppLog.logException("", e);

        }
        // There are three outcomes. A parsed failure shows the message for its code, an unparsable
        // reply shows the raw text, and success toasts and closes the activity.
        if (r == null || !r.isSuccessful()) {
            if (r != null) {
                // got unreq response
                int errorCode = r.getCode();
                showErrorDialog(getString(R.string.unreg_request), errorCode);
            } else {
                // show the raw response
                showAlert(getString(R.string.unreg_request), writeupResponseString);
            }
        } else {
            // unreg ok
            try {
                Toast.makeText(getApplicationContext(), R.string.unreg_ok,
                        Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception ex) {
                AppLog.logException("", ex);
            }
        }
    }

    /**
     * Posts through handler so the dialog is built on the main thread. Pressing button 0 in it
     * also finishes the activity.
     */
    private void showAlert(final String title, final String msg) {
        final String f_title = title;
        final String f_msg = msg;
        handler.post(new Runnable() {

            @Override
            public void run() {
                DialogUtils.showMessageDialog(AboutActivity.this, f_title, f_msg, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm(int btnClicked) {
                        switch (btnClicked) {
                            case 0:

                                try {
                                    AboutActivity.this.finish();
                                } catch (Exception e) {

                                }
                            default:
                                break;
                        }
                    }
                });
            }
        });

    }

    /**
     * For codes that getErrorMessage does not map, the alert has an empty message.
     */
    private void showErrorDialog(String title, int errorCode) {
        String message = getErrorMessage(errorCode);
        showAlert(title, message);
    }

    /**
     * Builds an UnRegRequest with the current time in ms as text and the device id as both user
     * name and device id. It serialises this to JSON, encrypts it with CryptoUtils2,
     * Base64-encodes the result, and wraps it in UnregUserWrapperRequest JSON.
     */
    private String sendUnRegRequest() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        UnRegRequest ureq = new UnRegRequest();
        ureq.setTime("" + System.currentTimeMillis());
        ureq.setUserName(App.getDeviceId(this));
        ureq.setDeviceId(App.getDeviceId(this));
        ureq.setUserPasswd("");
        String unregReqString = gson.toJson(ureq);
        String url = ServerUrls.smsWebServiceUrl(this) + "/unRegReplyUser";
        UnregUserWrapperRequest wreq = new UnregUserWrapperRequest();
        String encRequest = Base64Utils.base64Encode(CryptoUtils2.crypt(unregReqString, ""));
        wreq.setRequest(encRequest);
        String wreqString = gson.toJson(wreq);
        // A blocking HTTP POST that runs on the io thread chosen in unregister. Its text reply is
        // returned unchanged.
        String result = httpHelper.postText(this, url, wreqString);
        return result;
    }

    /**
     * Sends a local broadcast carrying the debug flag as a boolean extra. Any failure is
     * swallowed.
     */
    private void broadcastDebugChange(boolean debugOn) {
        try {
            // notify listeners about the debug mode change
            Context context = this;
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent broadcastIntent = new Intent("");
            broadcastIntent.putExtra("", debugOn);
            localBroadcastManager.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation and, on button 0, starts unregistering through doUnregister.
     */
    public void onDeleteInfo(View view) {
        DialogUtils.showConfirmDialog(this, R.string.prompt,
                R.string.unreg_action_hint, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm(int btnClicked) {
                        switch (btnClicked) {
                            case 0:
                                doUnregister(AboutActivity.this);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private static void doUnregister(AboutActivity activity) {
        activity.unregister();
    }

    public void checkUpdate(View view) {
        DialogUtils.showConfirmDialog(this, R.string.prompt,
                R.string.ask_are_you_sure_to_check_update, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm(int btnClicked) {
                        switch (btnClicked) {
                            case 0:
                                // lastPromptTime is static, so resetting it to 0 before
                                // startUpdate(…, true) changes state that every UpdateChecker user
                                // shares.
                                UpdateChecker.lastPromptTime = 0;
                                AboutActivity.getUpdater().startUpdate(AboutActivity.this, true);
                                Toast.makeText(AboutActivity.this, R.string.note_checking_update, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    }
                });


    }

    public static UpdateChecker getUpdater() {
        return updater;
    }

    /**
     * On button 0, removes the stored state keys through clearCaches. The toast shows only after
     * all the deletes have returned.
     */
    public void onClearReplyLogs(View view) {
        DialogUtils.showConfirmDialog(this, R.string.prompt,
                R.string.ask_are_you_sure_to_empty_reply_logs, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm(int btnClicked) {
                        switch (btnClicked) {
                            case 0:
                                clearAllData(AboutActivity.this);
                                Toast.makeText(AboutActivity.this,
                                        R.string.reply_logs_are_removed,
                                        Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    static void clearAllData(AboutActivity activity) {
        activity.clearCaches();
    }

    /**
     * Each line fetches the store with getInstance(this) and deletes one key holding forwarding,
     * reply, processing or buffer state. Nothing here reads or rebuilds the removed data.
     */
    private void clearCaches() {
        KeyValueStore.getInstance(this).deleteValue("FWD_WEB_STATUS_MAP");
        KeyValueStore.getInstance(this).deleteValue("MSG_PROCESS_STATE_MAP_BY_CONTENT");
        KeyValueStore.getInstance(this).deleteValue("tag_and_message_map");
        KeyValueStore.getInstance(this).deleteValue("last_incoming_message");
        KeyValueStore.getInstance(this).deleteValue("EMAIL_TODO_REQS");
        KeyValueStore.getInstance(this).deleteValue("EMAIL_FWD_STATE_MAP");
        KeyValueStore.getInstance(this).deleteValue("TODO_EVENTS");
        KeyValueStore.getInstance(this).deleteValue("MISSED_CALL_FWD_STATE");
        KeyValueStore.getInstance(this).deleteValue("FWDING_STATE_MAP");
        KeyValueStore.getInstance(this).deleteValue("FWD_WEB_STATE_LIST");
        KeyValueStore.getInstance(this).deleteValue("FWD_BYNET_TODOTASKS");
        KeyValueStore.getInstance(this).deleteValue("FWD_MSG_VIA_NETWORK_STATE_MAP");
        KeyValueStore.getInstance(this).deleteValue("");
        KeyValueStore.getInstance(this).deleteValue("FWD_BY_NET_ONLINE_MAP");
        KeyValueStore.getInstance(this).deleteValue("WSS_ADDRESS_LIST");
        KeyValueStore.getInstance(this).deleteValue("AUTO_RESP_STATE_MAP");
        KeyValueStore.getInstance(this).deleteValue("MISSED_CALL_FWD_STATE_MAP2");
        KeyValueStore.getInstance(this).deleteValue("MSG_PROCESSED_MAP");
        KeyValueStore.getInstance(this).deleteValue("MSG_PROCESSING_MAP");
        KeyValueStore.getInstance(this).deleteValue("MISSED_CALL_FWD_STATE_MAP2");
        KeyValueStore.getInstance(this).deleteValue("MSG_PROCESS_STATE_MAP_BY_CONTENT");
        KeyValueStore.getInstance(this).deleteValue("DB_TODAY_SMS_BUFFER_MAP");
        KeyValueStore.getInstance(this).deleteValue("REMOTE_REPLY_STATE_MAP");
        KeyValueStore.getInstance(this).deleteValue("LONG_SMS_REQ_LIST");
        KeyValueStore.getInstance(this).deleteValue("FWD_WEB_STATE_LIST");
    }

    public void onSetAsDefaultSmsHandler(View view) {
        AppStateUtils.promptDefaultSmsApp(this);
    }

    /**
     * Chooses the privacy page by channel: a default page, an English page for the pro-en prefix
     * channel, and a StarSms page. The StarSms page wins when both checks hold, because it is
     * checked last.
     */
    public void onPriv(View view) {
        Uri uri = Uri.parse("https://www.vendor.example/reply/privacy_policy_cn_3.html");
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            uri = Uri.parse("https://www.vendor.example/en/reply/privacy_policy.html");
        }
        if (AppStateUtils.isStarSms(this)) {
            uri = Uri.parse("https://www.vendor.example/en/reply/privacy_policy_starsms.html");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws when no app can open the link. That case shows a toast instead of
        // crashing.
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.cannot_open_link, Toast.LENGTH_LONG).show();
        }
    }

    public void onClickSubscribe(View view) {
        AppStateUtils.openUrlInTab(this, ServerUrls.subscribeUrl(this));
    }

    /**
     * Runs test1000 on the thread that delivers the click.
     */
    public void onTest(View view) {
        test1000();
    }

    /**
     * Opens the user agreement page by default, while the pro-en prefix channel gets the English
     * privacy page instead. StarSms is not checked here.
     */
    public void onUserAgreement(View view) {
        Uri uri = Uri.parse("https://www.vendor.example/reply/user_agreement_cn.html");
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            uri = Uri.parse("https://www.vendor.example/en/reply/privacy_policy.html");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.cannot_open_link, Toast.LENGTH_LONG).show();
        }
    }

    public void shareThisApp(View view) {
        // Opens the system share flow with R.string.share_hint as plain text.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_hint));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void guanzhuWX(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(
                        "")
        );
        startActivity(intent);
    }
}
