/*
 * Connects EditGuideActivity to its layout for ButterKnife. The constructor finds the required
 * video view, stores it both in the activity's field and here, and attaches a debouncing click
 * listener that calls onClickBtnShowVideoInGuide. unbind undoes each step and may run only once.
 */
package com.syvotec.woreply.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.syvotec.woreply.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditGuideActivity_ViewBinding implements Unbinder {
  private EditGuideActivity target;
  private View showVideoView;

  @UiThread
  public EditGuideActivity_ViewBinding(EditGuideActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is missing, and castView does
    // the same if the view is of the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_show_video_in_guide, "field 'tvBtnShowVideoInGuide' and method 'onClickBtnShowVideoInGuide'");
    target.tvBtnShowVideoInGuide = Utils.castView(view, R.id.tv_show_video_in_guide, "field 'tvBtnShowVideoInGuide'", TextView.class);
    // Kept so that unbind can remove the listener after the activity's field is cleared.
    showVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBtnShowVideoInGuide();
      }
    });
  }

  @Override
  public void unbind() {
    EditGuideActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBtnShowVideoInGuide = null;

    showVideoView.setOnClickListener(null);
    showVideoView = null;
  }
}
