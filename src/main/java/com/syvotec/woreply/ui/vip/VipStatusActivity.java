/*
 * Hosts a VipFragment in R.id.content_frame under the VIP menu title and gives the base class an
 * empty permission list.
 */
package com.syvotec.woreply.ui.vip;

import app.vip.VipFragment;

import android.os.Bundle;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.FragmentUtils;
import com.syvotec.woreply.R;

public class VipStatusActivity extends BaseSubActivity {

    VipFragment fragment;
    /**
     * Creates the fragment only on the first call and reuses it afterwards, then switches it into
     * content_frame with null as the first fragment argument.
     */
    private void addFragment(){
        if (fragment == null){
            fragment = new VipFragment();
        }
        FragmentUtils.switchFragment(getSupportFragmentManager(),null,
                fragment,R.id.content_frame);
    }

    @Override
    protected String[] getPermissions(){
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_status);
        super.onCreate(savedInstanceState);

         addFragment();

        setTitle(getString(R.string.string_vip_menu));
    }

    @Override
    protected int getToolbarId(){
        return R.id.toolbar;
    }
}
