/*
 * Gates an action behind a one-time foreground-service consent dialog, with the consent flag kept
 * by ServiceConsent. confirmThen shows the dialog only when no consent is recorded. Confirming
 * stores consent and then runs the continue action, and any other button runs the cancel action.
 * When consent already exists, the continue action runs at once without a dialog. stopAllServices
 * clears the consent, stops the core services and cancels the notification, so the next
 * confirmThen asks again.
 */
package com.syvotec.woreply.utils;

import android.app.Activity;
import android.content.Context;

import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;

public final class ConfirmDialogHelper {

    private ConfirmDialogHelper() {
    }

    /**
     * Sets the consent flag to true, which is what isServiceRunning reads back; a null context
     * does nothing.
     */
    public static void stopService(Context context) {
        if (context == null) {
            return;
        }
        ServiceConsent.setForegroundConsent(context, true);
    }

    /**
     * A null context counts as no consent, so confirmThen would show the dialog.
     */
    public static boolean isServiceRunning(Context context) {
        if (context == null) {
            return false;
        }
        return ServiceConsent.isForegroundConsentGiven(context);
    }

    public static void confirmThen(final Activity activity, final Runnable onContinue, final Runnable onCancel) {
        if (activity == null) {
            return;
        }
        if (!isServiceRunning(activity)) {
            DialogUtils.showConfirmDialog(activity,R.string.dialog_fore_ground_service_title,R.string.dialog_fore_ground_service_message,new DialogUtils.ConfirmListener(){

                @Override
                public void onConfirm(int i) {
                    // 0 is the confirming button
                    if (i==0){
                        // Consent is stored before onContinue runs, so the action already sees the
                        // flag set and later calls skip the dialog.
                        stopService(activity);
                        if (onContinue!=null){
                            onContinue.run();
                        }
                    }else{
                        if (onCancel!=null){
                            onCancel.run();
                        }
                    }
                }
            });

        } else {
            if (onContinue != null) {
                onContinue.run();
            }
        }
    }

    public static void stopAllServices(Context context) {
        if (context == null) {
            return;
        }
        // Resetting consent to false makes the next confirmThen prompt again.
        ServiceConsent.setForegroundConsent(context, false);
        ServiceHelper.stopCoreServices(context);
        NotificationHelper.cancelNotification(context);
    }
}
