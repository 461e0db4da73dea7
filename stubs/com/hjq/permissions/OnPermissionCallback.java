// Stand-in for com.hjq.permissions.OnPermissionCallback (XXPermissions), because that library is
// not served here.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The permissions that were granted; allGranted when they are all that was asked. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** The permissions that were refused; doNotAskAgain when the phone will no longer ask. */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
