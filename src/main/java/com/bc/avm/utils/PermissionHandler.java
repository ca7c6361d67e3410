/*
 * Checks and requests a set of runtime permissions for an activity, tagged with the request code
 * that the activity's result callback will receive.
 */
package com.bc.avm.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionHandler {
    private String[] permissions;
    private int requestCode;
    private Activity activity;
    private String message;

    public PermissionHandler(Activity activity, String[] permissions, int requestCode, String message) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.activity = activity;
        this.message = message;
    }

    /**
     * Only the first array entry is checked, so the array must be non-empty and the result says
     * nothing about the other permissions.
     */
    public boolean checkPermission() {
        if ((ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void handleRequestPermissionRationale(){
        if (activity.shouldShowRequestPermissionRationale(permissions[0])) {
            // no rationale is shown; just requestForPermissions again
            requestForPermissions();
        } else {
            requestForPermissions();
        }
    }

    /**
     * Asks for the whole array at once; answers arrive in the activity's
     * onRequestPermissionsResult with the stored request code.
     */
    public void requestForPermissions(){
        activity.requestPermissions(permissions, requestCode);
    }
}
