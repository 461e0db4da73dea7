/*
 * Callback contract: one appExit method, invoked with an Android Context.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

public interface IAppExitListener {
    public void appExit(Context context);
}
