package com.lanlavio.helper.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.lanlavio.helper.permission.PermissionsManager;
import com.lanlavio.helper.permission.PermissionsResultAction;

/**
 * Base of the application class: keeps the running instance and asks, on the start screen, for
 * the runtime permissions the app needs.
 */
public abstract class AppApplication extends Application {

    /**
     * The running application, set by the subclass in onCreate.
     */
    public static AppApplication INSTANCE;

    // camera for scanning and photos, storage for pictures and downloads, location for the map
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // screen whose request or refusal dialog is still open; repeated calls from it wait for that
    private Activity waitingActivity;

    /**
     * Asks for the missing permissions with the given request code (the activity must pass its
     * permission results to PermissionsManager). When all are granted callBack.onSuccess runs;
     * when one is refused a dialog offers authority's confirm and cancel choices.
     */
    public void initAppRoot(final Activity activity, final OnAppRootCallBack callBack, final AppAuthority authority, int code) {
        // A second call from the same live screen is ignored while its request or dialog is open;
        // a finishing screen or a different one starts a new request.
        if (waitingActivity == activity && !activity.isFinishing()) {
            return;
        }
        // Set before the request: when everything is already granted, onGranted runs inside that
        // call and clears it again, so setting it afterwards would block later calls.
        waitingActivity = activity;
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, PERMISSIONS, code, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                waitingActivity = null;
                callBack.onSuccess();
            }

            @Override
            public void onDenied(String permission) {
                // waitingActivity stays set while this dialog is open; the dialog cannot be
                // cancelled, so only its two buttons clear it. It shows once per request, for the
                // first refused permission.
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("应用需要的权限未开启，部分功能将无法使用")
                        .setCancelable(false)
                        .setPositiveButton(authority.getConfirmText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                waitingActivity = null;
                                dialog.dismiss();
                                authority.confirm();
                            }
                        })
                        .setNegativeButton(authority.getCancelText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                waitingActivity = null;
                                dialog.dismiss();
                                authority.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Runs only when every permission in the list is granted, either at once or after the system
     * dialog.
     */
    public interface OnAppRootCallBack {
        void onSuccess();
    }
}
