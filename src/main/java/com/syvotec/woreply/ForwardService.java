package com.syvotec.woreply;

import android.content.Context;

import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.ServiceConsent;
import com.syvotec.woreply.utils.SmsForwardHelper;

import java.util.List;

/**
 * SMS forwarding as the background service runs it.
 */
public class ForwardService {
    private static ForwardService instance;
    private final Context context;

    private ForwardService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ForwardService getInstance(Context context) {
        if (instance == null) {
            instance = new ForwardService(context);
        }
        return instance;
    }

    /**
     * Each time the service starts, every enabled forward rule is checked against the inbox of
     * the last hours, so messages that came while it was down are forwarded now.
     */
    public void onStart() {
        if (!ServiceConsent.isAutoSwitchOn(context)) {
            return;
        }
        List<Rule> rules = RuleStore.getAll(context);
        if (rules == null) {
            return;
        }
        AppLog.logDebug("forward service start, " + rules.size() + " rules");
        for (Rule rule : rules) {
            if (rule.isEnable()) {
                SmsForwardHelper.checkUnforwardedForRuleAsync(context, rule);
            }
        }
    }
}
