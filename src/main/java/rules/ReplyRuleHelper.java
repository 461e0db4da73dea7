package rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.QuickSettings;
import com.syvotec.woreply.ui.reply.EditReplyRuleActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.ClipboardUtils;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.QuickReplySetup;

/**
 * What the rule pickers of the main screen do with the label the user picked.
 */
public final class ReplyRuleHelper {

    private ReplyRuleHelper() {
    }

    /**
     * Opens the reply-rule editor for the rule type whose label was picked: reply to all is type
     * 1, reply to SMS 3, reply to calls 2. Another label opens nothing.
     */
    public static void saveRuleType(Activity activity, String ruleLabel) {
        if (activity == null || ruleLabel == null) {
            return;
        }
        int ruleType;
        if (ruleLabel.equals(activity.getString(R.string.menu_reply_to_all))) {
            ruleType = 1;
        } else if (ruleLabel.equals(activity.getString(R.string.menu_reply_to_sms))) {
            ruleType = 3;
        } else if (ruleLabel.equals(activity.getString(R.string.menu_reply_to_call))) {
            ruleType = 2;
        } else {
            return;
        }
        Intent intent = new Intent(activity, EditReplyRuleActivity.class);
        intent.putExtra("ruleType", ruleType);
        activity.startActivity(intent);
    }

    /**
     * Adds an enabled rule that answers every SMS and call with replyText, and tells the rule
     * lists. Without an active licence only one rule may be stored, as in the rule editor: past
     * that the editor's VIP prompt is shown and false returned.
     */
    public static boolean addRule(final Activity activity, String replyText) {
        if (activity == null || replyText == null) {
            return false;
        }
        if (refusedPastLimit(activity)) {
            return false;
        }
        QuickSettings settings = new QuickSettings();
        settings.setReplyAll(true);
        settings.setReplyContent(replyText);
        QuickReplySetup.createQuickReply(activity, settings);
        BroadcastHelper.sendBroadcast(activity, "com.brirodor.wozhuan3.replyruleschanged");
        return true;
    }

    /**
     * True, with the rule editor's VIP prompt shown, when a new rule would pass the one rule that
     * is stored without an active licence.
     */
    public static boolean refusedPastLimit(final Activity activity) {
        if (!LicenseManager.isLicenseActive(activity) && new ReplyRuleStore().count(activity) >= 1) {
            DialogUtils.showConfirmDialog(activity, R.string.dialog_hint, R.string.maxrulehint,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            if (which == 0) {
                                activity.startActivity(new Intent(activity, EditVIPActivity.class));
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    public static void copyText(Context context, String text) {
        ClipboardUtils.copyToClipboard(context, text);
    }
}
