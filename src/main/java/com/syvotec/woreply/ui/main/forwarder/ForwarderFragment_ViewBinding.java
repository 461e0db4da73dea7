/*
 * Binds the views of the forwarder screen into a ForwarderFragment. The constructor looks up each
 * view by resource ID inside the given root view and stores it in the fragment's fields. It also
 * attaches listeners that route check changes and clicks to the fragment's handler methods. Views
 * that get a listener are also kept in this object's own fields, so unbind can later detach those
 * listeners. Call the constructor once the root view exists and call unbind at most once
 * afterward; the fragment's view fields are set only between these two calls.
 */
package com.syvotec.woreply.ui.main.forwarder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvotec.woreply.R;

/**
 * Implements Butterknife's Unbinder, so the fragment holds one object and releases every reference
 * and listener made here with a single call.
 */
public class ForwarderFragment_ViewBinding implements Unbinder {
  /**
   * Receives the views and callbacks. The constructor sets it and unbind clears it, and unbind
   * reads null here as proof that it has already run.
   */
  private ForwarderFragment target;

  /**
   * Kept apart from the fragment's cbSMSFwdSwitch field because unbind nulls that field first and
   * still needs this view to remove its check listener.
   */
  private View cbSMSFwdSwitchView;

  /**
   * This field and the View fields below it each hold a view that got a listener, so unbind can
   * reach that view to clear its listener.
   */
  private View rlFwdContentView;

  private View rlMessageInView;

  private View rlNotifyView;

  private View rlHistoryView;

  private View rlSMSFwdAdvanceView;

  private View rlSMSFwdWebView;

  private View rlSMSFwdMailView;

  private View rlSMSFwdRetryView;

  private View rlSMSFwdDailyView;

  private View rlSMSFwdWxView;

  private View rlFwdNotifView;

  private View rlMissedCallFwdView;

  private View rlLowBatteryFwdView;

  /**
   * Only reference to the activate_now view. The fragment has no field for it, just the
   * activateNow callback, so unbind could not remove its listener without this field.
   */
  private View activateNowView;

