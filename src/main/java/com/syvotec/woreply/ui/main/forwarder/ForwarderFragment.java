/*
 * Forwarding tab. It shows whether forwarding is on, the counts of forwarded and received
 * messages, the number of rules and, without a licence, the free forwards left. It also opens the
 * settings screen of each forwarding channel or option. onResume sets the switch from the stored
 * consent without acting on it, then reads the counts on a background thread and posts them to
 * showForwardState on the UI thread. A user change of the switch passes through a dialog before
 * forwarding is enabled or disabled. setSwitchCheckedSilently, guarded by suppressSwitchListener,
 * lets the code move the switch without the change handler doing anything beyond updating the
 * title.
 */
package com.syvotec.woreply.ui.main.forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.ui.email.EditEmailActivity;
import com.syvotec.woreply.ui.misc.EditFwdContentActivity;
import com.syvotec.woreply.ui.misc.EditFwdDailyActivity;
import com.syvotec.woreply.ui.misc.EditHistoryActivity;
import com.syvotec.woreply.ui.misc.EditLowBatteryFwdSettingsActivity;
import com.syvotec.woreply.ui.misc.EditMessageInActivity;
import com.syvotec.woreply.ui.misc.EditMissedCallFwdSettingsActivity2;
import com.syvotec.woreply.ui.misc.EditNotifFwdSettingsActivity;
import com.syvotec.woreply.ui.misc.EditNotifyActivity;
import com.syvotec.woreply.ui.misc.EditRetryActivity;
import com.syvotec.woreply.ui.misc.EditWebActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;
import com.syvotec.woreply.utils.ConfirmDialogHelper;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.ServiceConsent;
import com.syvotec.woreply.utils.StatUtils;

import helper.ActivityHelper;
import ui.sub.SubFragment;
import ui.sub.SubListener;

/**
 * The bound views stay null until onCreateView binds them, which is why onResume and
 * showForwardState check them first.
 */
