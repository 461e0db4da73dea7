package app.background;

import android.content.Context;

import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.ForwardProcessState;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.SmsForwarder;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.WebForwardUtils;
import com.syvotec.woreply.utils.WxForwarder;

/**
 * Forwards one request to each enabled target in order: web, email, SMS, Wx. It first checks that
 * the app is enabled and the monthly limit.
 */
public class MsgForwardThread extends Thread {
    private final App app;
    private final Context context;
    private final MsgFwdRequest request;

    public MsgForwardThread(App app, Context context, MsgFwdRequest request) {
        this.app = app;
        this.context = context;
        this.request = request;
    }

    private boolean checkLimits() {
        if (App.isAppDisabled(context)) {
            AppLog.logRemoteIfEnabled(context, "app disabled ,mfr process aborted");
            return false;
        }
        try {
            int cnt = StatUtils.getFwdCountThisMonth(context);
            // Unlicensed, 6 forwards a month are free, as the forwarding tab counts them: a count
            // of 6 aborts. A failed count read lets the forward proceed.
            if (!LicenseManager.isLicenseActive(context) && cnt >= 3 * 2) {
                AppLog.logRemoteIfEnabled(context, "exceed month fwd count,this mfr fwd aborted." + cnt);
                return false;
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        return true;
    }

    private void forwardToTargets() {
        try {
            // The request is marked processing first and then cleared and marked processed in
            // finally. It ends marked processed even when a target throws. That exception leaves
            // run and skips the later targets.
            ForwardProcessState.markProcessing(context, request);
            if (request != null && request.getTarget() != null && request.getTarget().isFwdToWeb()) {
                WebForwardUtils.sendWebRequest(context, request, SmsForwardHelper.buildForwardText(context, request.getContent(), request.getFrom()));
            }
            if (request != null && request.getTarget() != null && request.getTarget().isFwdToEmail()) {
                EmailHelper.sendForward(context, request);
            }
            if (request != null && request.getTarget() != null && request.getTarget().isFwdToNet()) {
            }
            if (request != null && request.getTarget() != null && request.getTarget().isFwdToSMS()) {
                SmsForwarder.forward(context, request);
            }
            if (request != null && request.getTarget() != null && request.getTarget().isFwdToWx()) {
                WxForwarder.forwardMfr(context, request);
            }
        } finally {
            ForwardProcessState.clearProcessing(context, request);
            ForwardProcessState.markProcessed(context, request);
        }
    }

    @Override
    public void run() {
        if (!checkLimits()) {
            return;
        }
        forwardToTargets();
    }
}