  /**
   * Runs on the main thread because it looks up views and sets listeners on them.
   */
  @UiThread
  public ForwarderFragment_ViewBinding(final ForwarderFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a fragment field and a listener: the raw lookup result
    // is cast for the field and also kept here for the listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field if the ID is missing
    // from source or the view is not of the given class. A mismatched layout therefore fails here
    // instead of causing a NullPointerException later.
    target.tvSMSFwdStatTotal = Utils.findRequiredViewAsType(source, R.id.tv_sms_fwd_stat_total, "field 'tvSMSFwdStatTotal'", TextView.class);
    target.tvSMSFwdStatInbox2 = Utils.findRequiredViewAsType(source, R.id.tv_sms_fwd_stat_inbox2, "field 'tvSMSFwdStatInbox2'", TextView.class);
    target.tvSMSFwdStatFwd2 = Utils.findRequiredViewAsType(source, R.id.tv_sms_fwd_stat_fwd2, "field 'tvSMSFwdStatFwd2'", TextView.class);
    target.tvSMSFwdStatFwd3 = Utils.findRequiredViewAsType(source, R.id.tv_sms_fwd_stat_fwd3, "field 'tvSMSFwdStatFwd3'", TextView.class);
    // The description names both the field and the method, so a missing-ID error points to every
    // use of this view.
    view = Utils.findRequiredView(source, R.id.cb_sms_fwd_switch, "field 'cbSMSFwdSwitch' and method 'onCheckChangedOfFwdSwitch'");
    target.cbSMSFwdSwitch = Utils.castView(view, R.id.cb_sms_fwd_switch, "field 'cbSMSFwdSwitch'", CheckBox.class);
    cbSMSFwdSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on; the button argument is dropped because it can
        // only be this switch. The listener fires whenever the state changes, whether from a tap
        // or from code calling setChecked.
        target.onCheckChangedOfFwdSwitch(p1);
      }
    });
    target.rlSMSFwdRules = Utils.findRequiredViewAsType(source, R.id.rl_sms_fwd_rules, "field 'rlSMSFwdRules'", RelativeLayout.class);
    target.tvTitleSMSFwdRulesDetail = Utils.findRequiredViewAsType(source, R.id.tv_title_sms_fwd_rules_detail, "field 'tvTitleSMSFwdRulesDetail'", TextView.class);
    target.tvSMSFwdRulesDesc = Utils.findRequiredViewAsType(source, R.id.tv_sms_fwd_rules_desc, "field 'tvSMSFwdRulesDesc'", TextView.class);
    target.rlSMSFwdOthers = Utils.findRequiredViewAsType(source, R.id.rl_sms_fwd_others, "field 'rlSMSFwdOthers'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_fwd_content, "field 'rlFwdContent' and method 'onClickFwdContent'");
    target.rlFwdContent = Utils.castView(view, R.id.rl_fwd_content, "field 'rlFwdContent'", RelativeLayout.class);
    rlFwdContentView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it
    // after a handled click, so a fast double tap runs onClickFwdContent once. The gate is shared
    // by all such listeners, so a tap on another row in that short window is dropped as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdContent();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_message_in, "field 'rlMessageIn' and method 'onClickRlMessageIn'");
    target.rlMessageIn = Utils.castView(view, R.id.rl_message_in, "field 'rlMessageIn'", RelativeLayout.class);
    rlMessageInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlMessageIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_notify, "field 'rlNotify' and method 'onClickRlNotify'");
    target.rlNotify = Utils.castView(view, R.id.rl_notify, "field 'rlNotify'", RelativeLayout.class);
    rlNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlNotify();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_history, "field 'rlHistory' and method 'onClickRlHistory'");
    target.rlHistory = Utils.castView(view, R.id.rl_history, "field 'rlHistory'", RelativeLayout.class);
    rlHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sms_fwd_advance, "field 'rlSMSFwdAdvance' and method 'onClickFwdAdvance'");
    target.rlSMSFwdAdvance = Utils.castView(view, R.id.rl_sms_fwd_advance, "field 'rlSMSFwdAdvance'", RelativeLayout.class);
    rlSMSFwdAdvanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdAdvance();
      }
    });
    // Gets a field but no listener, so no View copy is kept and unbind only nulls the fragment
    // field.
    target.rlSMSFwdByNet = Utils.findRequiredViewAsType(source, R.id.rl_sms_fwd_by_net, "field 'rlSMSFwdByNet'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_sms_fwd_web, "field 'rlSMSFwdWeb' and method 'onClickFwdWeb'");
    target.rlSMSFwdWeb = Utils.castView(view, R.id.rl_sms_fwd_web, "field 'rlSMSFwdWeb'", RelativeLayout.class);
    rlSMSFwdWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sms_fwd_mail, "field 'rlSMSFwdMail' and method 'onClickFwdMail'");
    target.rlSMSFwdMail = Utils.castView(view, R.id.rl_sms_fwd_mail, "field 'rlSMSFwdMail'", RelativeLayout.class);
    rlSMSFwdMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdMail();
      }
    });
    // Field only, with no handler: it is bound for the fragment to show or hide, and it is not
    // stored here.
    target.rlSMSFwdSaveMoney = Utils.findRequiredViewAsType(source, R.id.rl_sms_fwd_save_money, "field 'rlSMSFwdSaveMoney'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_sms_fwd_retry, "field 'rlSMSFwdRetry' and method 'onClickFwdRetry'");
    target.rlSMSFwdRetry = Utils.castView(view, R.id.rl_sms_fwd_retry, "field 'rlSMSFwdRetry'", RelativeLayout.class);
    rlSMSFwdRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdRetry();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sms_fwd_daily, "field 'rlSMSFwdDaily' and method 'onClickFwdDaily'");
    target.rlSMSFwdDaily = Utils.castView(view, R.id.rl_sms_fwd_daily, "field 'rlSMSFwdDaily'", RelativeLayout.class);
    rlSMSFwdDailyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdDaily();
      }
    });
    // Cast to RelativeLayout, so this lookup throws if the layout declares this ID as another view
    // type.
    target.llFwdRemains = Utils.findRequiredViewAsType(source, R.id.ll_fwd_remains, "field 'llFwdRemains'", RelativeLayout.class);
    target.tvSMSFwdRemains2 = Utils.findRequiredViewAsType(source, R.id.tv_sms_fwd_remains2, "field 'tvSMSFwdRemains2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_sms_fwd_wx, "field 'rlSMSFwdWx' and method 'onClickFwdWx'");
    target.rlSMSFwdWx = Utils.castView(view, R.id.rl_sms_fwd_wx, "field 'rlSMSFwdWx'", RelativeLayout.class);
    rlSMSFwdWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFwdWx();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fwd_notif, "field 'rlFwdNotif' and method 'onClickRlNotif'");
    target.rlFwdNotif = Utils.castView(view, R.id.rl_fwd_notif, "field 'rlFwdNotif'", RelativeLayout.class);
    rlFwdNotifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlNotif();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_missed_call_fwd, "field 'rlMissedCallFwd' and method 'onClickRlMissedCallFwd'");
    target.rlMissedCallFwd = Utils.castView(view, R.id.rl_missed_call_fwd, "field 'rlMissedCallFwd'", RelativeLayout.class);
    rlMissedCallFwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRlMissedCallFwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_low_battery_fwd, "field 'rlLowBatteryFwd' and method 'onClickLowBatteryFwd'");
    target.rlLowBatteryFwd = Utils.castView(view, R.id.rl_low_battery_fwd, "field 'rlLowBatteryFwd'", RelativeLayout.class);
    rlLowBatteryFwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLowBatteryFwd();
      }
    });
    // Listener only. The description names just the method, because the fragment keeps no field
    // for this view.
    view = Utils.findRequiredView(source, R.id.activate_now, "method 'activateNow'");
    activateNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activateNow();
      }
    });
  }

  /**
   * The order of steps matters. The target is cleared first so a repeated call hits the guard.
   * Next, the fragment's fields are nulled. Last, the listeners are removed through the views
   * saved in this object.
   */
  @Override
  public void unbind() {
    ForwarderFragment target = this.target;
    // Without this guard, a second call would fail with a NullPointerException on the first field
    // assignment below, which gives a less clear error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the inflated view tree be garbage collected while the fragment object
    // lives on. Any later use of these fields then fails at once instead of touching stale views.
    target.tvSMSFwdStatTotal = null;
    target.tvSMSFwdStatInbox2 = null;
    target.tvSMSFwdStatFwd2 = null;
    target.tvSMSFwdStatFwd3 = null;
    target.cbSMSFwdSwitch = null;
    target.rlSMSFwdRules = null;
    target.tvTitleSMSFwdRulesDetail = null;
    target.tvSMSFwdRulesDesc = null;
    target.rlSMSFwdOthers = null;
    target.rlFwdContent = null;
    target.rlMessageIn = null;
    target.rlNotify = null;
    target.rlHistory = null;
    target.rlSMSFwdAdvance = null;
    target.rlSMSFwdByNet = null;
    target.rlSMSFwdWeb = null;
    target.rlSMSFwdMail = null;
    target.rlSMSFwdSaveMoney = null;
    target.rlSMSFwdRetry = null;
    target.rlSMSFwdDaily = null;
    target.llFwdRemains = null;
    target.tvSMSFwdRemains2 = null;
    target.rlSMSFwdWx = null;
    target.rlFwdNotif = null;
    target.rlMissedCallFwd = null;
    target.rlLowBatteryFwd = null;

    ((CompoundButton) cbSMSFwdSwitchView).setOnCheckedChangeListener(null);
    cbSMSFwdSwitchView = null;
    // Same pattern for each click row: clear the listener on the saved view, then drop the saved
    // reference.
    rlFwdContentView.setOnClickListener(null);
    rlFwdContentView = null;
    rlMessageInView.setOnClickListener(null);
    rlMessageInView = null;
    rlNotifyView.setOnClickListener(null);
    rlNotifyView = null;
    rlHistoryView.setOnClickListener(null);
    rlHistoryView = null;
    rlSMSFwdAdvanceView.setOnClickListener(null);
    rlSMSFwdAdvanceView = null;
    rlSMSFwdWebView.setOnClickListener(null);
    rlSMSFwdWebView = null;
    rlSMSFwdMailView.setOnClickListener(null);
    rlSMSFwdMailView = null;
    rlSMSFwdRetryView.setOnClickListener(null);
    rlSMSFwdRetryView = null;
    rlSMSFwdDailyView.setOnClickListener(null);
    rlSMSFwdDailyView = null;
    rlSMSFwdWxView.setOnClickListener(null);
    rlSMSFwdWxView = null;
    rlFwdNotifView.setOnClickListener(null);
    rlFwdNotifView = null;
    rlMissedCallFwdView.setOnClickListener(null);
    rlMissedCallFwdView = null;
    rlLowBatteryFwdView.setOnClickListener(null);
    rlLowBatteryFwdView = null;
    // activate_now has no fragment field, so this saved view is the only way its listener can be
    // cleared.
    activateNowView.setOnClickListener(null);
    activateNowView = null;
  }
}
