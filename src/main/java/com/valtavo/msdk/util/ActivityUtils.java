/*
 * Keeps a list of open SDK pages so that all of them can be finished at once.
 */
package com.valtavo.msdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK页面栈管理
 */
public class ActivityUtils {
    private static ActivityUtils mInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityUtils();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void finishAll() {
        // Iterates over a copy, so a page that calls removeActivity while finishing cannot change
        // the list mid-loop; pages already finishing are skipped.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
