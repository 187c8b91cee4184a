/*
 * Stores a float triple that can be written as JSON and copied to or from a libGDX Vector3. toJson
 * and fromJson use the same null-on-failure pattern as the transform class. Two nested holders
 * carry per-body settings for a rigid body: a name, threshold, stiffness and damping, plus a
 * BTLimit with one limit for each axis.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Vector3;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTVector3Json{
    private static final String TAG = "PTVector3Json";


    /**
     * Coordinates start at zero, so calling copyTo on a new instance moves the target vector to
     * the origin.
     */
    public float x = 0.f;
    public float y = 0.f;
    public float z = 0.f;

    /**
     * There is no null check, so a null vector throws NullPointerException here and in copyFrom.
     */
    public void copyTo(Vector3 vector3) {
        vector3.x = x;
        vector3.y = y;
        vector3.z = z;
    }

    public void copyFrom(Vector3 vector3) {
        this.x = vector3.x;
        this.y = vector3.y;
        this.z = vector3.z;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }


    /**
     * Returns null for a null argument, and also when MTJSONUtils throws, after printing the stack
     * trace and logging.
     */
    public static String toJson(PTVector3Json gameInfo) {
        if (gameInfo == null) {
            return null;
        }
        String json = null;
        try {
            json = MTJSONUtils.toJson(gameInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return json;
    }



    /**
     * Returns null both for input that MTUtils.isValidString rejects and when parsing throws, so a
     * null result does not say which of the two happened.
     */
    public static PTVector3Json fromJson(String json) {
        if (!MTUtils.isValidString(json)) {
            return null;
        }
        PTVector3Json gameInfo;
        try {
            gameInfo = MTJSONUtils.fromJson(json, PTVector3Json.class);
        } catch (Exception e) {
            e.printStackTrace();
            gameInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return gameInfo;
    }




    /**
     * A new instance has an empty name, threshold 0.1, stiffness 0.1 and damping 0.7. Its limit
     * stays null until setLimit is called, so getLimit may return null.
     */
    public static class BTSingleInfo {
        /**
         * name of rigid body
         */
        public String name = "";

        /**
         * 感应的阈值
         */
        public float threshold = 0.1f;

        /**
         * 弹力 参考为0.1
         */
        public float stiffness = 0.1f;

        /**
         * 阻尼 和刚性具有相同的数多单位
         * 力是刚性和阻尼作用力的总和
         *
         * 参考值 0.7
         */
        public float damping = 0.7f;

        public float getThreshold() {
            return threshold;
        }

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getStiffness() {
            return stiffness;
        }

        public void setDamping(float damping) {
            this.damping = damping;
        }

        public BTLimit getLimit() {
            return limit;
        }

        public void setLimit(BTLimit limit) {
            this.limit = limit;
        }

        public float getDamping() {
            return damping;
        }

        public void setStiffness(float stiffness) {
            this.stiffness = stiffness;
        }

        /**
         * 在3个轴方向的感应参数 这个限制 单位 radians
         * 如果超出了这个限制的范围, 则位移或者旋转不在继续称增长
         */
        public BTLimit limit;
    }


    /**
     * Each axis has its own limit, and every axis starts at 0.1. Changing one axis through its
     * setter leaves the other two unchanged.
     */
    public static class BTLimit {
        public float x = 0.1f;
        public float y = 0.1f;
        public float z = 0.1f;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getZ() {
            return z;
        }

        public void setZ(float z) {
            this.z = z;
        }
    }


}
