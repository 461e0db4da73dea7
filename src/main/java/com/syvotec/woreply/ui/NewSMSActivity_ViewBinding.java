package com.syvotec.woreply.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.syvotec.woreply.R;

import viewbinding.ViewFinder;

public class NewSMSActivity_ViewBinding implements Unbinder {
  private NewSMSActivity activity;

  @UiThread
  public NewSMSActivity_ViewBinding(NewSMSActivity activity, View view) {
    this.activity = activity;
    activity.etNewSMSTo = ViewFinder.findViewAsType(view, R.id.etNewSMSTo, "field 'etNewSMSTo'", EditText.class);
    activity.etNewSMSContent = ViewFinder.findViewAsType(view, R.id.etNewSMSContent, "field 'etNewSMSContent'", EditText.class);
    activity.rlNewSMSUsers = ViewFinder.findViewAsType(view, R.id.rlNewSMSUsers, "field 'rlNewSMSUsers'", RelativeLayout.class);
    activity.rlLastContactSMSUsers = ViewFinder.findViewAsType(view, R.id.rlLastContactSMSUsers, "field 'rlLastContactSMSUsers'", RelativeLayout.class);
    activity.tvBtnTitleSMSNew = ViewFinder.findViewAsType(view, R.id.tvBtnTitleSMSNew, "field 'tvBtnTitleSMSNew'", TextView.class);
  }
}
