/*
 * Shows the background-protection step of the guide. The pending button and the done button both
 * open the same confirm dialog, and confirming it either launches the permission guide or opens
 * the autostart help page, depending on the channel check. Both paths record the step through
 * AppStateUtils.markGuideProtectViewed, and updateProtectButtons reads that flag to pick which
 * button shows. The buttons are refreshed after confirming and on every onResume, so the state is
 * current when the user returns from the opened screen.
 */
package com.syvotec.woreply.ui.guide;

import base.GuideBaseFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.AppStateUtils;

public class GuideProtectFragment extends GuideBaseFragment {
    @BindView(2131296465)
    TextView btnProtect0;
    @BindView(2131296466)
    TextView btnProtectOk;

    HttpTextClient settings = new HttpTextClient();


    Gson gson = new Gson();

    private void showProtectDialog() {
        DialogUtils.showConfirmDialog(getActivity(), 2131820935, 2131820885, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int ok) {
                // Only a result of 0 acts; any other value leaves the flag and the buttons
                // unchanged.
                if (ok == 0) {
                    if (AppStateUtils.isProCnLikeChannel(getActivity())) {
                        AppStateUtils.openPermissionGuide(getActivity());
                        AppStateUtils.markGuideProtectViewed(getActivity());
                    } else {
                        showAutostartHelp();
                    }
                    updateProtectButtons();
                }
            }
        });
    }

    private void showAutostartHelp() {
        // The flag is written before the page opens, so the next refresh already treats the step
        // as viewed.
        AppStateUtils.markGuideProtectViewed(getActivity());
        AppStateUtils.openUrlInTab(getActivity(), ServerUrls.helpUrl(getActivity(), "help_autostart.html"));
    }

    private void updateProtectButtons() {
        // Returns early when detached. Otherwise it assumes the bound views exist, so it must
        // follow ButterKnife.bind.
        if (getActivity() == null) {
            return;
        }
        if (AppStateUtils.isGuideProtectViewed(getActivity())) {
            btnProtect0.setVisibility(View.GONE);
            btnProtectOk.setVisibility(View.VISIBLE);
        } else {
            btnProtect0.setVisibility(View.VISIBLE);
            btnProtectOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @OnClick(2131296463)
    public void onClickbtnPrevious(View view) {
        super.goPrevious();
    }

    @OnClick(2131296465)
    public void onClickbtnProtect0(View view) {
        showProtectDialog();
    }

    @OnClick(2131296466)
    public void onClickbtnProtectOk(View view) {
        // The done button reopens the same dialog, so the user can repeat the step.
        showProtectDialog();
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
        View view = inflater.inflate(2131493002, container, false);
        ButterKnife.bind(this, view);
        updateProtectButtons();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refresh picks up a flag that was set while the help page or the permission guide
        // was in front.
        updateProtectButtons();
    }
}
