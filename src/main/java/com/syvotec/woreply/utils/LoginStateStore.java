package com.syvotec.woreply.utils;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;

/**
 * Whether the user is signed in to the app's account, kept under "LOGIN_STATE".
 */
public final class LoginStateStore {

    private LoginStateStore() {
    }

    public static boolean isLoggedIn(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("LOGIN_STATE");
        return value != null && Boolean.parseBoolean(value);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        KeyValueStore.getInstance(context).putValue("LOGIN_STATE", Boolean.toString(loggedIn));
    }
}
