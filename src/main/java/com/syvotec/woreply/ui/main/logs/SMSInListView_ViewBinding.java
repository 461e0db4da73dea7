/*
 * Binds SMSInListView's footer label and progress bar from the given source view, and releases
 * them on unbind. Each lookup throws if its id is missing or the view has another type. unbind
 * clears target first, so a second call throws IllegalStateException.
 */
package com.syvotec.woreply.ui.main.logs;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.syvotec.woreply.R;

import butterknife.internal.Utils;

public class SMSInListView_ViewBinding implements Unbinder {
  private SMSInListView target;

  @UiThread
  public SMSInListView_ViewBinding(SMSInListView target, View source) {
    this.target = target;

    target.mProgressBarLoadMore = Utils.findRequiredViewAsType(source,
        R.id.progressBar_load_more_list_view, "field 'mProgressBarLoadMore'", ProgressBar.class);
    target.mLabLoadMore = Utils.findRequiredViewAsType(source,
        R.id.label_load_more_list_view, "field 'mLabLoadMore'", TextView.class);
  }

  @Override
  public void unbind() {
    SMSInListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBarLoadMore = null;
    target.mLabLoadMore = null;
  }
}
