/*
 * Plain data holder for how a layer is shown over time and on screen: a display duration, entry
 * and exit time factors, a width-to-height ratio and two pairs of vertical bounds. Each value has
 * a default and a getter and setter. It has no JSON methods and holds no logic, so any relation
 * among these values is up to the code that reads them.
 */
package com.welsatix.ogre.base;

public class MTDisplayInfo {
    public String version = "1.0";
    public float displayTime = 6.f;             /**<在场景中的显示时间*/
    /**
     * The in and out factors are stored independently; nothing checks that their sum stays at or
     * below 1.
     */
    public float inTimeFactor = 0.333333337f;   /**<进场景动作占总场景显示时间的百分比*/
    public float outTimeFactor = 0.333333337f;  /**<出场景动作占总场景显示时间的百分比*/
    public float displayRatio = 1.f;            /**<显示宽高比*/
    /**
     * The setters accept any float. Nothing here keeps a start below its end or inside the default
     * 0 to 1 span, for either pair of bounds.
     */
    public float displayStartY = 0.f;           /**<显示区域起始y坐标*/
    public float displayEndY = 1.f;             /**<显示区域结束y坐标*/
    public float displayStartLY = 0.f;          /**<老版本起始y坐标*/
    public float displayEndLY = 1.f;            /**<老版本结束y坐标*/
    private static final String TAG = "MTDisplayInfo";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public float getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(float displayTime) {
        this.displayTime = displayTime;
    }

    public float getInTimeFactor() {
        return inTimeFactor;
    }

    public void setInTimeFactor(float inTimeFactor) {
        this.inTimeFactor = inTimeFactor;
    }

    public float getOutTimeFactor() {
        return outTimeFactor;
    }

    public void setOutTimeFactor(float outTimeFactor) {
        this.outTimeFactor = outTimeFactor;
    }

    public float getDisplayRatio() {
        return displayRatio;
    }

    public void setDisplayRatio(float displayRatio) {
        this.displayRatio = displayRatio;
    }

    public float getDisplayStartY() {
        return displayStartY;
    }

    public void setDisplayStartY(float displayStartY) {
        this.displayStartY = displayStartY;
    }

    public float getDisplayEndY() {
        return displayEndY;
    }

    public void setDisplayEndY(float displayEndY) {
        this.displayEndY = displayEndY;
    }

    public float getDisplayStartLY() {
        return displayStartLY;
    }

    public void setDisplayStartLY(float displayStartLY) {
        this.displayStartLY = displayStartLY;
    }

    public float getDisplayEndLY() {
        return displayEndLY;
    }

    public void setDisplayEndLY(float displayEndLY) {
        this.displayEndLY = displayEndLY;
    }

}
