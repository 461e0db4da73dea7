/*
 * Binds the three views of ReplyLogsFragment by id from an inflated root view and clears them
 * again on unbind. The constructor fails if any of the views is missing or has the wrong type.
 * unbind nulls the fields and can run only once.
 */
package com.syvotec.woreply.ui.reply;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvotec.woreply.R;

import butterknife.internal.Utils;

public class ReplyLogsFragment_ViewBinding implements Unbinder {
  private ReplyLogsFragment target;

  @UiThread
  public ReplyLogsFragment_ViewBinding(ReplyLogsFragment target, View source) {
    this.target = target;

    target.fab = (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.mRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(source, R.id.recyclerViewLog, "field 'mRecyclerView'", RecyclerView.class);
    target.tvEmptyView = (TextView) Utils.findRequiredViewAsType(source, R.id.tvEmptyView, "field 'tvEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReplyLogsFragment target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.mRecyclerView = null;
    target.tvEmptyView = null;
  }
}
