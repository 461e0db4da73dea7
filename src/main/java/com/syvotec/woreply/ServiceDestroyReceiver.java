package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.ServiceHelper;

public class ServiceDestroyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info("I am reborn...");
        // Restarts the app services on any delivered broadcast; the intent is never checked.
        ServiceHelper.startCoreServices(context);
    }}
