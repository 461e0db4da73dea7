/*
 * Runs scheduled jobs that, when the auto switch is on, start the core services for "short" and
 * "long" jobs and call need3m for "custom" ones, chosen by the job's "type" extra.
 */
package com.syvotec.woreply;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.ServiceConsent;

@TargetApi(value=Build.VERSION_CODES.LOLLIPOP)
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LanrenJobService extends JobService {
    public LanrenJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        String type = bundle.getString("type");
        // With the switch off the job returns false, meaning no work continues.
        if (!ServiceConsent.isAutoSwitchOn(getBaseContext())) {
            return false;
        }
        AppLog.logDebug("job scheduler called start..." + type);
        if(type != null) {
            if(type.equals("short")) {
                ServiceHelper.startCoreServices(getApplicationContext());
            } else if(type.equals("long")) {
                ServiceHelper.startCoreServices(getApplicationContext());
            } else if(type.equals("custom")) {
                ServiceHelper.need3m(getApplicationContext());
            }
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
