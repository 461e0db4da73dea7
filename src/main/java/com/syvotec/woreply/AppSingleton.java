package com.syvotec.woreply;

import android.content.Context;

import com.syvotec.woreply.utils.VolleyQueueHolder;

/**
 * App-wide state set up once the network is there: the application context and the shared
 * request queue.
 */
public class AppSingleton {
    private static final AppSingleton instance = new AppSingleton();
    private Context appContext;

    private AppSingleton() {
    }

    public static AppSingleton getInstance() {
        return instance;
    }

    /**
     * Later calls only refresh the context; the request queue is built once.
     */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        VolleyQueueHolder.getInstance(appContext);
    }

    public Context getContext() {
        return appContext;
    }
}
