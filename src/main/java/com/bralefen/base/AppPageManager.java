/*
 * Keeps an app-wide registry of live activities, plus weak references to a current and a backup
 * activity, and lets callers query or finish activities by simple class name. Activities enter
 * through addActivity. They leave through removeActivity, which also finishes them, or through
 * forgetActivity, which does not. Every bulk finish copies the map values first because
 * removeActivity changes the map. Keys are the canonical class name plus the hash code, kept in
 * insertion order, so walking the keys backwards finds the newest entry first.
 */
package com.bralefen.base;

import android.app.Activity;

import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * tip: 记录app的当前页面
 */
public class AppPageManager {

    private static AppPageManager instance = null;
	private static final String logTag = AppPageManager.class.getSimpleName();
    
    // 已创建的页面activity
    private Map<String, Activity> activityMap = new LinkedHashMap<String, Activity>();
    
    // 当前页面activity
    private WeakReference<Activity> topActivityRef;
    
    // 备份页面activity
    private WeakReference<Activity> backupActivityRef;
    
    private AppPageManager() {
    }
    
    public static AppPageManager getInstance() {
    	if(instance == null) {
    		instance = new AppPageManager();
    	}
        
        return instance;
    }
    
    /**
     * Wraps the activity weakly so this singleton does not keep a destroyed screen alive. A null
     * argument still ends up wrapped as a reference to null, which getTopActivity reads back as
     * null.
     */
    public void setTopActivity(Activity activity) {
        if (null == activity) {
            topActivityRef = null;
        }
        topActivityRef = new WeakReference<Activity>(activity);
    }
    
    public Activity getTopActivity() {
        if (null != topActivityRef) {
            return topActivityRef.get();
        }
        return null;
    }
    
    public void setBackupActivity(Activity activity) {
    	if (null == activity) {
    		backupActivityRef = null;
        }
        backupActivityRef = new WeakReference<Activity>(activity);
    }
    
    /**
     * Clears only when the caller is the activity currently held as backup, so a screen being torn
     * down cannot erase a newer backup set by another screen.
     */
    public void clearBackupActivity(Activity activity) {
    	if (activity != null && backupActivityRef != null && backupActivityRef.get() == activity) {
    		backupActivityRef = null;
        }
    }
    
    public Activity getBackupActivity() {
        if (null != backupActivityRef) {
            return backupActivityRef.get();
        }
        return null;
    }
    
    public void addActivity(Activity activity) {
    	LivingLog.writeLog(logTag, "addActivity: " + activity.getClass().getSimpleName() + ", task id: " + activity.getTaskId());
    	activityMap.put(getActivityKey(activity), activity);
    }
    
    /**
     * Two instances of the same class get the same canonical name followed by different hash
     * codes, so both are stored. Re-adding the same instance replaces its value but keeps its
     * original position in the insertion order.
     */
    private String getActivityKey(Activity activity) {
    	return activity.getClass().getCanonicalName() + activity.hashCode();
    }

    /**
     * The parameter is reused for the entry actually removed, so logging and finishing happen only
     * if the activity was registered. An unregistered activity is left running, and one already
     * finishing is not finished again.
     */
    public void removeActivity(Activity activity) {
    	activity = activityMap.remove(getActivityKey(activity));
    	if (activity != null) {
    		LivingLog.writeLog(logTag, "removeActivity: " + activity);
    	}
    	if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
    }

    /** Drops the page from the record without finishing it. */
    public void forgetActivity(Activity activity) {
    	activityMap.remove(getActivityKey(activity));
    }

	/**
	 *  获取除ProomPlayActivity以外的页面
	 */
	public Activity getLatestActivityExceptProom() {
		// Keys are walked from last inserted to first, so this returns the newest page whose key
		// does not contain ProomPlayActivity. An empty map, or one holding only such pages, gives
		// null.
		Set<String> set = activityMap.keySet();
		Object[] array = set.toArray();
		for (int i = array.length - 1; i >= 0; i--) {
			String key = (String) array[i];
			if (key.contains("ProomPlayActivity")) {
				continue;
			} else {
				return activityMap.get(key);
			}
		}
		return null;
	}

