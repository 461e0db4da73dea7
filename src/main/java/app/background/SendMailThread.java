package app.background;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.ExtendedCallback;
import com.syvotec.woreply.utils.HttpTextClient;

/**
 * Posts the request as JSON to the email-save URL. A reply containing "ok" removes it from the
 * to-do list and marks it sent.
 */
public class SendMailThread extends Thread {
    Exception error;
    private static HttpTextClient client = new HttpTextClient();
    private static Gson gson = new Gson();
    private Context context;
    private ExtendedCallback listener;
    private final SendMailRequest request;
    private final String smsFrom;
    private final String to;

    public SendMailThread(Context context, SendMailRequest request) {
        this.context = context;
        this.request = request;
        // request must be non-null; its to and smsFrom are read once here.
        this.to = request.getTo();
        this.smsFrom = request.getSmsFrom();
    }

    private void notifyFailure(Exception reason, String errMsg) {
        if (listener != null) {
            listener.onError(reason);
        }
    }

    private void notifySuccess() {
        EmailHelper.removeTodo(context, request);
        EmailHelper.markSent(context, request);
        StubLogger.logInfoIfEnabled("replied an email");
        if (listener != null) {
            listener.onSuccess("ok");
        }
        Log.i("WoReply2", "send mail from " + smsFrom + " to " + to + " ok");
    }



    @Override
    public void run() {
        String resp = null;
        try {
            if (listener != null) {
                listener.onCode("start");
            }
            resp = client.postText(context, ServerUrls.emailSaveUrl(),
                    gson.toJson(request));
            // Any reply containing "ok" anywhere counts as success. A reply without it leaves the
            // request on the to-do list and does not notify the listener.
            if (resp != null && resp.length() > 0 && resp.trim().contains("ok")) {
                notifySuccess();
            } else {
                if (error != null) {
                    AppLog.logRemoteIfEnabled(context, "send email from " + smsFrom + " failed:"+error.getMessage());
                }
            }
        } catch (Exception e) {
            // This also catches failures from notifySuccess, so the listener can get onError after
            // the server has accepted the mail.
            error = e;
            AppLog.logException("", e);
            notifyFailure(e, "failed");
        }
    }

    public SendMailThread(Context context, SendMailRequest request, ExtendedCallback listener) {
        this.context = context;
        this.request = request;
        this.to = request.getTo();
        this.smsFrom = request.getSmsFrom();
        // The listener is only set through this constructor. Without it, start, result and error
        // are not reported.
        this.listener = listener;
    }
}
