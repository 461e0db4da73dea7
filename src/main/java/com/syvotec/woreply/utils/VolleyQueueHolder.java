/*
 * Keeps one lazily created Volley request queue for the process. Only the application context is
 * stored, so an activity passed to getInstance is not held.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueueHolder {
    private static VolleyQueueHolder instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private VolleyQueueHolder(Context context) {
        this.appContext = context.getApplicationContext();
        this.requestQueue = getRequestQueue();
    }


    /**
     * Synchronized so only one instance is built. The application context of the first call is kept, and
     * later ones are ignored.
     */
    public static synchronized VolleyQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueueHolder(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request j) {
        getRequestQueue().add(j);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on first use, and the constructor already triggers it, so the queue exists
            // once getInstance returns.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
