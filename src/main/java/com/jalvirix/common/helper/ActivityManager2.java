package com.jalvirix.common.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities: each screen adds itself when created and removes itself when
 * destroyed, so logout and exit can finish them all.
 */
public class ActivityManager2 {
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every tracked activity; the caller finishes itself too. */
    public static synchronized void finishAll(Activity caller) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != caller && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** The most recently added activity with this simple class name, or null. */
    public static synchronized Activity findActivity(String simpleName) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return activity;
            }
        }
        return null;
    }

    /** The activity added last, or null when none is open. */
    public static synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static synchronized int getActivityCount() {
        return activities.size();
    }
}