public class ForwarderFragment extends SubFragment implements SubListener {
    @BindView(com.syvotec.woreply.R.id.tv_sms_fwd_rules_desc)
    TextView tvSMSFwdRulesDesc;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_rules)
    RelativeLayout rlSMSFwdRules;
    @BindView(com.syvotec.woreply.R.id.tv_sms_fwd_stat_fwd2)
    TextView tvSMSFwdStatFwd2;
    @BindView(com.syvotec.woreply.R.id.tv_sms_fwd_stat_inbox2)
    TextView tvSMSFwdStatInbox2;
    @BindView(com.syvotec.woreply.R.id.tv_sms_fwd_stat_fwd3)
    TextView tvSMSFwdStatFwd3;
    @BindView(com.syvotec.woreply.R.id.tv_sms_fwd_stat_total)
    TextView tvSMSFwdStatTotal;
    @BindView(com.syvotec.woreply.R.id.tv_sms_fwd_remains2)
    TextView tvSMSFwdRemains2;
    @BindView(com.syvotec.woreply.R.id.ll_fwd_remains)
    RelativeLayout llFwdRemains;
    @BindView(com.syvotec.woreply.R.id.rl_message_in)
    RelativeLayout rlMessageIn;
    @BindView(com.syvotec.woreply.R.id.tv_title_sms_fwd_rules_detail)
    TextView tvTitleSMSFwdRulesDetail;
    /**
     * The forwarding on/off switch. Its change handler is onCheckChangedOfFwdSwitch, and code that
     * sets it goes through setSwitchCheckedSilently.
     */
    @BindView(com.syvotec.woreply.R.id.cb_sms_fwd_switch)
    CheckBox cbSMSFwdSwitch;
    @BindView(com.syvotec.woreply.R.id.rl_fwd_notif)
    RelativeLayout rlFwdNotif;
    @BindView(com.syvotec.woreply.R.id.rl_low_battery_fwd)
    RelativeLayout rlLowBatteryFwd;
    @BindView(com.syvotec.woreply.R.id.rl_missed_call_fwd)
    RelativeLayout rlMissedCallFwd;

    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_save_money)
    RelativeLayout rlSMSFwdSaveMoney;
    @BindView(com.syvotec.woreply.R.id.rl_fwd_content)
    RelativeLayout rlFwdContent;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_by_net)
    RelativeLayout rlSMSFwdByNet;
    @BindView(com.syvotec.woreply.R.id.rl_history)
    RelativeLayout rlHistory;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_mail)
    RelativeLayout rlSMSFwdMail;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_web)
    RelativeLayout rlSMSFwdWeb;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_wx)
    RelativeLayout rlSMSFwdWx;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_daily)
    RelativeLayout rlSMSFwdDaily;
    @BindView(com.syvotec.woreply.R.id.rl_notify)
    RelativeLayout rlNotify;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_retry)
    RelativeLayout rlSMSFwdRetry;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_others)
    RelativeLayout rlSMSFwdOthers;
    @BindView(com.syvotec.woreply.R.id.rl_sms_fwd_advance)
    RelativeLayout rlSMSFwdAdvance;

    /**
     * True only while setSwitchCheckedSilently is changing the switch; the change handler returns
     * early whenever it is set.
     */
    private boolean suppressSwitchListener = false;

    /**
     * Shows the current state each time the tab comes back: the switch (set without asking),
     * the forwarding counts, the free forwards left and the rules.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Context context = getActivity();
        // With no activity, or with views not yet bound, there is nothing to show.
        if (context == null || cbSMSFwdSwitch == null) {
            return;
        }
        boolean forwardingOn = ServiceConsent.isAutoSwitchOn(context);
        setSwitchCheckedSilently(forwardingOn);
        // The title is also set here because setChecked does not call the handler when the switch
        // already has this state.
        tvTitleSMSFwdRulesDetail.setText(forwardingOn ? R.string.fwd_state_on : R.string.fwd_state_off);
        // The counts and the licence state are read off the UI thread. The captured context is the
        // activity, held until the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int fwdThisMonth = StatUtils.getFwdCountThisMonth(context);
                final int fwdToday = StatUtils.getFwdCountToday(context);
                final int fwdTotal = StatUtils.getTotalRepliedCount(context);
                final int inboxThisMonth = StatUtils.getSmsThisMonthCount(context);
                final int ruleCount = RuleStore.count(context);
                final boolean licensed = LicenseManager.isLicenseActive(context);
                // The fragment may have been detached while the counts were read; in that case the
                // results are dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showForwardState(fwdThisMonth, fwdToday, fwdTotal, inboxThisMonth, ruleCount, licensed);
                    }
                });
            }
        }).start();
    }

    /**
     * Without a licence 6 forwards a month are free; the row of what is left shows only then. A
     * tab that left its screen while the counts were read shows nothing.
     */
    private void showForwardState(int fwdThisMonth, int fwdToday, int fwdTotal, int inboxThisMonth,
                                  int ruleCount, boolean licensed) {
        // Checked again on the UI thread, because the views may have been destroyed or the
        // fragment removed between posting and running.
        if (tvSMSFwdStatFwd2 == null || !isAdded()) {
            return;
        }
        tvSMSFwdStatFwd2.setText(String.valueOf(fwdThisMonth));
        tvSMSFwdStatFwd3.setText(String.valueOf(fwdToday));
        tvSMSFwdStatTotal.setText(String.valueOf(fwdTotal));
        tvSMSFwdStatInbox2.setText(String.valueOf(inboxThisMonth));
        tvSMSFwdRulesDesc.setText(getString(R.string.fwd_rules_count, ruleCount));
        if (licensed) {
            llFwdRemains.setVisibility(View.GONE);
        } else {
            llFwdRemains.setVisibility(View.VISIBLE);
            // For example, 4 forwards this month leave 2, and 9 forwards leave 0 rather than -3.
            tvSMSFwdRemains2.setText(String.valueOf(Math.max(0, 6 - fwdThisMonth)));
        }
    }

    @OnCheckedChanged(com.syvotec.woreply.R.id.cb_sms_fwd_switch)
    public void onCheckChangedOfFwdSwitch(boolean isChecked) {
        // Runs before the checks below, so the title follows every change, silent ones included.
        tvTitleSMSFwdRulesDetail.setText(isChecked ? R.string.fwd_state_on : R.string.fwd_state_off);
        // ignore changes made by setSwitchCheckedSilently, and a state that is already the stored
        // one
        if (suppressSwitchListener || isChecked == ServiceConsent.isAutoSwitchOn(getActivity())) {
            return;
        }
        // Turning the switch on asks for the background service first, as the home tab's switch
        // does, when that was never allowed; cancelling puts the switch back off. Turning it off
        // asks for confirmation: choice 1 puts the switch back on without re-entering this handler.
        if (isChecked) {
            ConfirmDialogHelper.confirmThen(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // getActivityHelper makes a new ActivityHelper from the current activity on
                    // each call.
                    getActivityHelper().enableForwarding();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The switch is reset silently, so putting it back does not open another
                    // dialog.
                    switchSwitch(false);
                }
            });
        } else {
            DialogUtils.showConfirmDialog(getActivity(),
                    2131820935, 2131820937,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int choice) {
                            if (choice != 1) {
                                getActivityHelper().disableForwarding();
                                return;
                            }
                            switchSwitch(true);
                        }
                    });
        }
    }

    private void switchSwitch(boolean checked) {
        setSwitchCheckedSilently(checked);
    }

    private ActivityHelper getActivityHelper() {
        return new ActivityHelper(getActivity());
    }

    /**
     * The flag is set around setChecked because CompoundButton calls its change listener
     * synchronously inside setChecked. If the state is unchanged, no call happens at all.
     */
    private void setSwitchCheckedSilently(boolean checked) {
        suppressSwitchListener = true;
        cbSMSFwdSwitch.setChecked(checked);
        suppressSwitchListener = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(2131492998, container, false);
        ButterKnife.bind(this, viewRoot);
        // The switch shows the stored state, set in onResume; a state restored into it would act
        // as a tap.
        cbSMSFwdSwitch.setSaveEnabled(false);
        // Disabled views don't pass taps on to their click handlers, so these two settings screens
        // can't be opened from here.
        if (App.isRestricted(getActivity())){
            rlMissedCallFwd.setEnabled(false);
            rlLowBatteryFwd.setEnabled(false);
        }
        return viewRoot;
    }

    @OnClick(com.syvotec.woreply.R.id.rl_notify)
    public void onClickRlNotify() {
        // Some handlers start screens with the activity's base context and others with the
        // activity itself. Both forms need the fragment to be attached, since getActivity must not
        // be null.
        startActivity(new Intent(getActivity().getBaseContext(), EditNotifyActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_history)
    public void onClickRlHistory() {
        startActivity(new Intent(getActivity().getBaseContext(), EditHistoryActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_message_in)
    public void onClickRlMessageIn() {
        startActivity(new Intent(getActivity().getBaseContext(), EditMessageInActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_fwd_content)
    public void onClickFwdContent() {
        startActivity(new Intent(getActivity().getBaseContext(), EditFwdContentActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_sms_fwd_mail)
    public void onClickFwdMail() {
        startActivity(new Intent(getActivity(), EditEmailActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_sms_fwd_web)
    public void onClickFwdWeb() {
        startActivity(new Intent(getActivity(), EditWebActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_sms_fwd_wx)
    public void onClickFwdWx() {
        startActivity(new Intent(getActivity(), EditFwdWxActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_sms_fwd_daily)
    public void onClickFwdDaily() {
        startActivity(new Intent(getActivity(), EditFwdDailyActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.rl_sms_fwd_retry)
    public void onClickFwdRetry() {
        startActivity(new Intent(getActivity(), EditRetryActivity.class));
    }

    @OnClick(com.syvotec.woreply.R.id.activate_now)
    public void activateNow() {
        Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);
        startActivity(intent);
        // The two animation resources apply to the transition into the screen just started, so
        // this call must follow startActivity.
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

    @OnClick(com.syvotec.woreply.R.id.rl_low_battery_fwd)
    public void onClickLowBatteryFwd() {
        Intent it = new Intent(getActivity().getBaseContext(), EditLowBatteryFwdSettingsActivity.class);
        startActivity(it);
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

    @OnClick(com.syvotec.woreply.R.id.rl_missed_call_fwd)
    public void onClickRlMissedCallFwd() {
        Intent it = new Intent(getActivity().getBaseContext(), EditMissedCallFwdSettingsActivity2.class);
        startActivity(it);
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

    @OnClick(com.syvotec.woreply.R.id.rl_sms_fwd_advance)
    public void onClickFwdAdvance() {
        // Replaces the advance row with the content, retry and history rows, then shows a long
        // toast.
        this.rlSMSFwdAdvance.setVisibility(View.GONE);
        this.rlFwdContent.setVisibility(View.VISIBLE);
        this.rlSMSFwdRetry.setVisibility(View.VISIBLE);
        this.rlHistory.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), 2131820660, Toast.LENGTH_LONG).show();
    }

    @OnClick(com.syvotec.woreply.R.id.rl_fwd_notif)
    public void onClickRlNotif() {
        Intent it = new Intent(getActivity().getBaseContext(), EditNotifFwdSettingsActivity.class);
        startActivity(it);
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

    /**
     * onAttach, onDetach and onCreate add nothing beyond the base class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
