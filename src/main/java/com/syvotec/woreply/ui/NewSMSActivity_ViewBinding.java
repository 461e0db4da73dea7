/*
 * Connects NewSMSActivity's five view fields to views in its layout and releases them again. The
 * constructor looks up each view by id, requires it to exist with the declared type, and stores it
 * in the matching field. unbind nulls every field and the held activity, so a second unbind call
 * throws IllegalStateException.
 */
package com.syvotec.woreply.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.syvotec.woreply.R;

import butterknife.internal.Utils;

public class NewSMSActivity_ViewBinding implements Unbinder {
  private NewSMSActivity activity;

  @UiThread
  public NewSMSActivity_ViewBinding(NewSMSActivity activity, View view) {
    this.activity = activity;
    // The quoted field name is used in the error raised when a view with this id is missing or has
    // another type.
    activity.etNewSMSTo = Utils.findRequiredViewAsType(view, R.id.etNewSMSTo, "field 'etNewSMSTo'", EditText.class);
    activity.etNewSMSContent = Utils.findRequiredViewAsType(view, R.id.etNewSMSContent, "field 'etNewSMSContent'", EditText.class);
    activity.rlNewSMSUsers = Utils.findRequiredViewAsType(view, R.id.rlNewSMSUsers, "field 'rlNewSMSUsers'", RelativeLayout.class);
    activity.rlLastContactSMSUsers = Utils.findRequiredViewAsType(view, R.id.rlLastContactSMSUsers, "field 'rlLastContactSMSUsers'", RelativeLayout.class);
    activity.tvBtnTitleSMSNew = Utils.findRequiredViewAsType(view, R.id.tvBtnTitleSMSNew, "field 'tvBtnTitleSMSNew'", TextView.class);
  }

  @Override
  public void unbind() {
    NewSMSActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.etNewSMSTo = null;
    activity.etNewSMSContent = null;
    activity.rlNewSMSUsers = null;
    activity.rlLastContactSMSUsers = null;
    activity.tvBtnTitleSMSNew = null;
  }
}
