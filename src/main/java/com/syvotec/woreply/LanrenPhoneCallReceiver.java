/*
 * Receives phone-state broadcasts and reads the call state from each one; nothing further is done
 * with it.
 */
package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class LanrenPhoneCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // 来电响铃时不做处理
        }
    }
}
