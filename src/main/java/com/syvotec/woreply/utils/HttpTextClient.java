package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.HttpUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

import session.SessionRecord;

/**
 * Text requests to the app's server through HttpUtils. Each call blocks, so it must run off the
 * main thread.
 */
public class HttpTextClient {

    /**
     * Posts the body as JSON and returns the response text, or null when the server sent none.
     */
    public String postText(Context context, String url, String body) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        SessionRecord record = HttpUtils.postJson(context, url, body);
        return record == null ? null : record.getName();
    }

    /**
     * Posts an empty form to the URL and returns the response text; null when the server answered
     * with an error status.
     */
    public String getText(Context context, String url) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        SessionRecord record = HttpUtils.postForm(context, url, new HashMap<String, String>(), null);
        return record == null ? null : record.getName();
    }
}
