/*
 * Posts the first execute argument through a shared HttpTextClient in the background, with a key
 * taken from the TextSupplier, and reports back on the UI thread. A non-empty reply goes trimmed
 * to onText. Otherwise a captured exception goes to onError. An empty reply with no exception
 * reports nothing at all.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.brirodor.base.utils.StringUtils;

public class FetchTask extends AsyncTask<String, Void, String> {
    /**
     * Static, so one client is shared by every task instance.
     */
    private static HttpTextClient helper = new HttpTextClient();
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step has returned.
     */
    Exception exception;
    private final ErrorTextCallback listener;
    private final android.content.Context context;
    private final com.syvotec.woreply.utils.TextSupplier keyProvider;

    public FetchTask(Context context, ErrorTextCallback listener, TextSupplier keyProvider) {
        this.listener = listener;
        this.context = context;
        this.keyProvider = keyProvider;
    }

    protected String doInBackground(String... strings) {
        String result = null;
        try {
            String key = keyProvider.get2();
            // Only strings[0] is used; calling execute with no arguments throws inside the try and
            // ends in onError.
            result = helper.postText(context, strings[0], key);
        } catch (Exception e) {
            exception = e;
        }
        return result;
    }

    protected void onPostExecute(String feed) {
        if (StringUtils.isNotEmpty(feed)) {
            // feed 非空才进行下一步
            if (listener != null) {
                this.listener.onText(feed.trim());
            }
        } else {
            if (exception != null) {
                if (listener != null) {
                    listener.onError(exception);
                }
            }
        }
    }

}
