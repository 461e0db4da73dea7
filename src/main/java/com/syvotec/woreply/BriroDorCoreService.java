/*
 * Runs as a started service that, on each start command, shows the foreground notification,
 * registers a switch receiver through ServiceHelper and a battery receiver, then spawns worker
 * threads for pending email retries, the daily digest and a low-battery check. The start path and
 * the battery receiver share checkLowBattery: the start passes -1, the receiver passes the level
 * from before a drop. checkLowBattery reads its threshold, interval and last notify time from
 * KeyValueStore and hands alerts to LowBatteryNotifier. Both receivers are held in static fields,
 * and only the battery one is cleared in onDestroy.
 */
package com.syvotec.woreply;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.BatteryUtils;
import com.syvotec.woreply.utils.DailyForwardUtils;
import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.NetworkUtils;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.EmailHelper;

/**
 * Shows the foreground notification and keeps one switch receiver and one battery receiver. Email
 * retries, the daily digest and the low-battery check run on separate threads.
 */
public class BriroDorCoreService extends Service {
    /**
     * Kept static across starts: the first start stores what registerSwitchReceiver returns, and
     * later starts pass that same receiver back to it.
     */
    private static BroadcastReceiver coreReceiver;
    /**
     * Registered on the first start and gone with the service: checks again each time the battery
     * level drops.
     */
    private static BroadcastReceiver batteryReceiver;

    private static Gson gson = new Gson();
    public BriroDorCoreService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding yields null.
        return null;
    }

    /**
     * previousLevel is the level before this drop, or -1 at the service's start. A level that was
     * already low before the drop is alerted again only when an interval is set.
     */
    private void checkLowBattery(double previousLevel) {
        try {
            // Compared below against a fractional threshold, the same scale the battery receiver
            // uses for its levels.
            double level = BatteryUtils.getBatteryLevel(getBaseContext());
            // Default threshold of 15% when no valid setting is stored.
            double lowBatteryRate = 0.15;
            // A non-numeric DB_LOW_BATTERY_RATE makes parseInt throw, which is swallowed so the
            // 15% default stands.
            try {
                // 输入的百分比
                int rate = Integer.parseInt(KeyValueStore.getInstance(getBaseContext()).getValue("DB_LOW_BATTERY_RATE"));
                // Only 1 to 99 is accepted: 20 becomes 0.20, while 0 or 100 keep the default.
                if (rate > 0 && rate < 100) {
                    lowBatteryRate = rate / 100.0;
                }
            } catch (Exception e) {

            }

            // Nothing happens above the threshold: with 0.20, a level of 0.19 goes on and 0.21
            // ends the check.
            if (level <= lowBatteryRate) {
                String lastTime = KeyValueStore.getInstance(getBaseContext()).getValue("DB_LOW_BATTERY_NOTIFYTIME");
                // A drop from an already-low level, e.g. 0.14 to 0.13 with a 0.15 threshold, is
                // skipped when no interval is set, so without an interval only crossing into low
                // or the start check (previousLevel -1) alerts.
                if (previousLevel >= 0 && previousLevel <= lowBatteryRate
                        && StringUtils.isEmpty(KeyValueStore.getInstance(getBaseContext()).getValue("DB_LOW_BATTERY_INTERVAL"))) {
                    return;
                }
                // With no stored last time the alert goes out at once; otherwise the interval
                // gates it.
                if (StringUtils.isNotEmpty(lastTime)) {
                    String tempInterval = KeyValueStore.getInstance(getBaseContext()).getValue("DB_LOW_BATTERY_INTERVAL");
                    if (StringUtils.isNotEmpty(tempInterval)) {
                        // If either stored value is not a number, the exception is swallowed and
                        // the alert proceeds.
                        try {
                            long currentTime = System.currentTimeMillis();
                            long lastTimeValue = Long.parseLong(lastTime);
                            long intervalValue = Long.parseLong(tempInterval);
                            // The interval is in minutes: 30 means 1,800,000 ms, and an alert
                            // within that window after the last one is dropped.
                            if (currentTime - lastTimeValue < intervalValue * 60 * 1000) {
                                // 小于间隔的时间 不执行提示
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                // The last-notify time checked above is only read from KeyValueStore; this method
                // does not write it.
                LowBatteryNotifier.getInstance().onLowBattery(getBaseContext(), level);
            }
        } catch (Exception e) {
            // Failures reading the level or the store are logged, not rethrown, since this runs on
            // a bare worker thread.
            AppLog.logException("", e);
        }
    }

    private void refreshData() {
        // The caller has already checked for a network before this runs.
        if (getBaseContext() != null) {
            // 重试待处理队列
            EmailHelper.retryTodoEmails(getBaseContext());
        }
    }

    @Override
    public void onDestroy() {
        // Only the battery receiver is unregistered and reset, so the next start registers a fresh
        // one; the switch receiver stays in its static field.
        if (batteryReceiver != null) {
            getApplicationContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The sticky level that registering hands over at once is only noted: the start itself
     * checks it.
     */
    private void registerBatteryReceiver() {
        // Repeated start commands reuse the existing receiver instead of registering a second one.
        if (batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            // Last level seen by this receiver as a fraction, -1 until the first usable broadcast.
            private double lastLevel = -1;

            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Broadcasts without a usable level or scale are ignored and do not move
                // lastLevel.
                if (level < 0 || scale <= 0) {
                    return;
                }
                final double previous = lastLevel;
                // Level as a fraction of scale: 14 of 100 gives 0.14.
                lastLevel = ((double) level) / scale;
                // Only drops trigger a check: going from 0.16 to 0.14 calls checkLowBattery(0.16),
                // while equal or rising levels do nothing.
                if (previous >= 0 && lastLevel < previous) {
                    // checkLowBattery reads storage, so it runs off the thread that delivers
                    // broadcasts.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkLowBattery(previous);
                        }
                    }).start();
                }
            }
        };
        // Registered on the application context, matching the context onDestroy unregisters it
        // from.
        getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logDebug("starting core service...");
        // The foreground notification is shown before any worker thread is spawned.
        NotificationHelper.startForegroundNotification(this,getBaseContext());
        if (coreReceiver == null) {
            coreReceiver = ServiceHelper.registerSwitchReceiver(this, null);
        } else {
            ServiceHelper.registerSwitchReceiver(this, coreReceiver);
        }
        registerBatteryReceiver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Email retry is attempted only when a network is available.
                if(NetworkUtils.isNetworkAvailable(getBaseContext())) {
                    try {
                        refreshData();
                    } catch (Exception e) {
                        AppLog.logException("", e);
                    }
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Whether a digest is due is decided inside DailyForwardUtils; failures are
                    // only logged.
                    DailyForwardUtils.sendDailyIfDue(getApplicationContext());
                } catch (Exception e) {
                    AppLog.logException("", e);
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // -1 marks the start check, so a level already below the threshold alerts,
                    // limited only by the interval.
                    checkLowBattery(-1);
                } catch (Exception e) {
                    AppLog.logException("", e);
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();


        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
        AppLog.logDebug("core service start complete");
        // The base implementation picks the restart mode, which is sticky on current targets.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
    }
}
