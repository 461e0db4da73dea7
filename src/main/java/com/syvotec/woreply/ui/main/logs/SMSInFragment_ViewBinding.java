/*
 * Binds the SMSInFragment's six view fields to views found in its inflated layout, and releases
 * them again. The constructor looks up each id with findRequiredViewAsType, so a missing id or a
 * view of another class fails when binding happens rather than later. The constructor is marked to
 * run on the UI thread.
 */
package com.syvotec.woreply.ui.main.logs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvotec.woreply.R;

import butterknife.internal.Utils;

public class SMSInFragment_ViewBinding implements Unbinder {
  private SMSInFragment target;

  @UiThread
  public SMSInFragment_ViewBinding(SMSInFragment target, View source) {
    this.target = target;

    target.lvSMSIn = Utils.findRequiredViewAsType(source,
        R.id.lvSMSIn, "", SMSInListView.class);
    target.tvAutoEmptyIn = Utils.findRequiredViewAsType(source,
        R.id.tv_auto_empty_in, "field 'tvAutoEmptyIn'", TextView.class);
    target.fabSmsIn = Utils.findRequiredViewAsType(source,
        R.id.fab_sms_in, "field 'fabSmsIn'", FloatingActionButton.class);
    target.llSmsFab = Utils.findRequiredViewAsType(source,
        R.id.llSmsFab, "field 'llSmsFab'", LinearLayout.class);
    target.rvCallReplyLogs = Utils.findRequiredViewAsType(source,
        R.id.rv_call_reply_logs, "field 'rvCallReplyLogs'", RecyclerView.class);
    target.tvCallLogEmpty = Utils.findRequiredViewAsType(source,
        R.id.tv_call_log_empty, "field 'tvCallLogEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    SMSInFragment target = this.target;
    // unbind works once per binding. Because target is cleared before the fields, a second call
    // finds null and throws instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvSMSIn = null;
    target.tvAutoEmptyIn = null;
    target.fabSmsIn = null;
    target.llSmsFab = null;
    target.rvCallReplyLogs = null;
    target.tvCallLogEmpty = null;
  }
}
