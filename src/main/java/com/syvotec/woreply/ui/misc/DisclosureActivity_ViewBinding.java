/*
 * Connects DisclosureActivity's two TextView fields to views found under a given root view, and
 * clears them again on unbind.
 */
package com.syvotec.woreply.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.syvotec.woreply.R;

public class DisclosureActivity_ViewBinding implements Unbinder {
  private DisclosureActivity target;

  @UiThread
  public DisclosureActivity_ViewBinding(DisclosureActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The error
    // message names the field.
    target.tvDisclosureContent0 = Utils.findRequiredViewAsType(source, R.id.tvDisclosureContent0, "field 'tvDisclosureContent0'", TextView.class);
    target.tvDisclosureContent1 = Utils.findRequiredViewAsType(source, R.id.tvDisclosureContent1, "field 'tvDisclosureContent1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DisclosureActivity target = this.target;
    // unbind works once only. A second call throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDisclosureContent0 = null;
    target.tvDisclosureContent1 = null;
  }
}
