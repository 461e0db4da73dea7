package com.syvotec.woreply;

import android.content.Context;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.LowBatteryConfig;
import com.syvotec.woreply.utils.NotificationHelper;

import app.background.MsgForwardThread;

/**
 * Sends the low-battery notice to the targets set on the low-battery screen.
 */
public class LowBatteryNotifier {
    private static final LowBatteryNotifier instance = new LowBatteryNotifier();

    private LowBatteryNotifier() {
    }

    public static LowBatteryNotifier getInstance() {
        return instance;
    }

    /**
     * level is a fraction, 0.12 for 12%. Does nothing while the low-battery switch is off or no
     * target is set. The time is stored so the next notice waits for the set interval.
     */
    public void onLowBattery(Context context, double level) {
        String switchState = KeyValueStore.getInstance(context).getValue("LOW_BATTERY_FWD_SWITCH");
        if (switchState == null || !Boolean.parseBoolean(switchState)) {
            return;
        }
        IncludeTargetsBean targets = LowBatteryConfig.getLowBatteryTargets(context);
        if (targets == null) {
            AppLog.logDebug("low battery: no targets set");
            return;
        }
        String name = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_NAME");
        if (name == null || name.trim().length() == 0) {
            name = android.os.Build.MODEL;
        }
        int percent = (int) Math.round(level * 100);
        String content = context.getString(R.string.low_battery_fwd_message, name, percent);

        long now = System.currentTimeMillis();
        KeyValueStore.getInstance(context).putValue("DB_LOW_BATTERY_NOTIFYTIME", String.valueOf(now));

        MsgFwdRequest request = new MsgFwdRequest();
        request.setType(MsgFwdRequest.MSG_TYPE_LOWBATTERY);
        request.setContent(content);
        request.setFrom(name);
        request.setRecvTime(now);
        request.setTarget(targets);
        new MsgForwardThread((App) context.getApplicationContext(), context, request).start();

        NotificationHelper.showNewMessageNotification(context, context.getString(R.string.low_battery_alert), content);
    }
}
