/*
 * Answers connectivity questions through ConnectivityManager and registers a NetworkReceiver for
 * connectivity-change broadcasts. The filter and the receiver are static, so repeated registration
 * reuses one receiver object. Registration happens only on Android N and above.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.syvotec.woreply.NetworkReceiver;

public final class NetworkUtils {
    static final IntentFilter connectivityFilter;
    private static NetworkReceiver networkReceiver;

    static {
        // On Android N and above, apps receive this action only through a receiver registered in
        // code, as done in registerNetworkReceiver.
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean res = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting also counts as available. No active network gives
            // null and therefore false, and any exception from the lookup is also turned into
            // false.
            res = networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    public static void registerNetworkReceiver(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null == networkReceiver) {
                networkReceiver = new NetworkReceiver();
            }
            try {
                // Unregistering first keeps a repeated call from registering the same receiver
                // twice. On the first call this throws because nothing is registered yet, and that
                // exception is ignored.
                context.unregisterReceiver(networkReceiver);
            } catch (Exception ignored) {
            }
            context.registerReceiver(networkReceiver, connectivityFilter);
        }
    }
}
