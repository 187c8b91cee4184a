package com.bralefen.detail.backpack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The backpack result screens that are open, so that leaving the room closes them all.
 */
public class BackpackActivityCloseManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void closeAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
