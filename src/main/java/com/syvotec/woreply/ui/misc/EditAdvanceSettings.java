/*
 * A bare activity on BaseActivity that only overrides getPermissions, returning null.
 */
package com.syvotec.woreply.ui.misc;

import com.brirodor.base.BaseActivity;

public class EditAdvanceSettings extends BaseActivity {

    @Override
    protected String[] getPermissions() {
        return null;
    }
}
