/*
 * Process-wide registry that tells observers when a live stream ends. The singleton is created
 * lazily with double-checked locking on a volatile field. Observers are held as WeakHashMap keys,
 * so collected ones drop out without removeObserver. reset empties the registry and drops the
 * instance, so the next getInstance builds a new one.
 */
package com.bralefen.finish;

import java.util.WeakHashMap;

public class LiveFinishManager {

	private static volatile LiveFinishManager instance = null;

	public static LiveFinishManager getInstance() {
		if (instance == null) {
			synchronized (LiveFinishManager.class) {
				if (instance == null) {
					instance = new LiveFinishManager();
				}
			}
		}
		return instance;
	}

	public interface LiveFinishObserver {
		public void onLiveFinish();
	}

	/**
	 * Only the keys matter; the values are placeholders, and adding the same observer twice keeps
	 * one entry.
	 */
	private final WeakHashMap<LiveFinishObserver, Object> observers = new WeakHashMap<LiveFinishObserver, Object>();

	public void addObserver(LiveFinishObserver observer) {
		if (observer == null) {
			return;
		}
		observers.put(observer, new Object());
	}

	public void removeObserver(LiveFinishObserver observer) {
		if (observer == null) {
			return;
		}
		observers.remove(observer);
	}

	/**
	 * Calls each live observer once, in no defined order.
	 */
	public void notifyObservers() {
		for (LiveFinishObserver observer : observers.keySet()) {
			observer.onLiveFinish();
		}
	}
	
	public void reset(){
		observers.clear();
		instance=null;
	}

}
