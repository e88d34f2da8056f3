package com.baidu.xsecurity.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, so that a change of language can close all but one.
 */
public final class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishActivitiesExcept(Class<?> keep) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass() != keep) {
                activity.finish();
            }
        }
    }
}
