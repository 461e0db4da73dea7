package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.ServiceHelper;

/**
 * Actions a tab runs on behalf of its activity.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Turns the master switch "autoswitch" on, as the home tab's switch does: the setting is
     * written off the main thread, then the background services start and the running service is
     * told.
     */
    public void enableForwarding() {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStateUtils.enableAutoSwitch(context);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ServiceHelper.startCoreServices(context);
                        }
                    });
                } catch (Exception e) {
                    AppLog.logException("", e);
                }
            }
        }).start();
        Intent intent = new Intent("com.syvotec.woreplyen.SWITCH_CHANGED");
        intent.putExtra("com.syvotec.woreplyen.SWITCH_CHANGED", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Toast.makeText(activity, R.string.home_autoswitch_enabled, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns the master switch "autoswitch" off, as the home tab's switch does: the setting is
     * written off the main thread, the background services stop, the status notification goes
     * and the running service is told.
     */
    public void disableForwarding() {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStateUtils.disableAutoSwitch(context);
                } catch (Exception e) {
                    AppLog.logException("", e);
                }
            }
        }).start();
        ServiceHelper.stopCoreServices(context);
        NotificationHelper.cancelNotification(context);
        Intent intent = new Intent("com.syvotec.woreplyen.SWITCH_CHANGED");
        intent.putExtra("com.syvotec.woreplyen.SWITCH_CHANGED", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Toast.makeText(activity, R.string.home_autoswitch_disabled, Toast.LENGTH_LONG).show();
    }
}
