/*
 * Connects a GuideProtectFragment to its inflated view. The constructor finds each id as a
 * required view, stores the two protect buttons in the fragment and attaches debounced listeners
 * that call the fragment's four click handlers, and unbind reverses this. It keeps its own
 * reference to each clicked view, because previous and skip have no fragment field.
 */
package com.syvotec.woreply.ui.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuideProtectFragment_ViewBinding implements Unbinder {
  private GuideProtectFragment target;

  private View btnProtect0View;

  private View btnProtectOkView;

  private View btnPreviousView;

  private View btnSkipView;

  @UiThread
  public GuideProtectFragment_ViewBinding(final GuideProtectFragment target, View source) {
    this.target = target;

    View view;
    // The required lookup throws at bind time when the id is missing, so both protect buttons are
    // non-null once the constructor returns.
    view = Utils.findRequiredView(source, 2131296465, "field 'btnProtect0' and method 'onClickbtnProtect0'");
    target.btnProtect0 = (TextView) Utils.castView(view, 2131296465, "field 'btnProtect0'", TextView.class);
    btnProtect0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnProtect0(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296466, "field 'btnProtectOk' and method 'onClickbtnProtectOk'");
    target.btnProtectOk = (TextView) Utils.castView(view, 2131296466, "field 'btnProtectOk'", TextView.class);
    btnProtectOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnProtectOk(p0);
      }
    });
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
    GuideProtectFragment target = this.target;
    // Calling unbind twice fails here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's button fields are null, so updateProtectButtons must not run until
    // a new bind.
    target.btnProtect0 = null;
    target.btnProtectOk = null;

    btnProtect0View.setOnClickListener(null);
    btnProtect0View = null;
    btnProtectOkView.setOnClickListener(null);
    btnProtectOkView = null;
    btnPreviousView.setOnClickListener(null);
    btnPreviousView = null;
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
  }
}
