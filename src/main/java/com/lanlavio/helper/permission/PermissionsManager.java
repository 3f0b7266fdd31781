/*
 * Singleton that keeps, for each result action, the set of permissions it still waits for. A
 * request checks which permissions are missing, registers the action and asks the system.
 * notifyPermissionsChange later matches the results by permission name, removes settled actions
 * and calls onGranted or onDenied after the scan. Actions are visited in insertion order. An
 * action with no refusal and a non-empty set stays pending.
 */
package com.lanlavio.helper.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asks for the runtime permissions not yet granted and tells each action its outcome once the
 * screen passes the result on through notifyPermissionsChange.
 */
public class PermissionsManager {

    /**
     * Used by the three-argument overload; results are matched by permission name only, so the
     * request code is never checked when they come back.
     */
    private static final int REQUEST_CODE = 1;

    private static PermissionsManager instance;

    // action -> permissions it still waits for
    private final Map<PermissionsResultAction, Set<String>> pending = new LinkedHashMap<PermissionsResultAction, Set<String>>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        requestPermissionsIfNecessaryForResult(activity, permissions, REQUEST_CODE, action);
    }

    /**
     * Calls onGranted at once when everything is granted; otherwise requests the missing
     * permissions with the given request code.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, int requestCode, PermissionsResultAction action) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        if (action != null) {
            // Passing the same action again replaces its waiting set. A null action still triggers
            // the system request but gets no callback.
            pending.put(action, new HashSet<String>(missing));
        }
        // Only the missing permissions are requested, in the order of the input array.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        Map<PermissionsResultAction, String> denied = new LinkedHashMap<PermissionsResultAction, String>();
        List<PermissionsResultAction> granted = new ArrayList<PermissionsResultAction>();
        Iterator<Map.Entry<PermissionsResultAction, Set<String>>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PermissionsResultAction, Set<String>> entry = iterator.next();
            Set<String> waiting = entry.getValue();
            String refused = null;
            // Bounded by both arrays, so a shorter results array is never read past its end;
            // permissions this action did not ask for are skipped.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (!waiting.contains(permissions[i])) {
                    continue;
                }
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    waiting.remove(permissions[i]);
                } else if (refused == null) {
                    refused = permissions[i];
                }
            }
            // One refusal settles the action even while others are unanswered. Example: waiting
            // {CAMERA, LOCATION} with CAMERA refused calls onDenied(CAMERA), while CAMERA granted
            // alone leaves {LOCATION} waiting.
            if (refused != null) {
                iterator.remove();
                denied.put(entry.getKey(), refused);
            } else if (waiting.isEmpty()) {
                iterator.remove();
                granted.add(entry.getKey());
            }
        }
        // Called after the loop, so an action may start a new request.
        for (PermissionsResultAction action : granted) {
            action.onGranted();
        }
        for (Map.Entry<PermissionsResultAction, String> entry : denied.entrySet()) {
            entry.getKey().onDenied(entry.getValue());
        }
    }
}
