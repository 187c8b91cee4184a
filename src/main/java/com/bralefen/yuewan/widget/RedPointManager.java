package com.bralefen.yuewan.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps RED_POINT_NUM counters, indexed by type from 0 to 16. Any other type throws
 * IndexOutOfBoundsException. Each counter is stored under POINT_TAG plus the type, so type 2 uses
 * "red_int_point_2".
 */
public class RedPointManager {
    private static final String POINT_TAG = "red_int_point_";

    public static final int TYPE_TAB_MESSAGE = 0;
    /**
     * 消息Tab系统消息
     */
    public static final int TYPE_MESSAGE_TAB_NOTIFY = 1;
    /**
     * 消息Tab私聊消息
     */
    public static final int TYPE_MESSAGE_TAB_CHAT = 2;

    private static final int RED_POINT_NUM = 17;

    private List<Integer> redPoints = new ArrayList<>();

    private static RedPointManager mInstance;

    public static RedPointManager getInstance() {
        if (mInstance == null) {
            mInstance = new RedPointManager();
        }
        return mInstance;
    }

    private RedPointManager() {
        for (int i = 0; i < RED_POINT_NUM; i++) {
            // A slot that was never stored loads as -1, the default of
            // PreferencesUtils.getInt(String).
            redPoints.add(PreferencesUtils.getInt(POINT_TAG + i));
        }
    }

    public void setPoints(int type) {
        int num = redPoints.get(type) + 1;
        redPoints.set(type, num);
        PreferencesUtils.putInt(POINT_TAG + type, num);
    }

    /**
     * 消除小红点
     */
    public void unsetPoints(int type) {
        // Skips the disk write when the count is already 0.
        if (getSetPoints(type) != 0) {
            redPoints.set(type, 0);
            PreferencesUtils.putInt(POINT_TAG + type, 0);
        }
    }

    public void decreasePoints(int type) {
        int num = redPoints.get(type);
        if (num > 0) {
            num -= 1;
        }
        redPoints.set(type, num);
        PreferencesUtils.putInt(POINT_TAG + type, num);
    }

    public void decreasePoints(int type, int count) {
        int num = redPoints.get(type) - count;
        // Clamped at zero, so a count of 5 against a stored 3 saves 0.
        if (num < 0) {
            num = 0;
        }
        redPoints.set(type, num);
        PreferencesUtils.putInt(POINT_TAG + type, num);
    }

    public boolean hasSetPoints(int type) {
        return redPoints.get(type) > 0;
    }

    public int getSetPoints(int type) {
        return redPoints.get(type);
    }

    public void clearPoints() {
        for (int i=0; i<RED_POINT_NUM; i++) {
            unsetPoints(i);
        }
    }
}
