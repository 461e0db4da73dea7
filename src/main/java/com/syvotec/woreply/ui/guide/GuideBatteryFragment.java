/*
 * Shows the battery-optimization step of the guide. One button starts the exemption request, a
 * check button re-reads the exemption state and swaps which button shows, and a skip button hands
 * navigation to the base class. The view fields are filled by ButterKnife.bind in onCreateView, so
 * updateButtons depends on that call having run first.
 */
package com.syvotec.woreply.ui.guide;

import base.GuideBaseFragment;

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

import com.syvotec.woreply.utils.BatteryUtils;

/**
 * Guide step for battery optimization. Exactly one of two buttons shows, chosen by
 * isIgnoringBatteryOptimizations: btnBattery0 while it is false, btnBattery1 once it is true.
 */
public class GuideBatteryFragment extends GuideBaseFragment {
    @BindView(2131296365)
    TextView btnBattery0;
    @BindView(2131296366)
    TextView btnBattery1;

    /**
     * A null activity means the fragment is not attached, so it returns before querying state.
     * Otherwise it assumes the bound views exist, so it must run only after ButterKnife.bind.
     */
    private void updateButtons() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (BatteryUtils.isIgnoringBatteryOptimizations(activity)) {
            btnBattery0.setVisibility(View.GONE);
            btnBattery1.setVisibility(View.VISIBLE);
        } else {
            btnBattery0.setVisibility(View.VISIBLE);
            btnBattery1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @OnClick(2131296365)
    public void onClickBattery0(View view) {
        // This only starts the request and does not refresh the buttons. The new state shows after
        // onClickCheck or a fresh onCreateView.
        BatteryUtils.requestIgnoreBatteryOptimization(getActivity());
    }

    @OnClick(2131296367)
    public void onClickCheck(View view) {
        // A toast warns while the exemption is still missing. updateButtons runs either way, so a
        // granted exemption flips the buttons with no message.
        if (!BatteryUtils.isIgnoringBatteryOptimizations(getActivity())) {
            Toast.makeText(getActivity(), 2131820777, Toast.LENGTH_SHORT).show();
        }
        updateButtons();
    }

    @OnClick(2131296524)
    public void onClickSkip(View view) {
        super.goSkip();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131493000, container, false);
        ButterKnife.bind(this, view);
        updateButtons();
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
