/*
 * Connects SMSConversationFragment's bound fields to views in an inflated layout and routes taps
 * on the empty view to onClickEmptyView. The constructor does every lookup at once, and unbind
 * reverses it and may run only once.
 */
package com.syvotec.woreply.utm.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirodor.base.ui.StatefulRecyclerView;
import com.syvotec.woreply.R;

import binding.ClickListener;
import binding.ViewFinder;

public class SMSConversationFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private SMSConversationFragment target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View emptyView;

  @UiThread
  public SMSConversationFragment_ViewBinding(final SMSConversationFragment target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = (SwipeRefreshLayout) ViewFinder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = (StatefulRecyclerView) ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", StatefulRecyclerView.class);
    // One view backs both the tvEmptyView field and the click handler, so it is looked up once and
    // then cast.
    view = ViewFinder.findRequiredView(source, R.id.tv_empty_view, "field 'tvEmptyView' and method 'onClickEmptyView'");
    target.tvEmptyView = (TextView) ViewFinder.castView(view, R.id.tv_empty_view, "field 'tvEmptyView'", TextView.class);
    emptyView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEmptyView();
      }
    });
    target.fab = (FloatingActionButton) ViewFinder.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }


  @Override
  public void unbind() {
    SMSConversationFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.tvEmptyView = null;
    target.fab = null;

    // Removing the listener drops the handler's reference to the fragment.
    emptyView.setOnClickListener(null);
    emptyView = null;
  }
}
