/*
 * Wires EditBackupStringActivity's three view fields and its two click handlers to views under a
 * root view, and undoes both on unbind. Two View fields keep the clickable views so unbind can
 * remove their listeners. Clicks go through DebouncingOnClickListener, which ignores further
 * clicks until the main thread has handled the current one.
 */
package com.syvotec.woreply.ui.misc;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvotec.woreply.R;

public class EditBackupStringActivity_ViewBinding implements Unbinder {
  private EditBackupStringActivity target;

  /**
   * Copy button view, kept so unbind can clear its click listener.
   */
  private View view2131296390;

  /**
   * Restore button view, kept for the same reason.
   */
  private View view2131296473;

  @UiThread
  public EditBackupStringActivity_ViewBinding(final EditBackupStringActivity target,
      View source) {
    this.target = target;

    View view;
    target.etBackupContent = Utils.findRequiredViewAsType(source, R.id.etBackupContent, "field 'etBackupContent'", EditText.class);
    // findRequiredView throws if the id is missing, naming both the field and the method. castView
    // then checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.btnCopyString, "field 'btnCopyString' and method 'onClickCopy'");
    target.btnCopyString = Utils.castView(view, R.id.btnCopyString, "field 'btnCopyString'", TextView.class);
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRestore, "field 'btnRestore' and method 'onClickRestore'");
    target.btnRestore = Utils.castView(view, R.id.btnRestore, "field 'btnRestore'", TextView.class);
    view2131296473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRestore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditBackupStringActivity target = this.target;
    // A second unbind throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etBackupContent = null;
    target.btnCopyString = null;
    target.btnRestore = null;

    // Removing the listeners stops the views from calling into the activity after unbinding.
    view2131296390.setOnClickListener(null);
    view2131296390 = null;
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
  }
}
