/*
 * Describes a blink animation as plain data that round-trips through JSON with MTJSONUtils: a
 * version, a loop interval, a material tree and a timing table. The material tree groups sub-mesh
 * entries under body, umbrella and scarf, and the timing table holds lists of entries, each with a
 * part index and a time. The nested classes only hold lists and values, and nothing here reads or
 * validates them, so their meaning lies with whoever consumes the parsed object. serialInfo and
 * deserialInfo return null for null, rejected or failing input and log through LogDebug.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTBlinkAnimateInfo {
    private static final String TAG = "MTBlinkAnimateInfo";

    public static class subInfo {//子mesh 信息
        public String name;//子mesh 名字
        /**
         * Starts at -1 and keeps that value unless it is set directly or read from JSON.
         */
        public int subMeshIdx = -1;
    }

    public static class ListInfo {
        /**
         * The field is named List, the same as the java.util type it holds, so setList's plain
         * assignment targets this field.
         */
        public List<subInfo> List = new ArrayList<>();

        public List<subInfo> getList() {
            return List;
        }

        public void setList(List<subInfo> list) {
            List = list;
        }
    }

    public static class totalMaterial {
        public List<ListInfo> body = new ArrayList<>();//身体部位
        public List<ListInfo> umbrella = new ArrayList<>();//雨伞部位
        public List<ListInfo> scarf = new ArrayList<>();//首饰部位

        public List<ListInfo> getBody() {
            return body;
        }

        public void setBody(List<ListInfo> body) {
            this.body = body;
        }

        public List<ListInfo> getScarf() {
            return scarf;
        }

        public void setScarf(List<ListInfo> scarf) {
            this.scarf = scarf;
        }

        public List<ListInfo> getUmbrella() {
            return umbrella;
        }

        public void setUmbrella(List<ListInfo> umbrella) {
            this.umbrella = umbrella;
        }
    }

    public static class timBlinkList {
        public int parentIdx;//眨眼部位
        public float time;//时间
    }

    public static class subTimeList {
        /**
         * Starts empty, so a parsed or new entry with no timings gives an empty list rather than
         * null.
         */
        public List<timBlinkList> subList = new ArrayList<>();

        public List<timBlinkList> getSubList() {
            return subList;
        }

        public void setSubList(List<timBlinkList> subList) {
            this.subList = subList;
        }
    }

    public static class blinkAnimateCtrl {
        /**
         * Each element is one group of blink entries, and each entry pairs a parentIdx with a
         * time.
         */
        public List<subTimeList> blinkAnimateList = new ArrayList<>();//眨眼时间点

        public List<subTimeList> getBlinkAnimateList() {
            return blinkAnimateList;
        }

        public void setBlinkAnimateList(List<subTimeList> blinkAnimateList) {
            this.blinkAnimateList = blinkAnimateList;
        }
    }

    public int version = 0;
    public float loopInterval = 0.f;
    /**
     * Unlike the nested lists, material and blinkAnimate start null, so code reading a new or
     * partly parsed instance must check them before use.
     */
    public totalMaterial material;
    public blinkAnimateCtrl blinkAnimate;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public float getLoopInterval() {
        return loopInterval;
    }

    public void setLoopInterval(float loopInterval) {
        this.loopInterval = loopInterval;
    }

    public totalMaterial getMaterial() {
        return material;
    }

    public void setMaterial(totalMaterial material) {
        this.material = material;
    }

    public blinkAnimateCtrl getBlinkAnimate() {
        return blinkAnimate;
    }

    public void setBlinkAnimate(blinkAnimateCtrl blinkAnimate) {
        this.blinkAnimate = blinkAnimate;
    }

    /**
     * base info 序列化与反序列化
     */
    public static String serialInfo(MTBlinkAnimateInfo info) {
        String strJson = null;
        if (info == null) {
            return strJson;
        }

        try {
            strJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return strJson;
    }

    public static MTBlinkAnimateInfo deserialInfo(String strJson) {
        MTBlinkAnimateInfo Binfo = null;

        // A rejected string returns null before parsing, the same result as a failed parse.
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        try {
            Binfo = MTJSONUtils.fromJson(strJson, MTBlinkAnimateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return Binfo;
    }
}
