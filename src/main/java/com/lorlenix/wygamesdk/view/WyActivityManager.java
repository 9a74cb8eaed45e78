/*
 * A single eagerly created instance keeps strong references to the activities added to it, in
 * order of addition. appExit finishes them all in one pass and empties the list, so activities
 * added later start a fresh record.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: WyActivityManager <br/>
 * Function: 记录游戏的Activity, 退出游戏时全部关闭 <br/>
 */
public class WyActivityManager {
    private static final WyActivityManager sInstance = new WyActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static WyActivityManager getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // An activity already in the list is not added a second time, so repeated calls are
        // harmless.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 退出应用: 关闭所有记录的Activity
     */
    public void appExit(Context context) {
        for (Activity activity : activities) {
            // Activities that are already finishing are skipped so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared only after the loop, because removing entries while iterating would
        // throw ConcurrentModificationException.
        activities.clear();
    }
}
