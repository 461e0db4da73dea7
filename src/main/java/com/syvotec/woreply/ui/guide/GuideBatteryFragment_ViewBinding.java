/*
 * Connects a GuideBatteryFragment to its inflated view. The constructor looks up views by id,
 * stores them in the fragment's fields and attaches click listeners that forward to the fragment's
 * handlers, and unbind reverses both. It keeps its own references to the clicked views so unbind
 * can detach their listeners after the fragment fields are cleared.
 */
package com.syvotec.woreply.ui.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuideBatteryFragment_ViewBinding implements Unbinder {
  private GuideBatteryFragment target;

  private View btnBattery0View;

  private View btnSkipView;

  private View btnCheckView;

  @UiThread
  public GuideBatteryFragment_ViewBinding(final GuideBatteryFragment target, View source) {
    this.target = target;

    View view;
    // btnBattery1 is looked up as optional, so a layout without it leaves the field null.
    // btnBattery0 uses findRequiredView, which throws when the id is absent.
    target.btnBattery1 = (TextView) Utils.findOptionalViewAsType(source, 2131296366, "field 'btnBattery1'", TextView.class);
    view = Utils.findRequiredView(source, 2131296365, "field 'btnBattery0' and method 'onClickBattery0'");
    target.btnBattery0 = (TextView) Utils.castView(view, 2131296365, "field 'btnBattery0'", TextView.class);
    btnBattery0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBattery0(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296524, "method 'onClickSkip'");
    btnSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296367, "method 'onClickCheck'");
    btnCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideBatteryFragment target = this.target;
    // A second unbind call fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBattery1 = null;
    target.btnBattery0 = null;

    btnBattery0View.setOnClickListener(null);
    btnBattery0View = null;
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
    btnCheckView.setOnClickListener(null);
    btnCheckView = null;
  }
}
