/*
 * Shared registry of observers that hear of backpack red-dot changes; notifyObservers hands the
 * category and red-dot list to each registered observer. Observers are weak keys, so one no longer
 * referenced elsewhere drops out without being removed.
 */
package com.bralefen.detail.gift.callback;

import com.bralefen.detail.gift.model.backpack.Category;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BackpackRedDotChangeHelper {
    static BackpackRedDotChangeHelper instance;

    private final WeakHashMap<RedDotChangeObserver, Object> observers = new WeakHashMap<>();

    /**
     * The instance is created lazily, with no lock.
     */
    public static BackpackRedDotChangeHelper getInstance() {
        if (instance == null) {
            instance = new BackpackRedDotChangeHelper();
        }
        return instance;
    }

    public void addObserver(RedDotChangeObserver observer) {
        if (observer == null) {
            return;
        }
        // The map serves as a set: the value is a placeholder, and adding the same observer again
        // replaces its entry, so it is still notified once.
        observers.put(observer, new Object());
    }

    public void notifyObservers(Category category,
                                            List<Category> redDots) {
        // Observers are called in the WeakHashMap's iteration order, not in the order they were
        // added.
        for (Map.Entry<RedDotChangeObserver, Object> entry : observers.entrySet()) {
            RedDotChangeObserver observer = entry.getKey();
            if (observer == null) {
                continue;
            }
            observer.onRedDotChanged(category, redDots);
        }
    }

    public void clearObservers() {
        observers.clear();
    }

    public interface RedDotChangeObserver {

        void onRedDotChanged(Category category,
                                         List<Category> redDots);
    }
}
