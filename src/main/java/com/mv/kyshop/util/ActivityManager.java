/*
 * Lazily created singleton that keeps every Activity passed to addToList. closeAllActivity
 * finishes those not already finishing and empties the list. Nothing else removes entries, so
 * finished activities stay referenced until closeAllActivity runs.
 */
package com.mv.kyshop.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，便于一次全部关闭
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activityList = new ArrayList<>();

    public static synchronized ActivityManager getAppManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addToList(Activity activity) {
        activityList.add(activity);
    }

    public void closeAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
