/*
 * Connects a GuideServiceFragment to its inflated view. The constructor resolves agree, decline,
 * previous and skip as required views with debounced listeners that call the fragment's handlers,
 * and binds the ok button as an optional field; unbind reverses this. It keeps its own reference
 * to each clicked view so unbind can detach the listeners.
 */
package com.syvotec.woreply.ui.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuideServiceFragment_ViewBinding implements Unbinder {
  private GuideServiceFragment target;

  private View btnServiceAgreeView;

  private View btnServiceDeclineView;

  private View btnPreviousView;

  private View btnSkipView;

  @UiThread
  public GuideServiceFragment_ViewBinding(final GuideServiceFragment target, View source) {
    this.target = target;

    View view;
    // A missing required id throws at bind time, and the message names the field and the method.
    view = Utils.findRequiredView(source, 2131296510, "field 'btnServiceAgree' and method 'onClickServiceAgree'");
    target.btnServiceAgree = (TextView) Utils.castView(view, 2131296510, "field 'btnServiceAgree'", TextView.class);
    btnServiceAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickServiceAgree(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296511, "field 'btnServiceDecline' and method 'onClickServiceDecline'");
    target.btnServiceDecline = (TextView) Utils.castView(view, 2131296511, "field 'btnServiceDecline'", TextView.class);
    btnServiceDeclineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickServiceDecline(p0);
      }
    });
    // btnServiceOk only has its visibility toggled, so it gets no listener. As an optional lookup
    // it is null when the id is absent.
    target.btnServiceOk = (TextView) Utils.findOptionalViewAsType(source, 2131296512, "field 'btnServiceOk'", TextView.class);
    view = Utils.findRequiredView(source, 2131296463, "method 'onClickbtnPrevious'");
    btnPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnPrevious(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296524, "method 'onClickbtnSkip'");
    btnSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnSkip(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideServiceFragment target = this.target;
    // A second unbind throws here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All three fragment fields are nulled, including the optional one, before the four listeners
    // are removed.
    target.btnServiceAgree = null;
    target.btnServiceDecline = null;
    target.btnServiceOk = null;

    btnServiceAgreeView.setOnClickListener(null);
    btnServiceAgreeView = null;
    btnServiceDeclineView.setOnClickListener(null);
    btnServiceDeclineView = null;
    btnPreviousView.setOnClickListener(null);
    btnPreviousView = null;
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
  }
}
