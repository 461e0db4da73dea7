/*
 * A lazily created singleton SubActivityFilter that decides sub-activity access from
 * LicenseManager checks on the activity.
 */
package com.syvotec.woreply.utils;

import com.brirodor.base.BaseSubActivity;
import ui.sub.SubActivityFilter;

public class SubActivityChecker implements SubActivityFilter {
    private static SubActivityChecker instance;

    public static SubActivityChecker getInstance() {
        if (instance == null) {
            instance = new SubActivityChecker();
        }
        return instance;
    }

    private SubActivityChecker() {
    }

    @Override
    public boolean accept(BaseSubActivity baseSubActivity) {
        // accept follows the lifetime-license check and reject follows the active-license check,
        // and each result is passed through unchanged.
        return LicenseManager.isLifetimeLicense(baseSubActivity);
    }

    @Override
    public boolean reject(BaseSubActivity baseSubActivity) {
        return LicenseManager.isLicenseActive(baseSubActivity);
    }
}
