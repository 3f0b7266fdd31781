package com.lanlavio.helper.permission;

/**
 * Outcome of a permission request made through PermissionsManager.
 */
public abstract class PermissionsResultAction {

    /**
     * All requested permissions are granted.
     */
    public abstract void onGranted();

    /**
     * The given permission was refused.
     */
    public abstract void onDenied(String permission);
}
