package com.syvotec.woreply.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.syvotec.woreply.R;

import d.b_2;
import d.c_2;

public class EditGuideActivity_ViewBinding implements Unbinder {
  private EditGuideActivity target;
  private View showVideoView;

  @UiThread
  public EditGuideActivity_ViewBinding(EditGuideActivity target, View source) {
    this.target = target;

    View view;
    view = c_2.b(source, R.id.tv_show_video_in_guide, "field 'tvBtnShowVideoInGuide' and method 'onClickBtnShowVideoInGuide'");
    target.tvBtnShowVideoInGuide = c_2.a(view, R.id.tv_show_video_in_guide, "field 'tvBtnShowVideoInGuide'", TextView.class);
    showVideoView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clicked) {
        target.onClickBtnShowVideoInGuide();
      }
    });
  }
}
