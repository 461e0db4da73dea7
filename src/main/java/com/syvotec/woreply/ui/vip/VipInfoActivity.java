/*
 * Shows the activity_vip_info layout as a base sub-activity, setting the layout before the base
 * onCreate and naming R.id.toolbar as the toolbar.
 */
package com.syvotec.woreply.ui.vip;

import android.os.Bundle;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;

public class VipInfoActivity extends BaseSubActivity {
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_info);
        super.onCreate(savedInstanceState);

   }
    @Override
    protected int getToolbarId(){
        return R.id.toolbar;
    }
}
