package com.syvotec.woreply.utils;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.woreply.BriroDorCoreService;
import com.syvotec.woreply.LanrenGoingService;
import com.syvotec.woreply.LanrenJobService;

/**
 * Starts and stops the app's background services and schedules the jobs that keep them up.
 */
public final class ServiceHelper {
    /**
     * Job ids, one per job type that LanrenJobService handles.
     */
    private static final int JOB_SHORT = 1637001;
    private static final int JOB_LONG = 1637002;
    private static final int JOB_CUSTOM = 1637003;

    private static final long SHORT_INTERVAL_MS = 15 * 60 * 1000L;
    private static final long LONG_INTERVAL_MS = 6 * 60 * 60 * 1000L;
    private static final long CUSTOM_DELAY_MS = 3 * 60 * 1000L;

    private ServiceHelper() {
    }

    /**
     * Starts LanrenGoingService and BriroDorCoreService in the foreground, but only while the
     * master switch is on and foreground consent is given; otherwise nothing starts. The
     * keep-alive jobs are scheduled at the same time.
     */
    public static void startCoreServices(Context context) {
        if (!ServiceConsent.isAutoSwitchOn(context) || !ServiceConsent.isForegroundConsentGiven(context)) {
            AppLog.logDebug("core services not started: switch off or no consent");
            return;
        }
        startForeground(context, LanrenGoingService.class);
        startForeground(context, BriroDorCoreService.class);
        scheduleJobs(context);
    }

    /**
     * Stops both services and cancels the keep-alive jobs.
     */
    public static void stopCoreServices(Context context) {
        context.stopService(new Intent(context, LanrenGoingService.class));
        context.stopService(new Intent(context, BriroDorCoreService.class));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_SHORT);
            scheduler.cancel(JOB_LONG);
            scheduler.cancel(JOB_CUSTOM);
        }
    }

    /**
     * The custom job, run 3 minutes after the services start: replies to SMS and missed calls of
     * the last 3 minutes that got none, such as those that came while the services were down.
     */
    public static void need3m(final Context context) {
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmsForwardHelper.checkUnrepliedSms(context, true, 3);
                    CallLogHelper.retryUnrepliedMissedCalls(context, 3);
                } catch (Exception e) {
                    AppLog.logException("", e);
                }
            }
        }).start();
    }

    /**
     * Registers a receiver for the master switch that stops BriroDorCoreService when the switch
     * goes off. A null receiver is created; the one registered is returned for reuse.
     */
    public static BroadcastReceiver registerSwitchReceiver(Service service, BroadcastReceiver receiver) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean switchOn = intent.getBooleanExtra("com.syvotec.woreplyen.SWITCH_CHANGED", true);
                    if (!switchOn) {
                        context.stopService(new Intent(context, BriroDorCoreService.class));
                    }
                }
            };
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service.getApplicationContext());
        manager.unregisterReceiver(receiver);
        manager.registerReceiver(receiver, new IntentFilter("com.syvotec.woreplyen.SWITCH_CHANGED"));
        return receiver;
    }

    private static void startForeground(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            AppLog.logException("start " + serviceClass.getSimpleName() + " failed", e);
        }
    }

    /**
     * The short and long jobs repeat; the custom one runs once, 3 minutes from now. A job already
     * pending is left as it is.
     */
    private static void scheduleJobs(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        ComponentName component = new ComponentName(context, LanrenJobService.class);
        if (scheduler.getPendingJob(JOB_SHORT) == null) {
            scheduler.schedule(new JobInfo.Builder(JOB_SHORT, component)
                    .setPeriodic(SHORT_INTERVAL_MS)
                    .setExtras(jobType("short"))
                    .build());
        }
        if (scheduler.getPendingJob(JOB_LONG) == null) {
            scheduler.schedule(new JobInfo.Builder(JOB_LONG, component)
                    .setPeriodic(LONG_INTERVAL_MS)
                    .setExtras(jobType("long"))
                    .build());
        }
        if (scheduler.getPendingJob(JOB_CUSTOM) == null) {
            scheduler.schedule(new JobInfo.Builder(JOB_CUSTOM, component)
                    .setMinimumLatency(CUSTOM_DELAY_MS)
                    .setExtras(jobType("custom"))
                    .build());
        }
    }

    private static PersistableBundle jobType(String type) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("type", type);
        return extras;
    }
}
