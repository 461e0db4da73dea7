package com.syvotec.woreply;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.NetPushForwarder;
import com.syvotec.woreply.utils.PriorityThread;
import com.syvotec.woreply.utils.SmsForwarder2;
import com.syvotec.woreply.utils.WxForwarder;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

/**
 * Watches a message handed to a server relay ("type" wx or netpush, with the request as JSON in
 * "wxRequestJson" or "netpushRequestJson"). If the relay has not delivered it within a minute, it
 * is sent to the same number by SMS instead.
 */
public class CheckFwdmsgByNetworkService extends Service {
    static final long TIMEOUT_MILLIS = 60 * 1000;
    private static Gson gson = new Gson();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String type = intent.getStringExtra("type");
                if ("wx".equals(type)) {
                    SendWxRequest swr = gson.fromJson(intent.getStringExtra("wxRequestJson"), SendWxRequest.class);
                    if (swr != null) {
                        WxForwarder.scheduleTimeoutCheck(getApplicationContext(), swr);
                    }
                } else if ("netpush".equals(type)) {
                    SendNetRequest req = gson.fromJson(intent.getStringExtra("netpushRequestJson"), SendNetRequest.class);
                    if (req != null) {
                        scheduleNetPushCheck(getApplicationContext(), req);
                    }
                }
            } catch (Exception e) {
                AppLog.logException("fwd timeout check not scheduled", e);
            }
        }
        return START_NOT_STICKY;
    }

    private static void scheduleNetPushCheck(final Context context, final SendNetRequest req) {
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIMEOUT_MILLIS);
                } catch (InterruptedException e) {
                    // an interrupt only ends the wait early
                }
                if (!NetPushForwarder.isSentByNet(context, req)) {
                    AppLog.logInfo("netpush request timed out, sending by sms:" + req.getSmsKey());
                    SmsForwarder2.forwardRawSms(req.getSmsFrom(), req.getTargetNumber(), req.getBody(),
                            req.getSmsKey(), context, true);
                }
            }
        }).start();
    }
}
