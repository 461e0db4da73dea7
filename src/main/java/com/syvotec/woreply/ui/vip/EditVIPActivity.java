/*
 * Lets the user either activate a licence code typed into the screen or buy one through Alipay or
 * WeChat Pay, then records the licence once the server accepts it. Buying runs as a chain: a
 * confirm dialog, a price query, a plan-and-count dialog, a payment-method dialog, a server order
 * request, the payment SDK call, and finally an order-status query that opens the result screen
 * once payment is confirmed. Network calls run on RxJava's io scheduler, and their results come
 * back on the main thread. Dialog widgets, the chosen plan, the total price, the price response
 * and the current order are shared through fields, so each step reads what the step before it
 * left. The last order is also saved in app state, so the status query and the recent-order hint
 * still work after the screen is rebuilt.
 */
package com.syvotec.woreply.ui.vip;

import app.util.CryptoUtils2;
import com.brirodor.base.utils.StringUtils;

import pay.PayResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.AnalyticsUtils;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.Base64Utils;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.NetworkUtils;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.wozhuan3.common.domain.OrderRequest;
import com.syvotec.wozhuan3.common.domain.PriceRequest;
import com.syvotec.wozhuan3.common.domain.PriceResponse;
import com.syvotec.wozhuan3.common.domain.Reg3Req;
import com.syvotec.wozhuan3.common.domain.VipRequest;
import com.syvotec.wozhuan3.common.domain.VipResponse;
import com.syvotec.wozhuan3.common.domain.VipResponseWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Map;

public class EditVIPActivity extends BaseSubActivity {
    private static Gson gson = new Gson();
    private static HttpTextClient requestHelper = new HttpTextClient();
    private RadioGroup planRadioGroup;
    private TextView totalPriceView;
    private RadioGroup renewRadioGroup;
    private EditText countEdit;
    private RadioButton twoYearButton;
    private RadioButton foreverButton;
    private RadioButton testButton;
    private RadioButton alipayButton;
    private RadioButton wxPayButton;
    /**
     * Decimal string written by updateTotalPriceImpl and read by isPlanValid and the renew dialog;
     * it stays null until a plan is picked.
     */
    private String totalPrice;
    /**
     * Set together with subjectCode by updateTotalPriceImpl from the checked plan, then copied
     * into the order by buildOrder.
     */
    private String subjectName;
    private String subjectCode;
    /**
     * Price list from the server; initPlanRadios and updateTotalPriceImpl look up the keys
     * "ar_732_cn", "ar_732_cn_ent", "ar_ever_cn" and "ar_test_cn" in it.
     */
    private PriceResponse priceResponse;
    /**
     * Order most recently built or confirmed; if it is null, queryOrderStatus reloads it from the
     * copy saved in app state.
     */
    private OrderRequest currentOrder;
    private TextView recentOrderHint;
    private TextView recentOrderNotice;
    /**
     * Holds whichever progress dialog was shown last; the hide and error helpers dismiss it
     * through this field.
     */
    private ProgressDialog progressDialog;
    private TextView firstOptionView;
    private TextView secondOptionView;
    private TextView thirdOptionView;