	public void finishActivitiesByName(String name) {
		// The copy is needed because removeActivity removes from activityMap, and removing while
		// iterating the map's own values would throw ConcurrentModificationException.
		List<Activity> list = new ArrayList<Activity>();
		list.addAll(activityMap.values());
		
		Activity act;
		for (int i = 0; i < list.size(); i++) {
			act = list.get(i);
			if (act != null && name.equals(act.getClass().getSimpleName())) {
				removeActivity(act);
			}
		}
	}
	
	/**
	 * Keeps the given instance and finishes every other registered instance with the same simple
	 * class name; comparing keys is what tells instances of one class apart.
	 */
	public void finishDuplicateActivities(Activity activity) {
		List<Activity> list = new ArrayList<Activity>();
		list.addAll(activityMap.values());
		
		// 关闭同类名的其他Activity实例
		String aimedActivityKey = getActivityKey(activity);
		String aimedSimpleName = activity.getClass().getSimpleName();
		Activity act;
		String tempKey;
		String tempSimpleName;
		for (int i = 0; i < list.size(); i++) {
			act = list.get(i);
			if (act != null) {
				tempKey = getActivityKey(act);
				tempSimpleName = act.getClass().getSimpleName();
				if (!aimedActivityKey.equals(tempKey) && aimedSimpleName.equals(tempSimpleName)) {
					removeActivity(act);
				}
			}
		}
	}
	
	/**
	 * An empty nameList finishes every registered activity. Matching is by simple name, so
	 * same-named classes in different packages are treated alike.
	 */
	public void finishActivitiesNotIn(List<String> nameList) {
		List<Activity> list = new ArrayList<Activity>();
		list.addAll(activityMap.values());
		Activity act;
		for (int i = 0; i < list.size(); i++) {
			act = list.get(i);
			if (act != null && !nameList.contains(act.getClass().getSimpleName())) {
				removeActivity(act);
			}
		}
	}

	public int countActivitiesByName(String name) {
		List<Activity> list = new ArrayList<Activity>();
		list.addAll(activityMap.values());
		int count = 0;
		Activity act;
		for (int i = 0; i < list.size(); i++) {
			act = list.get(i);
			if (act != null && name.equals(act.getClass().getSimpleName())) {
				count++;
			}
		}
		return count;
	}

	public void finishAllActivities() {
		List<Activity> list = new ArrayList<Activity>();
		list.addAll(activityMap.values());
		Activity act;
		for (int i = 0; i < list.size(); i++) {
			act = list.get(i);
			if (act != null) {
				removeActivity(act);
			}
		}
	}

	/**
	 * Matches key substrings, so any class whose canonical name contains either text counts, not
	 * only those exact classes.
	 */
	public boolean hasLoginActivity() {
		String[] names = new String[2];
		names[0] = "LoginAndRegisterActivity";
		names[1] = "BindMobileActivity";
		for (String name : activityMap.keySet()) {
			if (name.contains(names[0]) || name.contains(names[1])) {
				return true;
			}
		}
		return false;
	}

	public boolean hasProomPlayActivity() {
		String name = "ProomPlayActivity";
		for (String key : activityMap.keySet()) {
			if (key.contains(name)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasMainActivity() {
		String name = "MainActivity";
		for (String key : activityMap.keySet()) {
			if (key.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first match in insertion order, which is the oldest such page, unlike the
	 * newest-first walk in getLatestActivityExceptProom.
	 */
	public Activity getProomPlayActivity() {
		String name = "ProomPlayActivity";
		for (String key : activityMap.keySet()) {
			if (key.contains(name)) {
				return activityMap.get(key);
			}
		}
		return null;
	}
}
