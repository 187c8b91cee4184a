package com.bralefen.manager;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands out the app's event bus. The code asks for it under many names (main, user, IM, push,
 * ...); they all answer the same bus, so that an event posted under one name reaches the
 * subscribers registered under another.
 */
public class EventBusManager {

    private static final EventBusManager instance = new EventBusManager();

    public final EventBus eventBus = EventBus.getDefault();

    public static EventBusManager getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public EventBus getBus() {
        return eventBus;
    }

    public EventBus getDefaultBus() {
        return eventBus;
    }

    public EventBus getAppEventBus() {
        return eventBus;
    }

    public EventBus getMainBus() {
        return eventBus;
    }

    public EventBus getUserBus() {
        return eventBus;
    }

    public EventBus getUserEventBus() {
        return eventBus;
    }

    public EventBus getImBus() {
        return eventBus;
    }

    public EventBus getChatBus() {
        return eventBus;
    }

    public EventBus getRegisterBus() {
        return eventBus;
    }

    public EventBus getPushBus() {
        return eventBus;
    }

    public EventBus getFeedBus() {
        return eventBus;
    }

    public EventBus getLiveBus() {
        return eventBus;
    }

    public EventBus getLoginBus() {
        return eventBus;
    }

    public EventBus getNotifyBus() {
        return eventBus;
    }

    public EventBus getPostBus() {
        return eventBus;
    }

    public EventBus getShareBus() {
        return eventBus;
    }

    public EventBus getStatusBus() {
        return eventBus;
    }

    public EventBus getSystemBus() {
        return eventBus;
    }

    public EventBus getTaskEventBus() {
        return eventBus;
    }

    public EventBus getUiBus() {
        return eventBus;
    }

    public void register(Object subscriber) {
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }
}
