package com.syvotec.woreply;

import android.content.Context;
import android.database.ContentObserver;

import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.CallLogHelper;
import com.syvotec.woreply.utils.MissedCallPrefs;
import com.syvotec.woreply.utils.PriorityThread;
import com.syvotec.woreply.utils.TimeUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.background.IncomingCallThread;
import app.background.MsgForwardThread;
import app.engine.AutoReplyEngine;

/**
 * Watches the phone's call log. Each new missed, rejected or answered call is handed to the
 * auto-reply (IncomingCallThread); a missed one is, when missed-call alerts are on, also forwarded
 * to their targets.
 */
public class CallLogWatcher {
    /**
     * How far back a change of the call log is looked at.
     */
    private static final int WINDOW_MINUTES = 5;
    /**
     * Calls already handed on in this process, by key, so repeated change notices for one call
     * start it once.
     */
    private static final Set<String> handledKeys = Collections.synchronizedSet(new HashSet<String>());
    /**
     * The watcher registered last. A new one takes its place, so only one observer reacts.
     */
    private static CallLogWatcher current;

    private final App app;
    private final Context context;
    private final ContentObserver observer;

    public CallLogWatcher(App app, Context context) {
        this.app = app;
        this.context = context.getApplicationContext();
        this.observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                new PriorityThread(new Runnable() {
                    @Override
                    public void run() {
                        onCallLogChanged();
                    }
                }).start();
            }
        };
        synchronized (CallLogWatcher.class) {
            if (current != null) {
                try {
                    current.context.getContentResolver().unregisterContentObserver(current.observer);
                } catch (Exception ignored) {
                }
            }
            current = this;
        }
    }

    public ContentObserver getObserver() {
        return observer;
    }

    private void onCallLogChanged() {
        try {
            List<IncomingCall> calls = CallLogHelper.getRecentMissedCalls(context, WINDOW_MINUTES);
            if (calls == null) {
                return;
            }
            for (IncomingCall call : calls) {
                if (!handledKeys.add(call.getKey())) {
                    continue;
                }
                if (call.isMissed()) {
                    forwardMissedCall(call);
                }
                if (!AutoReplyEngine.isObjectReplied(context, call)) {
                    new IncomingCallThread(app, context, call, false).start();
                }
            }
        } catch (Exception e) {
            AppLog.logException("call log check failed", e);
        }
    }

    /**
     * Only while the missed-call switch is on and targets are set; with "only contacts" a number
     * not in the contacts is not forwarded.
     */
    private void forwardMissedCall(IncomingCall call) {
        if (!MissedCallPrefs.isForwardSwitchOn(context)) {
            return;
        }
        IncludeTargetsBean targets = MissedCallPrefs.getForwardTargets(context);
        if (targets == null) {
            return;
        }
        String name = ContactUtils.findContactName(context, call.getFromAddress());
        if (MissedCallPrefs.isMissedCallOnlyInContact(context) && name == null) {
            return;
        }
        String caller = name == null ? call.getFromAddress() : name + "(" + call.getFromAddress() + ")";
        MsgFwdRequest request = new MsgFwdRequest();
        request.setType(MsgFwdRequest.MSG_TYPE_MISSEDCALL);
        request.setFrom(call.getFromAddress());
        request.setRecvTime(call.getOccurTime());
        request.setContent(context.getString(R.string.missed_call_fwd_message, caller,
                TimeUtils.formatDateTimeWithContext(context, call.getOccurTime())));
        request.setTarget(targets);
        new MsgForwardThread(app, context, request).start();
    }
}
