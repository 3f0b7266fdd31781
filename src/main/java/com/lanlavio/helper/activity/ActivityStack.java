package com.lanlavio.helper.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The live screens in the order they were created; finished ones are dropped.
 */
public class ActivityStack {

    /**
     * Pruning happens on every push and read, so the list only holds finished screens until the
     * next call to either method.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void pushActivity(Activity activity) {
        removeFinished();
        activities.add(activity);
    }

    /**
     * The last created screen that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        removeFinished();
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The iterator's remove is what allows dropping entries while walking the list.
     */
    private static void removeFinished() {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                iterator.remove();
            }
        }
    }
}
