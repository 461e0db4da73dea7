/*
 * Shows the result of a purchase whose OrderRequest arrives as JSON in the "orderRequest" intent
 * extra, lists its codes and lets the buyer have them e-mailed. onSendEmail checks for two
 * matching addresses and stores the address in the order. Under a lock, it then refuses to start
 * if a send is in flight or this code and address were already sent. Otherwise confirmSend asks
 * first, and doRealSendEmail posts the order JSON on a background thread. A reply containing
 * "fail" counts as failure, and success records the code and address pair in sentRecords.
 */
package com.syvotec.woreply.ui.vip;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.utils.ClipboardUtils;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.wozhuan3.common.domain.OrderRequest;

import app.util.CryptoUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

public class BuyResultActivity extends BaseSubActivity {
    @BindView(R.id.tv_buy_result_1)
    TextView tvBuyResult1;
    @BindView(R.id.tv_buy_result_code)
    TextView tvBuyResultCode;
    @BindView(R.id.tv_buy_result_2)
    TextView tvBuyResult2;
    @BindView(R.id.et_email_1)
    EditText etEmail1;
    @BindView(R.id.et_email_2)
    EditText etEmail2;
    @BindView(R.id.rl_code)
    RelativeLayout rlCode;

    private OrderRequest order;
    /**
     * Shared by all instances of this activity, as is the Gson below.
     */
    private static HttpTextClient httpClient = new HttpTextClient();
    private static Gson gson = new Gson();

    /**
     * The layout is set and views are bound before super.onCreate; showOrderInfo runs afterwards,
     * when the bound fields it writes to are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_result);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        showOrderInfo();
        setTitle(getString(R.string.string_buy_result));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Blocks on the HTTP post and logs the order number before and after. Its only caller runs it
     * on the io scheduler in doRealSendEmail, where any of the declared exceptions reaches the
     * observer's onError.
     */
    private String sendEmailRequest() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {

        AppLog.logRemoteIfEnabled(BuyResultActivity.this,"doSendEmailJob "+ order.getOrderNo()+" start");
        String response = httpClient.postText(this, ServerUrls.sendCodesUrl(), gson.toJson(order));
        AppLog.logRemoteIfEnabled(BuyResultActivity.this,"doSendEmailJob "+ order.getOrderNo()+" done,"+response);
        return response;
    }

