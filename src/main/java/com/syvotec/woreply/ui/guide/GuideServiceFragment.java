/*
 * Shows the service step of the guide. Agreeing starts the core services and turns the auto switch
 * on, after the notification permission prompt on Android 13 or later. Declining clears the
 * foreground consent and turns the switch off, and both choices end by skipping ahead.
 * updateServiceButtons shows agree and decline while ConfirmDialogHelper.isServiceRunning reports
 * false, and only the ok button once it reports true. It runs on view creation, on resume and
 * after agreeing.
 */
package com.syvotec.woreply.ui.guide;

import base.GuideBaseFragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.ConfirmDialogHelper;
import com.syvotec.woreply.utils.ServiceConsent;

public class GuideServiceFragment extends GuideBaseFragment {
    @BindView(2131296510)
    TextView btnServiceAgree;
    @BindView(2131296511)
    TextView btnServiceDecline;
    @BindView(2131296512)
    TextView btnServiceOk;

    private void agreeService() {
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        // The stop call runs first on the UI thread. The enable and start calls then run on a new
        // background thread with the application context, so they do not depend on this fragment
        // staying attached.
        ConfirmDialogHelper.stopService(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppStateUtils.enableAutoSwitch(context.getApplicationContext());
                ServiceHelper.startCoreServices(context.getApplicationContext());
            }
        }).start();
        Toast.makeText(context, 2131821188, Toast.LENGTH_SHORT).show();
        // The background thread may not have started the services yet, so this refresh can still
        // show agree and decline. onResume refreshes the buttons again later.
        updateServiceButtons();
        super.goSkip();
    }

    private void updateServiceButtons() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (ConfirmDialogHelper.isServiceRunning(activity)) {
            btnServiceAgree.setVisibility(View.GONE);
            btnServiceDecline.setVisibility(View.GONE);
            btnServiceOk.setVisibility(View.VISIBLE);
        } else {
            btnServiceAgree.setVisibility(View.VISIBLE);
            btnServiceDecline.setVisibility(View.VISIBLE);
            btnServiceOk.setVisibility(View.GONE);
        }
    }

    @OnClick(2131296510)
    public void onClickServiceAgree(View view) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Below Android 13, or when the permission is already granted, agreeService runs at once.
        // Otherwise this returns after the request and agreeService runs from the callback.
        if (AppStateUtils.isAndroid13OrLater(activity)
                && !PermissionUtils.hasAllPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS})) {
            PermissionUtils.requestPermissions(getActivity(), new OnResultListener() {
                @Override
                public void onResult(boolean isGranted) {
                    // A denial only adds a warning toast, and the service is started in both
                    // cases. The getActivity check protects the toast if the fragment was detached
                    // while the prompt was open, and agreeService returns early on its own in that
                    // case.
                    if (!isGranted && getActivity() != null) {
                        Toast.makeText(getActivity(), 2131821101, Toast.LENGTH_LONG).show();
                    }
                    agreeService();
                }
            }, Manifest.permission.POST_NOTIFICATIONS);
            return;
        }
        agreeService();
    }

    @OnClick(2131296511)
    public void onClickServiceDecline(View view) {
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        // Consent is written on the UI thread before the thread starts, and the auto switch is
        // turned off in the background.
        ServiceConsent.setForegroundConsent(context, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppStateUtils.disableAutoSwitch(context.getApplicationContext());
            }
        }).start();
        Toast.makeText(context, 2131821190, Toast.LENGTH_LONG).show();
        super.goSkip();
    }

    @OnClick(2131296463)
    public void onClickbtnPrevious(View view) {
        super.goPrevious();
    }

    @OnClick(2131296524)
    public void onClickbtnSkip(View view) {
        super.goSkip();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131493003, container, false);
        ButterKnife.bind(this, view);
        updateServiceButtons();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateServiceButtons();
    }
}
