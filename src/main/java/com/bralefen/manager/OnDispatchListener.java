package com.bralefen.manager;

/**
 * Takes the messages that a {@link HandleMessageDispatchManager} hands out in rounds: each call gets
 * one kind's queue and the most it may take, and returns how many it took. The plural names
 * (onDispatchJoinQuits, onDispatchGifts, onDispatchTexts, onDispatchChats) are the same calls under
 * the other names that listeners use.
 */
public interface OnDispatchListener<T> {

    default int onDispatchJoinQuit(T joinQuits, int count) {
        return onDispatchJoinQuits(joinQuits, count);
    }

    default int onDispatchJoinQuits(T joinQuits, int count) {
        return 0;
    }

    default int onDispatchGift(T gifts, int count) {
        return onDispatchGifts(gifts, count);
    }

    default int onDispatchGifts(T gifts, int count) {
        return 0;
    }

    default int onDispatchChatText(T texts, int count) {
        return onDispatchTexts(texts, count);
    }

    default int onDispatchTexts(T texts, int count) {
        return 0;
    }

    default int onDispatchOther(T others, int count) {
        return onDispatchChats(others, count);
    }

    default int onDispatchChats(T others, int count) {
        return 0;
    }

    default int onDispatchMessageIds(long[] msgIds) {
        return 0;
    }

    default int onDispatchSyncTime(long[] time) {
        return 0;
    }

    /** After each round that handed something out. */
    default void onDispatchComplete() {
    }

    /** When a round finds every queue empty. */
    default void onDispatchIdle() {
    }
}
