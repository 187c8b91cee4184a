package com.bralefen.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the main screen's pages of a change that they show (type 0: the user's follow list or
 * sign-in changed), so that they refresh.
 */
public class MainObserverCenter {

    public interface MainObserver {
        void onChange(int type, boolean changed);
    }

    private static final CopyOnWriteArrayList<MainObserver> observers = new CopyOnWriteArrayList<>();

    public static void addObserver(MainObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeObserver(MainObserver observer) {
        observers.remove(observer);
    }

    public static void notifyObservers(int type, boolean changed) {
        for (MainObserver observer : observers) {
            observer.onChange(type, changed);
        }
    }

    public static void notifyChange(int type, boolean changed) {
        notifyObservers(type, changed);
    }
}
