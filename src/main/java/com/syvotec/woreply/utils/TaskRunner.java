/*
 * Puts actions behind an optional confirmation that the core services are running and auto
 * switching is on. confirmThenRun decides through shouldConfirm whether to ask. When the user
 * accepts, prepareThenRun passes through ConfirmDialogHelper's confirmation. It then enables auto
 * switching and starts the services on a background thread, and runs the follow-up on the UI
 * thread. In every other path the follow-up runs at once on the caller's thread.
 */
package com.syvotec.woreply.utils;

import android.app.Activity;
import android.content.Context;

import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.ReplyRuleStore;

/**
 * 确认并执行任务工具
 */
public final class TaskRunner {
    private TaskRunner() {
    }

    /**
     * A null activity does nothing, so afterReady is never run in that case.
     */
    public static void prepareThenRun(Activity activity, Runnable afterReady) {
        if (activity == null) {
            return;
        }
        ConfirmDialogHelper.confirmThen(activity, new Runnable() {
            @Override
            public void run() {
                final Context appCtx = activity.getApplicationContext();
                // Enabling and starting the services happens off the UI thread. afterReady is
                // posted back so it can touch views once the service start calls have returned.
                Thread startThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppStateUtils.enableAutoSwitch(appCtx);
                        ServiceHelper.startCoreServices(appCtx);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (afterReady != null) {
                                    afterReady.run();
                                }
                            }
                        });
                    }
                });
                startThread.start();
            }
        }, null);
    }

    /**
     * True only when at least one enabled rule is stored. Any failure while counting is reported
     * as no data.
     */
    public static boolean hasStoredData(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ReplyRuleStore ruleStore = new ReplyRuleStore();
            int enabledCount = ruleStore.countEnabled(context);
            return enabledCount > 0;
        } catch (Exception ex) {
            // treat any failure as no data
            return false;
        }
    }

    /**
     * Prepared means both that the service is running and that auto switching is on, read the same
     * way shouldConfirm reads them.
     */
    public static boolean isPrepared(Context context) {
        if (context == null) {
            return false;
        }
        return ConfirmDialogHelper.isServiceRunning(context)
                && ServiceConsent.isAutoSwitchOn(context);
    }

    public static void confirmThenRun(final Activity activity, boolean shouldConfirm,
                                      int confirmMsgResId, final Runnable afterConfirm) {
        // Without an activity no dialog can be shown, so the action proceeds unconfirmed.
        if (activity == null) {
            if (afterConfirm != null) {
                afterConfirm.run();
            }
            return;
        }
        if (!shouldConfirm(shouldConfirm, ConfirmDialogHelper.isServiceRunning(activity),
                ServiceConsent.isAutoSwitchOn(activity))) {
            if (afterConfirm != null) {
                afterConfirm.run();
            }
            return;
        }
        DialogUtils.showConfirmDialog(activity, R.string.title_run_send, confirmMsgResId, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int confirmResult) {
                // Result 0 is taken as acceptance and goes through service preparation first. Any
                // other result still runs afterConfirm, only without preparing.
                if (confirmResult == 0) {
                    prepareThenRun(activity, afterConfirm);
                } else if (afterConfirm != null) {
                    afterConfirm.run();
                }
            }
        });
    }

    /**
     * Asks only when confirmation is wanted and something is missing. For example, (true, true,
     * false) gives true and shows the dialog, (true, true, true) gives false, and (false, any,
     * any) always gives false.
     */
    public static boolean shouldConfirm(boolean shouldConfirm, boolean running, boolean autoSwitchOn) {
        return shouldConfirm && (!running || !autoSwitchOn);
    }
}