    /**
     * Puts each comma-separated code on its own line. String.split drops trailing empty parts, so
     * "A,B," gives "A\nB\n", and text without a comma comes back unchanged.
     */
    private String formatCodeLines(String rawCode) {
        String codes = rawCode;
        if (codes.contains(",")) {
            String[] codesArr = codes.split(",");
            int len = codesArr.length;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < len; i++) {
                sb.append(codesArr[i] + "\n");
            }
            codes = sb.toString();
        }
        return codes;
    }

    /**
     * Runs only when the intent carries extras; otherwise order stays null. The code box is sized
     * from the order count: 3 codes give a height of 3 * 40 + 100 = 220 pixels and 4 text lines,
     * one more than the count.
     */
    private void showOrderInfo() {
        if (getIntent()!= null && getIntent().getExtras()!=null && getIntent().getExtras().size()>0) {
            String orderInfo = getIntent().getStringExtra("orderRequest");

            order = gson.fromJson(orderInfo,OrderRequest.class);


            tvBuyResult1.setText(Html.fromHtml(String.format(getString(R.string.string_buy_result_2), order.getSubject())));
            tvBuyResult2.setText(Html.fromHtml(String.format(getString(R.string.string_buy_result_3), order.getOrderNo())));
            tvBuyResultCode.setText(formatCodeLines(order.getLcKey()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rlCode.getLayoutParams();
            int height;
            height = order.getOrderCount()*40 + 100;
            layoutParams.height = height;
            rlCode.setLayoutParams(layoutParams);
            tvBuyResultCode.setLines(order.getOrderCount()+1);
            tvBuyResultCode.setMaxLines(order.getOrderCount()+1);
        }
    }

    /**
     * Any exception while building the key, including one from encryption, counts as not sent. The
     * map belongs to this activity instance, so the record lasts only as long as the instance
     * does.
     */
    private boolean alreadySent() {
        try{
            // key combines the encrypted code and the encrypted buyer e-mail
            String keyPrefix = CryptoUtils.getInstance().encrypt(order.getLcKey()) + CryptoUtils.getInstance().encrypt(order.getBuyerEmail());
            Object value = sentRecords.get(keyPrefix);
            if (value == "true")  {
                return true;
            }else {
                return false;
            }
        }catch(Exception e){}
        return false;
    }

    /**
     * Stores under the same key that alreadySent reads, so a later tap with this code and address
     * is refused.
     */
    private void markSent() {
        try{
            String keyPrefix = CryptoUtils.getInstance().encrypt(order.getLcKey()) + CryptoUtils.getInstance().encrypt(order.getBuyerEmail());
            sentRecords.put(keyPrefix,"true");
        }catch(Exception e){
        }
    }

    /**
     * Drops one trailing comma only: "A,B," gives "A,B", while "A,B,," keeps one comma.
     */
    private String trimTrailingComma(String lcKey) {
        if (lcKey!=null && lcKey.endsWith(",")) {
            return lcKey.substring(0, lcKey.length()-1);
        }else{
            return lcKey;
        }
    }

    public void onCopyCode(View view) {
       // Whitespace is trimmed before the comma check, so a trailing comma followed by spaces is
       // still removed.
       ClipboardUtils.copyToClipboard(this,trimTrailingComma(order.getLcKey().trim()));
        Toast.makeText(this, R.string.string_confirm_copy_code_tip, Toast.LENGTH_LONG).show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            try{
                // Exceptions thrown while dismissing are swallowed so that handling the result
                // continues.
                progressDialog.dismiss();
            }catch(Exception e){}
        }
    }
    /**
     * The request runs on the Schedulers.io() scheduler and results arrive on the main thread. The
     * progress dialog opens on subscribe. sending is cleared on error, on success and when the
     * failure dialog is confirmed.
     */
    private void doRealSendEmail() {
        AppLog.logInfo("doRealSendEmail ...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                emitter.onNext(sendEmailRequest());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                showProgress();
            }

            @Override
            public void onNext(String result) {
                onSendResult(result);
            }

            @Override
            public void onError(Throwable e) {

                sending = false;
                showSendError(e.getMessage());
            }

            @Override
            public void onComplete() {

                sending = false;
            }

            public void onSendResult(String result) {
                AppLog.logRemoteIfEnabled(BuyResultActivity.this,"got send code result:"+result);
                dismissProgress();

                // A null reply, or one containing "fail" in any letter case, counts as failure and
                // opens a dialog; anything else counts as success.
                if (result != null && !result.toLowerCase().contains("fail")){
                    try{
                        // The pair is recorded before the toast, so a later tap cannot send the
                        // same codes to the same address again.
                        markSent();
                        sending = false;
                        Toast.makeText(BuyResultActivity.this, R.string.string_send_email_tip, Toast.LENGTH_LONG).show();
                    }catch(Exception e){
                        AppLog.logException("",e);
                    }
                }else{
                    DialogUtils.showConfirmDialog(BuyResultActivity.this, R.string.string_do_you_want_to_send_email,R.string.string_send_email_failed,new DialogUtils.ConfirmListener(){
                        @Override
                        public void onConfirm(int which) {
                             sending = false;
                        }
                    });
                }
            }
        });
    }

    private void confirmSend() {
        DialogUtils.showConfirmDialog(this,
                R.string.string_do_you_want_to_send_email, R.string.string_do_you_want_to_send_email, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which){
                                // Only choice 0 starts the send; any other choice does nothing
                                // here.
                                if (which == 0) { //ok
                                    //发邮件到邮箱
                                    doRealSendEmail();
                                }
                                //取消不用做什么
                            }
                        }
        );
    }



    /**
     * sending, sentRecords and lock make up the duplicate-send guard that onSendEmail checks and
     * the send callbacks clear.
     */
    private boolean sending = false;
    private HashMap sentRecords  = new HashMap();
    private Object lock = new Object();
    /**
     * Both addresses are trimmed and lower-cased before comparing, so differences in case or
     * surrounding spaces still match. They must be non-empty, valid per EmailHelper and equal.
     * Checking and setting sending inside one synchronized block keeps two quick taps from both
     * getting past the guard.
     */
    @OnClick(R.id.btn_buy_ok)
    public void onSendEmail() {
        String email1 = etEmail1.getText().toString().trim().toLowerCase();
        String email2 = etEmail2.getText().toString().trim().toLowerCase();
        if (!(StringUtils.isNotEmpty(email1) && StringUtils.isNotEmpty(email2)) || !EmailHelper.isValidEmail(email1)
        || !EmailHelper.isValidEmail(email2) || !email1.toLowerCase().equals(email2)) {
            Toast.makeText(this, R.string.string_check_email_tip, Toast.LENGTH_LONG).show();
            return;
        }else{
            order.setBuyerEmail(email1);
        }
        synchronized (lock) {
            if (alreadySent() || sending) {
                Toast.makeText(this, R.string.string_prevent_send_email, Toast.LENGTH_LONG).show();
            } else {
                sending = true;
                confirmSend();
            }
        }
    }

    private ProgressDialog progressDialog;
    public void showProgress() {
        // Indeterminate and cancelable; with no cancel listener set, cancelling only closes the
        // dialog and the request keeps running.
        progressDialog = ProgressDialog.show(this, getString(R.string.string_sending_email), getString(R.string.string_sending_email), true, true);
    }

    /**
     * Dismisses the progress dialog directly and puts the error message, which may be null, after
     * a colon in the toast.
     */
    public void showSendError(String message) {
        if (progressDialog != null) {
            try{
                progressDialog.dismiss();
            }catch(Exception e){

            }
        }
        Toast.makeText(this, getString(R.string.string_fetch_code_error)+":"+message, Toast.LENGTH_LONG).show();

    }
}
