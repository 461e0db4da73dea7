/*
 * Turns a QuickSettings choice into one enabled reply rule that covers all times and all sender
 * numbers, adds it to the rule store, then saves the optional reply e-mail, the e-mail reply
 * switch and retry defaults.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.QuickSettings;
import com.syvotec.woreply.domain.ReplyRule;

public class QuickReplySetup {
    static private ReplyRuleStore ruleDao = new ReplyRuleStore();

    public static boolean createQuickReply(Context context, QuickSettings settings) {
        ReplyRule rule = new ReplyRule();
        rule.setTimeRangeAll(true);
        rule.setName(context.getString(R.string.default_quick_rule_name));
        rule.setDescription(context.getString(R.string.default_quick_rule_name));
        rule.setCreateTime(System.currentTimeMillis());
        rule.setEnable(true);
        rule.setReplyContent(settings.getReplyContent());
        rule.setSourceNumberAll(true);
        if (settings.isOnlyWhenSilentOrViberation()) {
            rule.setWhenSilence(true);
            rule.setWhenVibrate(true);
        }
        // The type checks run in order and each later match overwrites the type, so with replyAll
        // and replySmses both set the rule ends as type 3 with both calls and SMS enabled.
        if (settings.isReplyAll()) {
            rule.setByCallsOfAll(true);
            rule.setByIncomingSmsOfAll(true);
            rule.setType(1);
        }
        if (settings.isReplyCalls()) {
            rule.setByCallsOfAll(true);
            rule.setType(2);
        }
        if (settings.isReplySmses()) {
            rule.setByIncomingSmsOfAll(true);
            rule.setType(3);
        }

        ruleDao.add(context, rule);

        // The e-mail entries are written only for a non-empty address; otherwise any stored
        // entries stay as they are.
        if (StringUtils.isNotEmpty(settings.getReplyEmail())) {
            KeyValueStore.getInstance(context).putInMap("DB_REPLY_SETTINGS_MAP", "isSetReplyEmail", String.valueOf(true));
            KeyValueStore.getInstance(context).putInMap("DB_REPLY_SETTINGS_MAP", "replyEmail", settings.getReplyEmail());
        }
        if (settings.isReplyToEmail()) {
            EmailReplySettings.setReplyToEmailEnabled(context, true);
        }

        if (settings.getEnableRetry()) {
            // Saves the switch on, interval "300" and check minutes "60" in saveSettings' argument
            // order, then resets the retry state.
            RetrySettings.saveSettings(context, true, "300", "60");
            RetrySettings.reset(context);
        }
        // Returns true unless one of the calls above throws.
        return true;
    }
}
