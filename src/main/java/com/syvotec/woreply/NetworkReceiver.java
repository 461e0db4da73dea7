/*
 * Handles connectivity broadcasts: when a network is available it initialises the app singleton
 * and, on a priority thread, registers again through RegisterManager, retries queued web requests,
 * emails and the Wx and Telegram forwarders, then initialises the to-do event store. Wi-Fi and
 * other networks differ only in the flag passed to the web request retry. A network-changed
 * broadcast is sent on every call, online or not.
 */
package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvotec.woreply.utils.WxForwarder;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.NetworkUtils;
import com.syvotec.woreply.utils.TelegramForwarder;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.woreply.utils.WebForwardUtils;
import com.syvotec.woreply.utils.PriorityThread;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.TodoEventStore;

public class NetworkReceiver extends BroadcastReceiver {

    private void checkActiveNetwork(final Context context, final ConnectivityManager connectivityManager) {
        Thread thread = new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 网络恢复重新注册
                    RegisterManager.getInstance().register(context, true);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            handleWifiNetwork(context);
                        } else {
                            handleMobileNetwork(context);
                        }
                    }
                    TodoEventStore.init(context);
                } catch (Throwable e) {
                    // Throwable is caught, so errors too are logged instead of ending the thread.
                    AppLog.logException("", e);
                }
            }
        });
        thread.start();
    }

    private void handleMobileNetwork(Context context) {
        WebForwardUtils.retryTodoWebRequests(context, false);
        EmailHelper.retryTodoEmails(context);
        WxForwarder.retryPending(context);
        TelegramForwarder.retryPendingTasks(context);
    }

    private void handleWifiNetwork(Context context) {
        // true here versus false for other networks is the only difference between the two
        // handlers.
        WebForwardUtils.retryTodoWebRequests(context, true);
        EmailHelper.retryTodoEmails(context);
        WxForwarder.retryPending(context);
        TelegramForwarder.retryPendingTasks(context);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.
                CONNECTIVITY_SERVICE);
        if (NetworkUtils.isNetworkAvailable(context)) {
            AppSingleton.getInstance().init(context);

            checkActiveNetwork(context, connectivityManager);
        }

        // 发送网络状态变化广播
        BroadcastHelper.sendNetworkChangedBroadcast(context);
    }
}
