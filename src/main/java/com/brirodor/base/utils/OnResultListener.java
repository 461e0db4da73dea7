/*
 * Receives the outcome of PermissionUtils.requestPermissions: true only when every requested
 * permission ends up granted.
 */
package com.brirodor.base.utils;

public interface OnResultListener {
    void onResult(boolean allRight);
}
