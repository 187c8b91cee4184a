package com.welsatix.utils;

/**
 * The run states of the engines' renderers: 0 not started, 1 initialised, 2 created, 3 ready,
 * 4 running, 5 paused, 6 stopped.
 */
public class MTRunState {
    public static final int NONE = 0;
    public static final int INIT = 1;
    public static final int CREATED = 2;
    public static final int READY = 3;
    public static final int RUNNING = 4;
    public static final int PAUSE = 5;
    public static final int STOP = 6;

    /** Initialised and not stopped yet. */
    public static boolean isInit(int state) {
        return state >= INIT && state < STOP;
    }

    public static boolean isRunning(int state) {
        return state == RUNNING;
    }

    public static boolean isPause(int state) {
        return state == PAUSE;
    }

    public static boolean isStop(int state) {
        return state == STOP;
    }
}