    /**
     * Shows the recent-order hint when the saved order is less than 259200000 ms (72 hours) old. A
     * blank or unparsable saved order leaves the visibility unchanged, so callers hide the views
     * first.
     */
    private void refreshRecentOrderHint() {
        String orderStr = AppStateUtils.getOrder(this);
        AppLog.logRemoteIfEnabled(this, "old order:" + orderStr);
        if (StringUtils.isNotBlank(orderStr)) {
            try {
                OrderRequest orderResult = gson.fromJson(orderStr, OrderRequest.class);
                // Example: an order saved 80 hours ago fails the comparison, so both views are
                // hidden.
                if (orderResult != null &&
                        orderResult.getOrderTime() > System.currentTimeMillis() - 259200000) {
                    recentOrderHint.setVisibility(View.VISIBLE);
                    recentOrderNotice.setVisibility(View.VISIBLE);
                } else {
                    recentOrderHint.setVisibility(View.GONE);
                    recentOrderNotice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * dismiss is wrapped because the dialog may no longer be attached once the activity has gone
     * away.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The licence is stored only when the user confirms the success dialog, not when the server
     * answers.
     */
    private void showActivateSuccess(final String vipCode) {
        DialogUtils.showConfirmDialog(this, R.string.app_name, R.string.vip_active_success, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                onVipActivatedImpl(vipCode);
            }
        });
    }

    /**
     * Runs on the io thread. It fills the order from the dialog fields, saves it as JSON, then
     * posts it to the endpoint for the platform (1 Alipay, 2 WeChat) and returns the raw reply. A
     * blank or non-numeric count makes parseInt throw, which reaches the observer's onError.
     */
    private String buildOrder(String orderNo, int platform) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        currentOrder = new OrderRequest();
        currentOrder.setOrderCount(Integer.parseInt(countEdit.getText().toString().trim()));
        currentOrder.setOrderNo(orderNo);
        currentOrder.setSubject(subjectName);
        currentOrder.setSubjectCode(subjectCode);

        currentOrder.setBuyerAppBuild(AppStateUtils.getAppChannel(this));
        currentOrder.setBuyerAppName(getString(R.string.sms_auto_reply));
        currentOrder.setSubjectType("ar");
        currentOrder.setBuyerAppVersion(App.getVersionName(this));
        currentOrder.setBuyerDeviceId(App.getDeviceId(this));
        currentOrder.setBuyerEmail("");
        currentOrder.setBuyerUsername("");
        currentOrder.setPlatform(platform);
        // The order is saved before the network call, so queryOrderStatus and the recent-order
        // hint can still find it if the request fails or the app restarts.
        AppStateUtils.saveOrder(this, gson.toJson(currentOrder));
        if (platform == 1) {
            //alipay
            String url = ServerUrls.arOrderInfoUrl();

            return requestHelper.postText(this, url, gson.toJson(currentOrder));
        } else if (platform == 2) {
            //wechat
            String url = ServerUrls.wxOrderInfoUrl();
            return requestHelper.postText(this, url, gson.toJson(currentOrder));
        }
        // Other platform values send nothing and return an empty string.
        return "";
    }

    /**
     * Falls back to the saved order when none is in memory. The reply string is passed to
     * onPaymentComplete, which looks for "fail" in it.
     */
    private String queryOrderStatus() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        try {
            if (currentOrder == null && AppStateUtils.getOrder(this) != null) {
                currentOrder = gson.fromJson(AppStateUtils.getOrder(this), OrderRequest.class);
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }

        if (currentOrder == null) {
            // This local sentinel contains "fail", so onPaymentComplete treats it the same way as
            // a failed lookup on the server.
            return "failed,no order yet";
        }
        String url = ServerUrls.queryOrderUrl();

        return requestHelper.postText(this, url, gson.toJson(currentOrder));
    }

    /**
     * Asks for the prices of subject type "ar" for this app's channel; the reply is parsed into
     * PriceResponse.
     */
    private String queryPriceRequest() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        PriceRequest priceRequest = new PriceRequest();
        priceRequest.setSubjectType("ar");
        priceRequest.setBuildType(AppStateUtils.getAppChannel(this));

        String url = ServerUrls.queryPriceUrl();
        return requestHelper.postText(this, url, gson.toJson(priceRequest));
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to payHandler with what = 1, which handles it on the main thread.
     */
    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(EditVIPActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The prepay id, nonce, timestamp and signature come from the map the order server returned;
     * only the package value and sign type are fixed here. A null map sends nothing.
     */
    private void startWechat(final Map params) {
        Runnable wxPayRunnable = new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                    req.prepayId = (String) params.get("prepayid");
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = (String) params.get("noncestr");
                    req.timeStamp = (String) params.get("timestamp");
                    req.signType = "MD5";
                    req.sign = (String) params.get("sign");
                    // sendReq reports whether the request reached WeChat, not whether the payment
                    // succeeded; when it did not, the order stays unpaid and the user is told.
                    boolean result = App.getWxApi().sendReq(req);
                    AppLog.logRemoteIfEnabled(EditVIPActivity.this, "result=" + result);
                    if (!result) {
                        // This block runs on the worker thread, so the failure dialog must be
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(EditVIPActivity.this, R.string.app_name, R.string.alipay_failed, new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm(int which) {
                                    }
                                });
                            }
                        });
                    }
                }

            }
        };

        Thread payThread = new Thread(wxPayRunnable);
        payThread.start();
    }

    /**
     * The three activation requests post the same JSON body and differ only in base URL and path:
     * requestVip1 uses the SMS web-service base, and requestVip2Normal and requestVip2Ent use the
     * reply base.
     */
    private String requestVip1(String text) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String url = ServerUrls.smsWebServiceUrl(this) + "/regAutoReplyVipP2";
        return requestHelper.postText(this, url, text);
    }

    private String requestVip2Normal(String text) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String url = ServerUrls.smsReplyUrl(this) + "/regAutoReplyVipP2";
        return requestHelper.postText(this, url, text);
    }

    private String requestVip2Ent(String text) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String url = ServerUrls.smsReplyUrl(this) + "/regAutoReplyVipP2Ent";
        return requestHelper.postText(this, url, text);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar1;
    }

    /**
     * Sets visibility by channel and fills the title from the app alias when one is set. The
     * recent-order views are hidden first, because refreshRecentOrderHint does nothing for a
     * missing order.
     */
    private void initViews() {
        RelativeLayout optionsLayout = findViewById(R.id.options_layout);
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            optionsLayout.setVisibility(View.GONE);
        }
        TextView planEntNote = findViewById(R.id.pro_ent_note);
        if (AppStateUtils.isProCnEntChannel(this)) {
            planEntNote.setVisibility(View.VISIBLE);
        } else {
            planEntNote.setVisibility(View.GONE);
        }
        recentOrderHint = findViewById(R.id.recent_order_hint);
        recentOrderNotice = findViewById(R.id.recent_order_hint_content);
        recentOrderHint.setVisibility(View.GONE);
        recentOrderNotice.setVisibility(View.GONE);
        refreshRecentOrderHint();
        firstOptionView = findViewById(R.id.first_option);
        secondOptionView = findViewById(R.id.second_option);
        thirdOptionView = findViewById(R.id.third_option);
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            firstOptionView.setVisibility(View.GONE);
            secondOptionView.setVisibility(View.GONE);
        }
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            thirdOptionView.setVisibility(View.VISIBLE);
        }

        TextView titleTextView = this.findViewById(R.id.title);
        if (titleTextView != null) {
            String alias = AppStateUtils.getAppAlias(this);
            if (alias != null) {
                titleTextView.setText(alias);
            }
        }

    }

    /**
     * Needs priceResponse already loaded, because each label is formatted with a price from its
     * map. On the enterprise channel the two-year label uses the enterprise price, and the forever
     * plan is hidden.
     */
    private void initPlanRadios(View view) {
        twoYearButton = view.findViewById(R.id.radio_two_year);
        foreverButton = view.findViewById(R.id.radio_forever);
        testButton = view.findViewById(R.id.radio_test);

        twoYearButton.setText(String.format(getString(R.string.plan_type_2year),
                priceResponse.getPriceMap().get("ar_732_cn")));
        foreverButton.setText(String.format(getString(R.string.plan_type_forever),
                priceResponse.getPriceMap().get("ar_ever_cn")));
        testButton.setText(String.format(getString(R.string.plan_type_test), priceResponse.getPriceMap().get("ar_test_cn")));

        if (AppStateUtils.isProCnEntChannel(this)) {
            twoYearButton.setText(String.format(getString(R.string.plan_type_2year),
                    priceResponse.getPriceMap().get("ar_732_cn_ent")));
            foreverButton.setVisibility(View.GONE);
        }

        // Each change of plan recomputes the total, so totalPrice always follows the checked
        // button.
        planRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateTotalPriceImpl();
            }
        });
    }

    /**
     * Alipay is checked by default. The channels that isXiaomiChannel or isProCnEntChannel report
     * hide WeChat, which leaves Alipay as the only choice.
     */
    private void initRenewRadios(View view) {
        alipayButton = view.findViewById(R.id.radio_alipay);
        alipayButton.setChecked(true);
        wxPayButton = view.findViewById(R.id.radio_wx);
        if (AppStateUtils.isXiaomiChannel(this)) {
            wxPayButton.setVisibility(View.GONE);
        }
        if (AppStateUtils.isProCnEntChannel(this)) {
            wxPayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rejects the plan when no button is checked or the total is outside (0, 3000]. For example, a
     * count of 3 at a price of 1000 gives exactly 3000 and passes, while 3001 fails.
     */
    private boolean isPlanValid() {
        if (planRadioGroup.getCheckedRadioButtonId() == -1) {

            return false;
        }
        double price = Double.parseDouble(totalPrice);
        if (price <= 0 || price > 3000) {
            return false;
        }

        return true;
    }

    /**
     * First step of the purchase chain. The price query runs on io, and on the main thread a valid
     * price list opens the plan dialog, then the payment dialog, then startPayment with the order
     * number the server sent.
     */
    private void fetchPriceList() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(queryPriceRequest());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showPayProgress();
                    }

                    @Override
                    public void onNext(String it) {
                        onSuccess(it);
                    }

                    // This is not an Observer callback, only a helper that onNext calls with each
                    // emitted reply.
                    public void onSuccess(String t) {
                        hideProgress();

                        if (t != null) {
                            priceResponse = gson.fromJson(t, PriceResponse.class);
                            AppLog.logRemoteIfEnabled(EditVIPActivity.this, "got alipay query price result:" + t);

                            // An empty or missing price map stops the chain here, because
                            // initPlanRadios could not label the plans without it.
                            if (priceResponse == null || priceResponse.getPriceMap() == null || priceResponse.getPriceMap().size() <= 0) {
                                Toast.makeText(EditVIPActivity.this, R.string.order_failure, Toast.LENGTH_LONG).show();
                                return;
                            }

                            showOrderCountDialogImpl(new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm(int which) {
                                    // which is 0 for OK and 1 for Cancel, as the dialog helpers
                                    // below pass it.
                                    if (which == 0) {
                                        if (isPlanValid()) {
                                            showRenewDialogImpl(new DialogUtils.ConfirmListener() {
                                                @Override
                                                public void onConfirm(int which) {
                                                    if (which == 0) {
                                                        startPayment(priceResponse.getOrderNo());
                                                    }
                                                }
                                            });
                                        } else {
                                            Toast.makeText(EditVIPActivity.this, R.string.plan_invalid, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showPayError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds and posts an Alipay order off the main thread. Any reply containing "failed" is
     * treated as a rejection; otherwise the reply is passed to Alipay as the order string.
     */
    private void requestAlipayOrder(final String orderNo) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(buildOrder(orderNo, 1));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showPayProgress();
                    }

                    @Override
                    public void onNext(String it) {
                        onSuccess(it);
                    }

                    public void onSuccess(String t) {
                        hideProgress();

                        AppLog.logInfo("got alipay orderinfo result:" + t);

                        if (t == null || t.indexOf("failed") != -1) {
                            Toast.makeText(EditVIPActivity.this, R.string.start_order, Toast.LENGTH_LONG).show();
                            return;
                        }

                        startAlipay(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        showPayError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds and posts a WeChat order. The reply must be a JSON object whose "result" key parses
     * as true; a missing key becomes "null", which parses as false and ends with the start_order
     * toast.
     */
    private void requestWechatOrder(final String orderNo) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(buildOrder(orderNo, 2));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showPayProgress();
                    }

                    @Override
                    public void onNext(String it) {
                        onSuccess(it);
                    }

                    public void onSuccess(String t) {
                        hideProgress();

                        AppLog.logInfo("got wx orderinfo result:" + t);

                        if (t == null) {
                            Toast.makeText(EditVIPActivity.this, R.string.start_order, Toast.LENGTH_LONG).show();
                            return;
                        }

                        Map result = gson.fromJson(t, Map.class);
                        if (result == null || result.size() <= 0 || !Boolean.parseBoolean(String.valueOf(result.get("result")))) {
                            Toast.makeText(EditVIPActivity.this, R.string.start_order, Toast.LENGTH_LONG).show();
                            return;
                        }

                        startWechat(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        showPayError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Stores the typed code on a background thread so the database write does not block the UI. It
     * runs before any server reply, so it is stored even if activation then fails.
     */
    private void saveVipPassword(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                KeyValueStore.getInstance(EditVIPActivity.this).putValue("DB_VIP_PASSWD", text);
            }
        }).start();
    }

    /**
     * Inflates the plan dialog and assigns planRadioGroup, totalPriceView and countEdit, which
     * updateTotalPriceImpl, isPlanValid and buildOrder read later. Each call replaces those fields
     * with the new dialog's views.
     */
    private void showOrderCountDialogImpl(final DialogUtils.ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.alipay_order_dialog, null);
        planRadioGroup = dialogView.findViewById(R.id.plan_radio_group);
        totalPriceView = dialogView.findViewById(R.id.price_textview);

        countEdit = dialogView.findViewById(R.id.count);
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text is ignored so the user can clear the field. A non-numeric entry
                // leaves count at 0 and shows the warning; for example "11" also warns, and the
                // total is not updated.
                if (charSequence.toString().trim().length() > 0) {
                    int count = 0;
                    try {
                        count = Integer.parseInt(charSequence.toString());
                    } catch (Exception ignored) {
                    }
                    if (count <= 0 || count > 10) {
                        DialogUtils.showConfirmDialog(EditVIPActivity.this, R.string.app_name, R.string.count_up, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                            }
                        });
                        return;
                    }
                    updateTotalPriceImpl();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Called after countEdit is assigned, so the plan listener never finds the field null.
        initPlanRadios(dialogView);

        builder.setView(dialogView);
        builder.setTitle(getString(R.string.order));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // OK posts its callback to the UI thread, while Cancel calls its listener
                    // directly. Both pass the 0/1 codes that fetchPriceList checks.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConfirm(0);
                        }
                    });

                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm(1);
                }
            }
        });

        Dialog dialog = builder.create();
        // The height is a fixed 400 pixels, and the width wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 400);
        dialog.show();
    }

    /**
     * Shows the total computed in the plan dialog and the payment-method radios. The help text is
     * HTML whose links are made clickable through LinkMovementMethod.
     */
    private void showRenewDialogImpl(final DialogUtils.ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.renew_dialog, null);
        renewRadioGroup = dialogView.findViewById(R.id.renew_radio_group);
        initRenewRadios(dialogView);
        TextView priceView = dialogView.findViewById(R.id.renew_price_textview);
        priceView.setText(String.valueOf(totalPrice));

        TextView help1View = dialogView.findViewById(R.id.renew_help_view1);
        help1View.setText(Html.fromHtml(String.format(getString(R.string.renew_help_string))));
        help1View.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.renew));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConfirm(0);
                        }
                    });

                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm(1);
                }
            }
        });
        final Dialog dialog = builder.create();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 400);
        dialog.show();
    }

    /**
     * The finally block runs the registration call and the analytics event whether saveLicense
     * succeeded or threw. The broadcast and finish happen only on success.
     */
    private void onVipActivatedImpl(String vipCode) {
        try {
            LicenseManager.saveLicense(this, vipCode);

            Toast.makeText(this, R.string.reg_success, Toast.LENGTH_LONG).show();

            AnalyticsUtils.trackEvent(this, "vipSuccess");
            BroadcastHelper.sendBroadcast(this, "com.brirodor.wozhuan3.BC_VIP_STATUS_CHANGED");

            finish();
        } catch (Exception e) {
        } finally {

            try {
                RegisterManager.getInstance().register(this, false);
                AnalyticsUtils.trackEvent(this, "vipSuccess");
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Recomputes the total as count × unit price with BigDecimal. For example, a count of 2 at
     * "49.9" gives "99.8" with no binary rounding. A count outside 1..10 is priced as 1.
     */
    private void updateTotalPriceImpl() {
        try {
            int count = Integer.parseInt(countEdit.getText().toString().trim());
            if (count <= 0 || count > 10) {
                count = 1;
            }
            // With no plan checked, no branch matches, so subjectName, subjectCode and totalPrice
            // keep their previous values.
            int checkedId = planRadioGroup.getCheckedRadioButtonId();

            if (checkedId == twoYearButton.getId()) {
                subjectName = "懒人自动回复两年激活码";
                subjectCode = "ar_732_cn";
                totalPrice = String.valueOf(new BigDecimal(count).multiply(new BigDecimal(priceResponse.getPriceMap().get("ar_732_cn"))));
                // The enterprise channel overrides the two-year subject and price that were just
                // set.
                if (AppStateUtils.isProCnEntChannel(this)) {
                    subjectName = "懒人自动回复企业版两年激活码";
                    subjectCode = "ar_732_cn_ent";
                    totalPrice = String.valueOf(new BigDecimal(count).multiply(new BigDecimal(priceResponse.getPriceMap().get("ar_732_cn_ent"))));
                }
            } else if (checkedId == foreverButton.getId()) {
                subjectName = "懒人自动回复永久激活码";
                subjectCode = "ar_ever_cn";
                totalPrice = String.valueOf(new BigDecimal(count).multiply(new BigDecimal(priceResponse.getPriceMap().get("ar_ever_cn"))));
            } else if (checkedId == testButton.getId()) {
                subjectName = "懒人自动回复TEST激活码";
                subjectCode = "ar_test_cn";
                totalPrice = String.valueOf(new BigDecimal(count).multiply(new BigDecimal(priceResponse.getPriceMap().get("ar_test_cn"))));
            }
            totalPriceView.setText(totalPrice);
        } catch (Exception e) {
            AppLog.logException("", e);
        }
    }

    /**
     * Activation for the enterprise channel. The code must be exactly 19 characters and contain a
     * hyphen, for example "ABCD-EFGH-IJKL-MNOP". It is sent Base64-encoded with the device id, the
     * time and the user record encrypted by CryptoUtils2.
     */
    public void doSaveVip2Ent(View button) {
        final String text = ((EditText) findViewById(R.id.vip)).getText().toString().trim().toUpperCase();

        if (text.length() != 19 || !text.contains("-")) {
            Toast.makeText(this, R.string.code_invalid, Toast.LENGTH_LONG).show();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        final VipRequest vipRequest = new VipRequest();
        vipRequest.setVp(Base64Utils.base64EncodeNoWrap(text));
        vipRequest.setDeviceId(App.getDeviceId(getBaseContext()));
        vipRequest.setTheTime(System.currentTimeMillis());
        saveVipPassword(text);

        String jsonRequest = gson.toJson(RegisterManager.buildUser(EditVIPActivity.this));
        Reg3Req reg3Req = new Reg3Req();
        reg3Req.setReqJson(CryptoUtils2.crypt(jsonRequest, "YOUR_REQUEST_KEY"));
        vipRequest.setReg3ReqJson(gson.toJson(reg3Req));

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                // Runs on the io thread; a network or TLS exception from the request goes to
                // onError.
                emitter.onNext(requestVip2Ent(gson.toJson(vipRequest)));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showActivateProgress();
                    }

                    @Override
                    public void onNext(String it) {
                        onSuccess(it);
                    }

                    public void onSuccess(String t) {
                        // A reply containing "failed" is rejected before handleActivateResult
                        // tries to decrypt it.
                        if (t == null || t.indexOf("failed") != -1) {
                            showActivateError(getString(R.string.activate_request_failed));
                            return;
                        }
                        handleActivateResult(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showActivateError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same steps as doSaveVip2Ent, posted through requestVip2Normal instead.
     */
    public void doSaveVip2Normal(View button) {
        final String text = ((EditText) findViewById(R.id.vip)).getText().toString().trim().toUpperCase();

        if (text.length() != 19 || !text.contains("-")) {
            Toast.makeText(this, R.string.code_invalid, Toast.LENGTH_LONG).show();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        final VipRequest vipRequest = new VipRequest();
        vipRequest.setVp(Base64Utils.base64EncodeNoWrap(text));
        vipRequest.setDeviceId(App.getDeviceId(getBaseContext()));
        vipRequest.setTheTime(System.currentTimeMillis());
        saveVipPassword(text);

        String jsonRequest = gson.toJson(RegisterManager.buildUser(EditVIPActivity.this));
        Reg3Req reg3Req = new Reg3Req();
        reg3Req.setReqJson(CryptoUtils2.crypt(jsonRequest, "YOUR_REQUEST_KEY"));
        vipRequest.setReg3ReqJson(gson.toJson(reg3Req));

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(requestVip2Normal(gson.toJson(vipRequest)));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showActivateProgress();
                    }

                    @Override
                    public void onNext(String it) {
                        onSuccess(it);
                    }

                    public void onSuccess(String t) {
                        if (t == null || t.indexOf("failed") != -1) {
                            showActivateError(getString(R.string.activate_request_failed));
                            return;
                        }
                        handleActivateResult(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showActivateError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Chooses the payment path from the radio left checked in the renew dialog; if neither button
     * is checked, nothing is sent.
     */
    public void startPayment(String orderNo) {
        if (alipayButton.isChecked()) {
            requestAlipayOrder(orderNo);
        } else if (wxPayButton.isChecked()) {
            requestWechatOrder(orderNo);
        }
    }

    public void showPayError(String error) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        Toast.makeText(this, getString(R.string.start_order) + ":" + error, Toast.LENGTH_LONG).show();
    }

    /**
     * Same dismissal as showPayError, but with the activation failure prefix on the toast.
     */
    public void showActivateError(String error) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        Toast.makeText(this, getString(R.string.activate_failure) + ":" + error, Toast.LENGTH_LONG).show();
    }

    /**
     * Both progress dialogs are indeterminate and can be cancelled. Cancelling only closes the
     * dialog; the request keeps running.
     */
    public void showPayProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.progress_title_wait), getString(R.string.progress_title_wait), true, true);
    }

    public void showActivateProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.progress_title), getString(R.string.progress_title), true, true);
    }

    /**
     * Decrypts the wrapper's encrypted payload and reads vipResult. A blank result, the literal
     * "failed" or any parse or decrypt exception ends in showActivateError; after an exception the
     * user sees two toasts.
     */
    public void handleActivateResult(String t) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String vipPassword = null;
        try {
            VipResponseWrapper wrapper = gson.fromJson(t, VipResponseWrapper.class);
            if (wrapper != null) {
                String decrypted = CryptoUtils2.crypt(wrapper.getVipResponseEncrypted(), "YOUR_RESPONSE_KEY");
                VipResponse vipResponse = gson.fromJson(decrypted, VipResponse.class);
                if (vipResponse != null) {
                    vipPassword = vipResponse.getVipResult();
                }
            }
        } catch (Exception e) {
            AppLog.logException("", e);
            Toast.makeText(this, getString(R.string.activate_failure) + ":" + e, Toast.LENGTH_LONG).show();
        }
        if (StringUtils.isNotBlank(vipPassword) && !vipPassword.equals("failed")) {
            showActivateSuccess(vipPassword);
        } else {
            showActivateError("Activate Failed, try again");
        }
    }

    /**
     * Entry point for buying; the price query starts only when the user confirms.
     */
    public void onBuyStart0(View view) {
        DialogUtils.showConfirmDialog(this, R.string.app_name, R.string.buy_start, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    fetchPriceList();
                }
            }
        });

    }

    /**
     * Inserts a hyphen at the cursor, or replaces the selection with one. Math.max turns an index
     * of -1 (no selection) into 0, and min/max handle a selection made backwards.
     */
    public void onClickSlash(View view) {
        EditText mEditText = findViewById(R.id.vip);
        int selectionStart = Math.max(mEditText.getSelectionStart(), 0);
        int selectionEnd = Math.max(mEditText.getSelectionEnd(), 0);
        mEditText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(
                selectionStart, selectionEnd), "-", 0, 1);
    }

    /**
     * initViews looks up views, so it must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_vip);

        super.onCreate(savedInstanceState);
        initViews();

        App.init(this);
        setTitle(getString(R.string.get_license));
    }

    public void onGotoBuy(View view) {
        Uri uri = Uri.parse(getString(R.string.buy_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Channels that isProEnPrefixChannel reports open the in-app BuyCodeActivity; all others open
     * the buy URL in a browser.
     */
    public void onGotoBuy2(View view) {
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            startActivity(new Intent(this, BuyCodeActivity.class));
            overridePendingTransition(R.anim.wozhuan_in_next, R.anim.wozhuan_out_next);
        } else {
            onGotoBuy(view);
        }
    }

    public void onGotoEver(View view) {
        Uri uri = Uri.parse(getString(R.string.buy_forever));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void onGotoYearly(View view) {
        Uri uri = Uri.parse(getString(R.string.buy_host_user));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Asks the server for the current order's status. A reply with "fail" in any case means the
     * order was not found. An ipnResult of 1 saves the confirmed order and opens BuyResultActivity
     * with the raw JSON; any other value shows start_order.
     */
    public void onPaymentComplete(View view) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(queryOrderStatus());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showPayProgress();
                    }

                    @Override
                    public void onNext(String it) {
                        onSuccess(it);
                    }

                    public void onSuccess(String t) {
                        hideProgress();

                        AppLog.logRemoteIfEnabled(EditVIPActivity.this, "got server order info:" + t);

                        if (t == null || t.toLowerCase().contains("fail")) {
                            DialogUtils.showConfirmDialog(EditVIPActivity.this, R.string.app_name, R.string.order_not_found, new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm(int which) {

                                }
                            });
                        } else {
                            try {
                                OrderRequest orderResult = gson.fromJson(t, OrderRequest.class);
                                if (orderResult.getIpnResult() == 1) {
                                    Intent intent = new Intent(EditVIPActivity.this, BuyResultActivity.class);
                                    // The server's copy replaces the local order, so later status
                                    // checks and the hint use the confirmed data.
                                    currentOrder = orderResult;
                                    AppStateUtils.saveOrder(EditVIPActivity.this, gson.toJson(currentOrder));
                                    intent.putExtra("orderRequest", t);
                                    startActivity(intent);
                                } else {
                                    DialogUtils.showConfirmDialog(EditVIPActivity.this, R.string.app_name, R.string.start_order, new DialogUtils.ConfirmListener() {
                                        @Override
                                        public void onConfirm(int which) {
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                AppLog.logException("", e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showPayError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Refreshes the hint when the user comes back, for example from the payment app or the result
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshRecentOrderHint();
    }

    /**
     * Same validation and request as doSaveVip2Normal, sent through requestVip1 to the SMS
     * web-service base.
     */
    public void onSaveVip1(View button) {
        final String text = ((EditText) findViewById(R.id.vip)).getText().toString().trim().toUpperCase();

        if (text.length() != 19 || !text.contains("-")) {
            Toast.makeText(this, R.string.code_invalid, Toast.LENGTH_LONG).show();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        saveVipPassword(text);
        final VipRequest vipRequest = new VipRequest();

        vipRequest.setVp(Base64Utils.base64EncodeNoWrap(text));
        vipRequest.setDeviceId(App.getDeviceId(getBaseContext()));
        vipRequest.setTheTime(System.currentTimeMillis());

        String jsonRequest = gson.toJson(RegisterManager.buildUser(EditVIPActivity.this));
        Reg3Req reg3Req = new Reg3Req();
        reg3Req.setReqJson(CryptoUtils2.crypt(jsonRequest, "YOUR_REQUEST_KEY"));
        vipRequest.setReg3ReqJson(gson.toJson(reg3Req));


        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(requestVip1(gson.toJson(vipRequest)));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showActivateProgress();
                    }

                    @Override
                    public void onNext(String it) {
                        onSuccess(it);
                    }

                    public void onSuccess(String t) {
                        if (t == null || t.indexOf("failed") != -1) {
                            showActivateError(getString(R.string.activate_request_failed));
                            return;
                        }
                        handleActivateResult(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showActivateError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Chooses the enterprise or normal activation endpoint by channel.
     */
    public void onSaveVip2(View button) {
        if (AppStateUtils.isProCnEntChannel(this)) {
            doSaveVip2Ent(button);
        } else {
            doSaveVip2Normal(button);
        }
    }

    /**
     * Opens the refund policy through openUrlInTab; the parsed Uri is not used.
     */
    public void onShowRefundPolicy(View button) {
        Uri uri = Uri.parse("https://shop.example/helps/help_refund.html");
        AppStateUtils.openUrlInTab(this, "https://shop.example/helps/help_refund.html");
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and can show dialogs. Only what = 1, sent by startAlipay, is handled.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // parseResult must run before getResultStatus reads the status.
                    payResult.parseResult();
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        DialogUtils.showConfirmDialog(EditVIPActivity.this, R.string.app_name, R.string.alipay_success, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                                // The hint is shown at once after payment, without waiting for the
                                // saved order to be re-read.
                                recentOrderHint.setVisibility(View.VISIBLE);
                                recentOrderNotice.setVisibility(View.VISIBLE);
                                DialogUtils.showConfirmDialog(EditVIPActivity.this, R.string.app_name, R.string.alipay_success_tips, new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm(int which) {
                                        if (which == 0) {
                                            // onPaymentComplete ignores its View argument, so null
                                            // is passed.
                                            onPaymentComplete(null);
                                        }
                                    }
                                });
                            }
                        });

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        DialogUtils.showConfirmDialog(EditVIPActivity.this, R.string.app_name, R.string.alipay_failed, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                            }
                        });

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
