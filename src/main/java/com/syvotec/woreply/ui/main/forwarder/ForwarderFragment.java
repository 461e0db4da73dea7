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
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;

import helper.ActivityHelper;
import ui.sub.SubFragment;
import ui.sub.SubListener;

/**
 * Forwarding settings hub: each row opens its editor, and one switch toggles SMS forwarding.
 */
public class ForwarderFragment extends SubFragment implements SubListener {
    @BindView
    TextView tvSMSFwdRulesDesc;
    @BindView
    RelativeLayout rlSMSFwdRules;
    @BindView
    TextView tvSMSFwdStatFwd2;
    @BindView
    TextView tvSMSFwdStatInbox2;
    @BindView
    TextView tvSMSFwdStatFwd3;
    @BindView
    TextView tvSMSFwdStatTotal;
    @BindView
    TextView tvSMSFwdRemains2;
    @BindView
    RelativeLayout llFwdRemains;
    @BindView
    RelativeLayout rlMessageIn;
    @BindView
    TextView tvTitleSMSFwdRulesDetail;
    @BindView
    CheckBox cbSMSFwdSwitch;
    @BindView
    RelativeLayout rlFwdNotif;
    @BindView
    RelativeLayout rlLowBatteryFwd;
    @BindView
    RelativeLayout rlMissedCallFwd;

    @BindView
    RelativeLayout rlSMSFwdSaveMoney;
    @BindView
    RelativeLayout rlFwdContent;
    @BindView
    RelativeLayout rlSMSFwdByNet;
    @BindView
    RelativeLayout rlHistory;
    @BindView
    RelativeLayout rlSMSFwdMail;
    @BindView
    RelativeLayout rlSMSFwdWeb;
    @BindView
    RelativeLayout rlSMSFwdWx;
    @BindView
    RelativeLayout rlSMSFwdDaily;
    @BindView
    RelativeLayout rlNotify;
    @BindView
    RelativeLayout rlSMSFwdRetry;
    @BindView
    RelativeLayout rlSMSFwdOthers;
    @BindView
    RelativeLayout rlSMSFwdAdvance;

    /**
     * This is true only inside setSwitchCheckedSilently, so changes made in code do not reopen the
     * confirmation dialog.
     */
    private boolean suppressSwitchListener = false;

    @Override
    public void onResume() {
        super.onResume();
        throw null;
    }

    @OnCheckedChanged
    public void onCheckChangedOfFwdSwitch(boolean isChecked) {
        // ignore changes made by setSwitchCheckedSilently
        if (suppressSwitchListener) {
            return;
        }
        // Only turning the switch off asks for confirmation; turning it on passes straight
        // through. Choice 1 puts the switch back on without re-entering this handler.
        if (!isChecked) {
            DialogUtils.showConfirmDialog(getActivity(),
                    2131820935, 2131820937,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int choice) {
                            if (choice != 1) {
                                getActivityHelper();
                                throw null;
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
        return null;
    }

    /**
     * setChecked calls the change listener synchronously, so the guard must be raised before the
     * call and lowered after it. It must run on the UI thread.
     */
    private void setSwitchCheckedSilently(boolean checked) {
        suppressSwitchListener = true;
        cbSMSFwdSwitch.setChecked(checked);
        suppressSwitchListener = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot is required because the fragment host adds the returned
        // view to the container itself.
        View viewRoot = inflater.inflate(2131492998, container, false);
        // Binding must follow inflation and come before any bound field is used below.
        ButterKnife.bind(this, viewRoot);
        // In limited mode these two rows stay visible but disabled. Disabled views do not deliver
        // clicks, so their handlers are not reached from them.
        if (App.isFeatureLimited(getActivity())){
            rlMissedCallFwd.setEnabled(false);
            rlLowBatteryFwd.setEnabled(false);
        }
        return viewRoot;
    }

    @OnClick
    public void onClickRlNotify() {
        startActivity(new Intent(getActivity().getBaseContext(), EditNotifyActivity.class));
    }

    @OnClick
    public void onClickRlHistory() {
        startActivity(new Intent(getActivity().getBaseContext(), EditHistoryActivity.class));
    }

    @OnClick
    public void onClickRlMessageIn() {
        startActivity(new Intent(getActivity().getBaseContext(), EditMessageInActivity.class));
    }

    @OnClick
    public void onClickFwdContent() {
        startActivity(new Intent(getActivity().getBaseContext(), EditFwdContentActivity.class));
    }

    @OnClick
    public void onClickFwdMail() {
        startActivity(new Intent(getActivity(), EditEmailActivity.class));
    }

    @OnClick
    public void onClickFwdWeb() {
        throw null;
    }

    @OnClick
    public void onClickFwdWx() {
        startActivity(new Intent(getActivity(), EditFwdWxActivity.class));
    }

    @OnClick
    public void onClickFwdDaily() {
        startActivity(new Intent(getActivity(), EditFwdDailyActivity.class));
    }

    @OnClick
    public void onClickFwdRetry() {
        startActivity(new Intent(getActivity(), EditRetryActivity.class));
    }

    @OnClick
    public void activateNow() {
        Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);
        startActivity(intent);
        // The enter/exit animation pair must be set right after startActivity so it applies to
        // this transition; the same pair is reused by the other editors below.
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

    @OnClick
    public void onClickLowBatteryFwd() {
        Intent it = new Intent(getActivity().getBaseContext(), EditLowBatteryFwdSettingsActivity.class);
        startActivity(it);
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

    @OnClick
    public void onClickRlMissedCallFwd() {
        Intent it = new Intent(getActivity().getBaseContext(), EditMissedCallFwdSettingsActivity2.class);
        startActivity(it);
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

    @OnClick
    public void onClickFwdAdvance() {
        // This is one-way: the advanced row hides itself and reveals three rows. A freshly
        // inflated view starts again from the layout's defaults.
        this.rlSMSFwdAdvance.setVisibility(View.GONE);
        this.rlFwdContent.setVisibility(View.VISIBLE);
        this.rlSMSFwdRetry.setVisibility(View.VISIBLE);
        this.rlHistory.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), 2131820660, Toast.LENGTH_LONG).show();
    }

    @OnClick
    public void onClickRlNotif() {
        Intent it = new Intent(getActivity().getBaseContext(), EditNotifFwdSettingsActivity.class);
        startActivity(it);
        getActivity().overridePendingTransition(2130772001, 2130772006);
    }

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
