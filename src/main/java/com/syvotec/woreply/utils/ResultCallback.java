package com.syvotec.woreply.utils;

import android.content.Context;

/**
 * Result of a URL query: onSuccess when it starts, then the response text or the failure.
 */
public interface ResultCallback {
    void onSuccess();

    void onFailure(Exception e);

    void onMessage(Context context, String message);
}
