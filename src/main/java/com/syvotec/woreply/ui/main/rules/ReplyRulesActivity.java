/*
 * Hosts a HomeFragment inside the mainFrame container of a sub-activity that has a toolbar. The
 * layout is set before super.onCreate, and the fragment is created only while the field is still
 * null before it is switched in.
 */
package com.syvotec.woreply.ui.main.rules;

import app.home.HomeFragment;

import android.os.Bundle;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.FragmentUtils;
import com.syvotec.woreply.R;

public class ReplyRulesActivity extends BaseSubActivity {

  HomeFragment fragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.layout_activity_reply_details);
    super.onCreate(savedInstanceState);
    if (fragment == null) {
      fragment = HomeFragment.newInstance();
    }
    FragmentUtils.switchFragment(getSupportFragmentManager(),
        null,
        fragment,
        R.id.mainFrame
    );

  }

  @Override
  protected int getToolbarId() {
    return R.id.toolbar;
  }
}
