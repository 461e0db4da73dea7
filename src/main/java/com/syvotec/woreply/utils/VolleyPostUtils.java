/*
 * Sends JSON strings with Volley and checks JSON replies. postJson builds a POST StringRequest
 * whose body is the message encoded as UTF-8 and adds it to the shared queue from
 * VolleyQueueHolder. The decoded reply later goes to callback.log, or the error to
 * callback.logError. isSuccessResponse separately tests whether a reply parses as a successful
 * IFaceResponse.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class VolleyPostUtils {

    private static Gson gson = new Gson();

    public static void postJson(final Context context, final String urlAddr, final String message, final Logger callback) {
        StringRequest strreq = new StringRequest(Request.Method.POST, urlAddr,
                new Response.Listener<String>() {
                    public void handleResponse(String response) {

                        String tmpResponse = null;
                        try {
                            // StringRequest decodes bodies as ISO-8859-1 when the response names
                            // no charset. Turning the text back into those bytes and decoding them
                            // as UTF-8 restores multibyte text; for example, a UTF-8 "é" first
                            // arrives as "Ã©".
                            tmpResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            callback.log(tmpResponse);
                        } catch (UnsupportedEncodingException e) {
                            AppLog.logException("", e);
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        this.handleResponse(s);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error is ignored and the callback hears nothing; otherwise it receives
                // the error's message and cause.
                if (error != null) {
                    String tips = "error when post " + urlAddr + "," + error.getMessage();
                    AppLog.logException(tips, error);
                    callback.logError(error.getMessage(), error.getCause());
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // If encoding fails, the request goes out with a null body.
                    return message.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    AppLog.logException("", e);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                Map header = new HashMap();
                header.put("Accept", "application/json");
                header.put("Content-Type", "application/json; charset=UTF-8");
                return header;
            }
        };

        // Add the request to the RequestQueue.
        VolleyQueueHolder.getInstance(context).addToRequestQueue(strreq);
    }

    /**
     * Returns false for a null or empty message, malformed JSON (logged), a null parse, or a
     * response whose isSuccess is false.
     */
    public static boolean isSuccessResponse(String message) {
        if (StringUtils.isNotEmpty(message)) {
            try {
                IFaceResponse ret = gson.fromJson(message, IFaceResponse.class);
                if (ret != null && ret.isSuccess()) {
                    return true;
                }
            } catch (Exception e) {
                AppLog.logException("", e);
            }
        }
        return false;
    }


}
