package com.syvotec.woreply;

import android.content.Context;

/**
 * App-wide state set up by the background service and the network receiver: the application
 * context that code without a context of its own reads.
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
     * Later calls only refresh the context.
     */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized Context getContext() {
        return appContext;
    }
}
