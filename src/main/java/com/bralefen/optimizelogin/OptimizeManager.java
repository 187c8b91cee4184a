/*
 * Lazily creates one shared OptimizeManager with double-checked locking; the volatile field makes
 * the instance built under the lock visible to other threads.
 */
package com.bralefen.optimizelogin;

public class OptimizeManager {
    private volatile static OptimizeManager instance = null;

    public static OptimizeManager getInstance() {
        if (instance == null) {
            synchronized (OptimizeManager.class) {
                if (instance == null) {
                    instance = new OptimizeManager();
                }
            }
        }
        return instance;
    }

}
