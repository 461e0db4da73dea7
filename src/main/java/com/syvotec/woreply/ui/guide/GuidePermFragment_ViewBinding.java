/*
 * Connects a GuidePermFragment to its inflated view. The constructor resolves each id, writes the
 * view into the matching fragment field and attaches debounced click listeners that call the
 * fragment's handlers, and unbind undoes this. Views that carry a handler are looked up as
 * required, while the ok markers and the two action rows are optional and may be left null. The
 * class keeps its own reference to every clicked view so unbind can remove the listeners after the
 * fragment fields are nulled.
 */
package com.syvotec.woreply.ui.guide;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuidePermFragment_ViewBinding implements Unbinder {
  private GuidePermFragment target;

  /**
   * These are private references to the clickable views. Previous, skip and check have no fragment
   * field, so these are the only references to them.
   */
  private View btnPermSMSView;

  private View btnPermPhoneView;

  private View btnPermSimcardView;

  private View btnPermNotifView;

  private View btnPermAlarmView;

  private View btnPreviousView;

  private View btnSkipView;

  private View btnCheckSmsView;

  @UiThread
  public GuidePermFragment_ViewBinding(final GuidePermFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing and names the field and method in its
    // message, so a layout without this button fails at bind time rather than on first use.
    // castView then checks the view's type.
    view = Utils.findRequiredView(source, 2131296458, "field 'btnPermSMS' and method 'onClickPermSMS'");
    target.btnPermSMS = (TextView) Utils.castView(view, 2131296458, "field 'btnPermSMS'", TextView.class);
    btnPermSMSView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous debounced click
    // has been released on the main thread, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPermSMS(p0);
      }
    });
    // The optional lookup leaves the field null when the id is absent. The fragment's visibility
    // updates assume the view is present.
    target.btnPermSMSOk = (TextView) Utils.findOptionalViewAsType(source, 2131296459, "field 'btnPermSMSOk'", TextView.class);
    view = Utils.findRequiredView(source, 2131296456, "field 'btnPermPhone' and method 'onClickPermPhone'");
    target.btnPermPhone = (TextView) Utils.castView(view, 2131296456, "field 'btnPermPhone'", TextView.class);
    btnPermPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPermPhone(p0);
      }
    });
    target.btnPermPhoneOk = (TextView) Utils.findOptionalViewAsType(source, 2131296457, "field 'btnPermPhoneOk'", TextView.class);
    view = Utils.findRequiredView(source, 2131296460, "field 'btnPermSimcard' and method 'onClickPermSimcard'");
    target.btnPermSimcard = (TextView) Utils.castView(view, 2131296460, "field 'btnPermSimcard'", TextView.class);
    btnPermSimcardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPermSimcard(p0);
      }
    });
    target.btnPermSimcardOk = (TextView) Utils.findOptionalViewAsType(source, 2131296461, "field 'btnPermSimcardOk'", TextView.class);
    view = Utils.findRequiredView(source, 2131296454, "field 'btnPermNotif' and method 'onClickPermNotif'");
    target.btnPermNotif = (TextView) Utils.castView(view, 2131296454, "field 'btnPermNotif'", TextView.class);
    btnPermNotifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPermNotif(p0);
      }
    });
    target.btnPermNotifOk = (TextView) Utils.findOptionalViewAsType(source, 2131296455, "field 'btnPermNotifOk'", TextView.class);
    // Both action rows are bound as optional containers. The notification row is the one the
    // fragment hides below Android 13.
    target.rlPermNotifActions = (RelativeLayout) Utils.findOptionalViewAsType(source, 2131297345, "field 'rlPermNotifActions'", RelativeLayout.class);
    target.rlPermAlarmActions = (RelativeLayout) Utils.findOptionalViewAsType(source, 2131297342, "field 'rlPermAlarmActions'", RelativeLayout.class);
    view = Utils.findRequiredView(source, 2131296450, "field 'btnPermAlarm' and method 'onClickPermAlarm'");
    target.btnPermAlarm = (TextView) Utils.castView(view, 2131296450, "field 'btnPermAlarm'", TextView.class);
    btnPermAlarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPermAlarm(p0);
      }
    });
    target.btnPermAlarmOk = (TextView) Utils.findOptionalViewAsType(source, 2131296451, "field 'btnPermAlarmOk'", TextView.class);
    // Previous, skip and check are only click targets with no field in the fragment, so the
    // description names just the method.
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
    // This id is wired to onClickBtnPermCheckSMS, which checks every group, not only SMS.
    view = Utils.findRequiredView(source, 2131296452, "method 'onClickBtnPermCheckSMS'");
    btnCheckSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnPermCheckSMS(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuidePermFragment target = this.target;
    // A second call fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment fields are nulled first. The listeners are then removed through the kept
    // references, which still point at views from the bound layout.
    target.btnPermSMS = null;
    target.btnPermSMSOk = null;
    target.btnPermPhone = null;
    target.btnPermPhoneOk = null;
    target.btnPermSimcard = null;
    target.btnPermSimcardOk = null;
    target.btnPermNotif = null;
    target.btnPermNotifOk = null;
    target.rlPermNotifActions = null;
    target.rlPermAlarmActions = null;
    target.btnPermAlarm = null;
    target.btnPermAlarmOk = null;

    btnPermSMSView.setOnClickListener(null);
    btnPermSMSView = null;
    btnPermPhoneView.setOnClickListener(null);
    btnPermPhoneView = null;
    btnPermSimcardView.setOnClickListener(null);
    btnPermSimcardView = null;
    btnPermNotifView.setOnClickListener(null);
    btnPermNotifView = null;
    btnPermAlarmView.setOnClickListener(null);
    btnPermAlarmView = null;
    btnPreviousView.setOnClickListener(null);
    btnPreviousView = null;
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
    btnCheckSmsView.setOnClickListener(null);
    btnCheckSmsView = null;
  }
}
