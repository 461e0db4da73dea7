package app.background;

import android.content.Context;

import com.syvotec.woreply.App;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.CallProcessTracker;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.StatUtils;
import app.engine.AutoReplyEngine;

import java.util.concurrent.CountDownLatch;

/**
 * Handles one incoming call on its own thread. It runs the auto-reply unless the app is disabled
 * or the monthly limit is hit, then records the call as handled.
 */
public class IncomingCallThread extends Thread {
    private final App app;
    private final Context context;
    private IncomingCall call;
    private boolean forceProcess;

    private Object lock = new Object();

    public IncomingCallThread(App app, Context context, IncomingCall call, boolean forceProcess) {
        this.context = context;
        this.app = app;
        this.call = call;
        this.forceProcess = forceProcess;
    }

    private void prepare() {

    }

    // 处理Call
    private boolean processCall() {
        try {
            if (call == null) {
                return false;
            }
            AppLog.logRemoteIfEnabled(context, "IMGT start process call:" + "id:" + call.getFromAddress() + "," + "key:" + call.getKey());
            replyToCall();
            return true;
        } catch (Exception e) {
            AppLog.logException("", e);
        } finally {
            // finishCall runs whether the reply went out, was skipped or threw, so every processed
            // call is recorded.
            finishCall();
        }
        return false;
    }

    // 处理Call
    private void replyToCall() {
        AppLog.logRemoteIfEnabled(context, "start real process msg " + call.getKey() + ",key=" + call.getKey());
        if (App.isAppDisabled(context)) {
            AppLog.logRemoteIfEnabled(context, "app disabled ,new message process aborted");
            return;
        }
        try {
            int cnt = StatUtils.getAutoReplyCountThisMonth(context);
            // Without an active license, replies stop once this month's count reaches 6 (3 * 2).
            // For example, 5 proceeds and 6 aborts. If reading the count throws, the reply still
            // goes ahead.
            if (!LicenseManager.isLicenseActive(context) && cnt >= 3 * 2) {
                AppLog.logRemoteIfEnabled(context, "exceed month reply count,this reply aborted." + cnt);
                return;
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        try {
            //重要提示，下面这行代码触发实际的回复程序。
            AppLog.logRemoteIfEnabled(context, "start real reply msg:" + call.getKey());
            AutoReplyEngine.autoReply(context, call, false);
        } catch (Exception e) {
            AppLog.logException("", e);
        }
    }
    // 收尾处理call
    private void finishCall() {
        try {
            if (this.call != null && this.call.getFromAddress() != null) {
                KeyValueStore.getInstance(context).putValue("last_incoming_message", this.call.getFromAddress());
            }
            if (app != null) {
                app.onIncomingProcessed(context);
            }
        } catch (Exception e) {

        } finally {
            // Kept in finally so that a failure storing the last address or notifying the app does
            // not leave the call unmarked.
            if (this.call != null) {
                CallProcessTracker.markCallProcessed(context, this.call);
                AppLog.logDebug("incoming message " + this.call.getKey() + " processed.");
            }
        }
    }

    @Override
    public void run() {
        prepare();
        processCall();
    }

    public IncomingCallThread(App app, Context context, IncomingCall call, boolean forceProcess, CountDownLatch latch) {
        this(app, context, call, forceProcess);
        // The latch is not stored. This constructor only names the thread after the call key, so
        // call must be non-null here.
        this.setName("IMGT of " + call.getKey());
    }
}
