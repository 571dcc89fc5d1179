/*
 * Stand-in for the TedPermission library (not served by any registry here): the listener that
 * receives the outcome of a permission request.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
