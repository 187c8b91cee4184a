/*
 * Represents one tracked hand as 21 three-component points plus type, time, handedness, mirror and
 * preprocessing flags, and converts it to and from JSON through MTJSONUtils. The constructor
 * allocates every point up front so that updatePoint can overwrite coordinates in place instead of
 * adding entries.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTHandData {

    private static final String TAG = "MTHandData";
    /**
     * Number of points the constructor allocates; valid updatePoint indices are 0 to 20 while the
     * list keeps that size.
     */
    private static final int S_HAND_POINTS_CNT = 21;

    int type;
    long time;
    int handedness;
    boolean mirror;
    boolean pre_proced;
    public List<float[]> hand_points;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getHandedness() {
        return handedness;
    }

    public void setHandedness(int handedness) {
        this.handedness = handedness;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isPre_proced() {
        return pre_proced;
    }

    public void setPre_proced(boolean pre_proced) {
        this.pre_proced = pre_proced;
    }

    public List<float[]> getHand_points() {
        return hand_points;
    }

    public void setHand_points(List<float[]> hand_points) {
        this.hand_points = hand_points;
    }

    /**
     * handedness starts at 1 while every other scalar starts at zero or false, and each point
     * array starts as {0, 0, 0}.
     */
    public MTHandData() {
        this.type = 0;
        this.time = 0;
        this.handedness = 1;
        this.mirror = false;
        this.pre_proced = false;
        this.hand_points = new ArrayList<>();

        for (int i = 0; i < S_HAND_POINTS_CNT; ++i) {
            float[] point = new float[3];
            this.hand_points.add(point) ;
        }
    }

    /**
     * Writes into the existing array instead of replacing it, so anyone holding that array or the
     * list sees the new values. An index outside the list, such as 21 with the default 21 points,
     * makes List.get throw IndexOutOfBoundsException, and a stored array shorter than three
     * elements throws on the write.
     */
    public void updatePoint(int index, float x, float y, float z){
        float[] point = this.hand_points.get(index);
        point[0] = x;
        point[1] = y;
        point[2] = z;
    }


    /**
     * Null input returns null; a toJson exception is logged and also yields null.
     */
    public static String serialInfo(MTHandData middle) {
        if (middle == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(middle);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return json;
    }

    /**
     * Returns null both for text that MTUtils.isValidString rejects and for a failed parse,
     * logging only the latter.
     */
    public static MTHandData deserialInfo(String json) {
        if (!MTUtils.isValidString(json)) {
            return null;
        }

        MTHandData middle = null;
        try {
            middle = MTJSONUtils.fromJson(json, MTHandData.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
            return null;
        }
        return middle;
    }

}
