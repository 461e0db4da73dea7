/*
 * Connects MainActivity to its layout. The constructor looks up each required view under source by
 * id and stores it in the matching activity field. It also attaches click listeners to five text
 * buttons, each calling one of the activity's handler methods. unbind undoes all of this, clearing
 * the activity's fields and the buttons' listeners, and it may run only once per binding. The
 * activity keeps its view references between the constructor and unbind.
 */
package com.syvotec.woreply.ui.main;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.google.android.material.navigation.NavigationView;
import com.syvotec.woreply.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; null afterwards marks the binding as already
   * cleared.
   */
  private MainActivity target;

  /**
   * These five fields keep the button views that carry listeners. unbind nulls the activity's
   * fields before it detaches the listeners, so it needs its own references to reach these views.
   */
  private View btnKnowView;

  private View btnSetPermView;

  private View btnSetView;

  private View btnEnableReplyView;

  private View btnKnowPermView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity activity, View source) {
    this.target = activity;

    // findRequiredViewAsType throws an exception naming the field from the description string when
    // the id is absent under source or the view has another type. Every one of these views must
    // therefore exist in the layout.
    activity.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    activity.llTopMessage = Utils.findRequiredViewAsType(source, R.id.ll_top_message, "field 'llTopMessage'", RelativeLayout.class);
    activity.tvTopMessage = Utils.findRequiredViewAsType(source, R.id.tv_top_message, "field 'tvTopMessage'", TextView.class);
    View view;
    // A clickable button is fetched once, cast to TextView for the activity field and kept in this
    // binding's own field. Its description names both the field and the handler, so an error about
    // a missing view points at both.
    view = Utils.findRequiredView(source, R.id.tv_btn_know, "field 'tvBtnKnow' and method 'onClickBtnKnow'");
    activity.tvBtnKnow = Utils.castView(view, R.id.tv_btn_know, "field 'tvBtnKnow'", TextView.class);
    btnKnowView = view;
    // The listener captures the activity, so the button keeps the activity reachable until unbind
    // removes the listener. The debouncing listener forwards a click to doClick and drops further
    // clicks that follow too closely on one just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        activity.onClickBtnKnow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_set_perm, "field 'tvBtnSetPerm' and method 'onClickSetPerm'");
    activity.tvBtnSetPerm = Utils.castView(view, R.id.tv_btn_set_perm, "field 'tvBtnSetPerm'", TextView.class);
    btnSetPermView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        activity.onClickSetPerm();
      }
    });
    activity.llTopMessagePerm = Utils.findRequiredViewAsType(source, R.id.ll_top_message_perm, "field 'llTopMessagePerm'", RelativeLayout.class);
    activity.tvTopMessagePerm = Utils.findRequiredViewAsType(source, R.id.tv_top_message_perm, "field 'tvTopMessagePerm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_btn_know_perm, "field 'tvBtnKnowPerm' and method 'onClickBtnKnowPerm'");
    activity.tvBtnKnowPerm = Utils.castView(view, R.id.tv_btn_know_perm, "field 'tvBtnKnowPerm'", TextView.class);
    btnKnowPermView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        activity.onClickBtnKnowPerm();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_set, "field 'tvBtnSet' and method 'onClickSet'");
    activity.tvBtnSet = Utils.castView(view, R.id.tv_btn_set, "field 'tvBtnSet'", TextView.class);
    btnSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        activity.onClickSet();
      }
    });
    activity.llTopMessageFgs = Utils.findRequiredViewAsType(source, R.id.ll_top_message_fgs, "field 'llTopMessageFgs'", RelativeLayout.class);
    activity.tvTopMessageFgs = Utils.findRequiredViewAsType(source, R.id.tv_top_message_fgs, "field 'tvTopMessageFgs'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_btn_enable_reply, "field 'tvBtnEnableReply' and method 'onClickBtnEnableReply'");
    activity.tvBtnEnableReply = Utils.castView(view, R.id.tv_btn_enable_reply, "field 'tvBtnEnableReply'", TextView.class);
    btnEnableReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        activity.onClickBtnEnableReply();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared before anything else, so any later call to unbind fails this check instead
    // of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navView = null;
    target.llTopMessage = null;
    target.tvTopMessage = null;
    target.tvBtnKnow = null;
    target.tvBtnSetPerm = null;
    target.llTopMessagePerm = null;
    target.tvTopMessagePerm = null;
    target.tvBtnKnowPerm = null;
    target.tvBtnSet = null;
    target.llTopMessageFgs = null;
    target.tvTopMessageFgs = null;
    target.tvBtnEnableReply = null;

    // The listeners are detached through the views this binding kept. Without this step each
    // button would still hold a listener referencing the activity.
    this.btnKnowView.setOnClickListener(null);
    this.btnKnowView = null;
    this.btnSetPermView.setOnClickListener(null);
    this.btnSetPermView = null;
    this.btnKnowPermView.setOnClickListener(null);
    this.btnKnowPermView = null;
    this.btnSetView.setOnClickListener(null);
    this.btnSetView = null;
    this.btnEnableReplyView.setOnClickListener(null);
    this.btnEnableReplyView = null;
  }
}
