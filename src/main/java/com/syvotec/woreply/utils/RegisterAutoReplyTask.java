/*
 * AsyncTask that takes the body from a TextSupplier, encrypts it with CryptoUtils2 and a fixed
 * key, wraps it in Reg3Req JSON and posts it in the background, then hands the response name to
 * the callback on the UI thread. A null result means an exception was saved in error and goes to
 * onError. An empty result, from a null response, reaches neither callback method.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.brirodor.base.utils.HttpUtils;
import com.syvotec.wozhuan3.common.domain.Reg3Req;

import session.SessionRecord;
import app.util.CryptoUtils2;

public class RegisterAutoReplyTask extends AsyncTask<String, String, String> {

    private static HttpTextClient textClient = new HttpTextClient();

    private final Context context;
    private final ErrorTextCallback callback;
    private final TextSupplier bodyProvider;
    Exception error;
    private static Gson gson=new Gson(); 

    public RegisterAutoReplyTask(Context context, ErrorTextCallback callback, TextSupplier bodyProvider) {
        this.callback = callback;
        this.bodyProvider = bodyProvider;
        this.context = context;
    }

    /**
     * Only urls[0] is used.
     */
    protected String doRegister(String... urls) {
        try {
            String reqJson = bodyProvider.get2();
            Reg3Req reqMessage=new Reg3Req();
            reqMessage.setReqJson(CryptoUtils2.crypt(reqJson, "YOUR_REG_KEY"));
            String reqString= gson.toJson(reqMessage); 
            SessionRecord res = HttpUtils.postJson(this.context, urls[0], reqString);
            if (res != null) {
                AppLog.logRemoteIfEnabled(context,"got reg response:"+res.getName()+","+res.getCount());
                return res.getName();
            } else {
                return "";
            }
        } catch (Exception e) {
            this.error = e;
            return null;
        }
    }



    protected void deliverResult(String result) {
        // Non-empty results are trimmed before onText.
        if (result != null && result.length() > 0) {
            if (null != callback) {
                callback.onText(result.trim());
            }
        } else {
            if (this.error != null) {
                if (null != callback) {
                    callback.onError(this.error);
                }
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return doRegister(strings);
    }

    @Override
    protected void onPostExecute(String str) {
        deliverResult(str);
    }

}
