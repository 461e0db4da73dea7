package com.syvotec.woreply.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.SmsForwarder2;

/**
 * Receives each new incoming message, sent in-process as the JSON of a MessageIn under
 * "com.syvotec.wozhuan3.SO_CHANGED_MI" (by the SMS receiver, the SMS store observer, the intake
 * provider and the test messages), and hands it to the message pipeline, NewSMSProcessor4, which
 * runs the auto reply and the SMS commands for it, and to the forward rules.
 */
public class IncomingMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.syvotec.wozhuan3.SO_CHANGED_MI";
    private static final Gson gson = new Gson();

    private final NewSMSProcessor4 processor;

    private IncomingMessageReceiver(App app) {
        this.processor = new NewSMSProcessor4(app);
    }

    /**
     * Called once when the application starts.
     */
    public static IncomingMessageReceiver register(App app) {
        IncomingMessageReceiver receiver = new IncomingMessageReceiver(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(ACTION));
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra(ACTION);
        if (json == null) {
            return;
        }
        try {
            MessageIn message = gson.fromJson(json, MessageIn.class);
            processor.enqueue(message);
            SmsForwarder2.forwardByRulesAsync(context.getApplicationContext(), message);
        } catch (Exception e) {
            AppLog.logException("unreadable incoming message " + json, e);
        }
    }
}
