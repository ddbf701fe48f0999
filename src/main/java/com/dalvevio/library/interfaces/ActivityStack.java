package com.dalvevio.library.interfaces;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities in the order they were created; the last one is the top.
 */
public class ActivityStack {

    private static final ActivityStack appStack = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getAppStack() {
        return appStack;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
