/*
 * Shows the permission step of the guide. Each permission group has a request button and an ok
 * marker: SMS, call log, phone state and, on Android 13 or later, notification posting.
 * updatePermissionViews picks which of the two shows from the current grant state. Request buttons
 * start the runtime prompt, the alarm button opens the exact-alarm settings screen, and a check
 * button reports each missing group with a toast and refreshes the views. The view fields are set
 * by ButterKnife.bind in onCreateView, so every view update must come after it.
 */
package com.syvotec.woreply.ui.guide;

import base.GuideBaseFragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brirodor.base.utils.OnResultListener;
import com.brirodor.base.utils.PermissionUtils;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.NotificationUtils;

public class GuidePermFragment extends GuideBaseFragment {
    /**
     * Each array forms one group that is passed whole to the permission calls, so one button
     * covers all of that group's entries.
     */
    private static final String[] smsPermissions = new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
    private static final String[] phonePermissions = new String[]{Manifest.permission.READ_CALL_LOG};
    private static final String[] simPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    private static final String[] notifPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
    /**
     * btnPermNotif is both the click target for onClickPermNotif and the request half of the
     * notification pair.
     */
    @BindView(2131296454)
    TextView btnPermNotif;
    @BindView(2131296455)
    TextView btnPermNotifOk;
    @BindView(2131296450)
    TextView btnPermAlarm;
    @BindView(2131296451)
    TextView btnPermAlarmOk;
    @BindView(2131297342)
    RelativeLayout rlPermAlarmActions;
    @BindView(2131297345)
    RelativeLayout rlPermNotifActions;
    @BindView(2131296458)
    TextView btnPermSMS;
    @BindView(2131296459)
    TextView btnPermSMSOk;
    @BindView(2131296456)
    TextView btnPermPhone;
    @BindView(2131296457)
    TextView btnPermPhoneOk;
    @BindView(2131296460)
    TextView btnPermSimcard;
    @BindView(2131296461)
    TextView btnPermSimcardOk;

    /**
     * Returns early when detached, because the grant checks need an activity. Each group toggles a
     * pair of views so that exactly one of its request button and ok marker is visible.
     */
    private void updatePermissionViews() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // smsPermissions
        if (PermissionUtils.hasAllPermissions(this.getActivity(), smsPermissions)) {
            btnPermSMSOk.setVisibility(View.VISIBLE);
            btnPermSMS.setVisibility(View.GONE);
        } else {
            btnPermSMSOk.setVisibility(View.GONE);
            btnPermSMS.setVisibility(View.VISIBLE);
        }
        //phonePermissions
        if (PermissionUtils.hasAllPermissions(this.getActivity(), phonePermissions)) {
            btnPermPhoneOk.setVisibility(View.VISIBLE);
            btnPermPhone.setVisibility(View.GONE);
        } else {
            btnPermPhoneOk.setVisibility(View.GONE);
            btnPermPhone.setVisibility(View.VISIBLE);
        }
        //simPermissions
        if (PermissionUtils.hasAllPermissions(this.getActivity(), simPermissions)) {
            btnPermSimcardOk.setVisibility(View.VISIBLE);
            btnPermSimcard.setVisibility(View.GONE);
        } else {
            btnPermSimcardOk.setVisibility(View.GONE);
            btnPermSimcard.setVisibility(View.VISIBLE);
        }
        // The notification row applies only from Android 13, where POST_NOTIFICATIONS is a runtime
        // permission. Below that the whole row is hidden and its two buttons are left as they are.
        if (AppStateUtils.isAndroid13OrLater(activity)) {
            rlPermNotifActions.setVisibility(View.VISIBLE);
            // notifications permission
            if (PermissionUtils.hasAllPermissions(this.getActivity(), notifPermissions)) {
                btnPermNotifOk.setVisibility(View.VISIBLE);
                btnPermNotif.setVisibility(View.GONE);
            } else {
                btnPermNotifOk.setVisibility(View.GONE);
                btnPermNotif.setVisibility(View.VISIBLE);
            }
        } else {
            rlPermNotifActions.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @OnClick(2131296452)
    public void onClickBtnPermCheckSMS(View view) {
        // Each group is checked in turn and each missing one gets its own toast, so with SMS and
        // phone state both missing two toasts are queued. Every granted group triggers a full view
        // refresh, so the refresh can run several times in one click.
        if (PermissionUtils.hasAllPermissions(this.getActivity(), smsPermissions)) {
            updatePermissionViews();
        } else {
            Toast.makeText(getActivity(), 2131821775, Toast.LENGTH_SHORT).show();
        }
        if (PermissionUtils.hasAllPermissions(this.getActivity(), phonePermissions)) {
            updatePermissionViews();
        } else {
            Toast.makeText(getActivity(), 2131821773, Toast.LENGTH_SHORT).show();
        }
        if (PermissionUtils.hasAllPermissions(this.getActivity(), simPermissions)) {
            updatePermissionViews();
        } else {
            Toast.makeText(getActivity(), 2131821774, Toast.LENGTH_SHORT).show();
        }
        // The notification check is skipped below Android 13, which matches the hidden row in
        // updatePermissionViews.
        if (AppStateUtils.isAndroid13OrLater(getActivity())) {
            if (PermissionUtils.hasAllPermissions(this.getActivity(), notifPermissions)) {
                updatePermissionViews();
            } else {
                Toast.makeText(getActivity(), 2131821771, Toast.LENGTH_SHORT).show();
            }
        }
        // Alarm permission
        if (PermissionUtils.isExactAlarmAllowed(getActivity())) {
            btnPermAlarmOk.setVisibility(View.VISIBLE);
            btnPermAlarm.setVisibility(View.GONE);
        }
    }

    @OnClick(2131296450)
    public void onClickPermAlarm(View view) {
        // Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
        Intent intent = new Intent();
        // startActivity throws ActivityNotFoundException when nothing handles this action. The
        // exception is swallowed, so the tap then has no effect.
        intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No settings screen for this action on this device.
        }
    }

    @OnClick(2131296454)
    public void onClickPermNotif(View view) {
        NotificationUtils.requestNotificationAccess(getActivity(), true, true);
    }

    @OnClick(2131296456)
    public void onClickPermPhone(View view) {
        // The callback ignores the result. The row changes only when updatePermissionViews runs
        // again, such as from the check button or a new onCreateView.
        PermissionUtils.requestPermissions(getActivity(), new OnResultListener() {
            @Override
            public void onResult(boolean isGranted) {
            }
        }, phonePermissions);
    }

    @OnClick(2131296458)
    public void onClickPermSMS(View view) {
        PermissionUtils.requestPermissions(getActivity(), new OnResultListener() {
            @Override
            public void onResult(boolean isGranted) {
            }
        }, smsPermissions);
    }

    @OnClick(2131296460)
    public void onClickPermSimcard(View view) {
        PermissionUtils.requestPermissions(getActivity(), new OnResultListener() {
            @Override
            public void onResult(boolean isGranted) {
            }
        }, simPermissions);
    }

    @OnClick(2131296463)
    public void onClickbtnPrevious(View view) {
        super.goPrevious();
    }

    @OnClick(2131296524)
    public void onClickbtnSkip(View view) {
        super.goSkip();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131493001, container, false);
        ButterKnife.bind(this, view);
        // Runs after bind, so the bound fields are set when their visibility is changed.
        updatePermissionViews();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
