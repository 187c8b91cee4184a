/*
 * Models a story unit as a tree of JSON-mappable data. The top level holds a repeat count, an end
 * offset and a list of segments. Each segment has a name, a loop flag and a duration, plus
 * separate role and effect lists. Each role or effect entry has a unique name, root, id and mirror
 * flag, and carries its own list of timed sub-entries. serialInfo and deserialInfo write or read
 * the whole tree in one call, and the nested classes hold data only.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class SEStoryUnitInfo {
    private static final String TAG = "SEStoryUnitInfoJson";

    /**
     * repeat and endDeviate both default to 0. No code here interprets them.
     */
    public int repeat = 0;
    public float endDeviate = 0.0f;
    /**
     * Starts empty. setStoryArray replaces the reference rather than copying the list.
     */
    public List<SEStoryUnitSegInfo> storyArray = new ArrayList<SEStoryUnitSegInfo>();


    /**
     * One segment. roleArray and effectArray use the same SEStoryUnitBaseInfo shape and both start
     * empty. The accessors for bLoop are named isLoop/setLoop.
     */
    public static class SEStoryUnitSegInfo{
        public String magicName = "";
        public boolean bLoop = false;
        public float  duration = 0.0f;
        public List<SEStoryUnitBaseInfo> roleArray = new ArrayList<SEStoryUnitBaseInfo>();
        public List<SEStoryUnitBaseInfo> effectArray = new ArrayList<SEStoryUnitBaseInfo>();

        public String getMagicName() {
            return magicName;
        }

        public void setMagicName(String magicName) {
            this.magicName = magicName;
        }
        public boolean isLoop() {
            return bLoop;
        }

        public void setLoop(boolean bLoop) {
            this.bLoop = bLoop;
        }
        public float getDuration() {
            return duration;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }
        public List<SEStoryUnitBaseInfo> getRoleArray() {
            return roleArray;
        }

        public void setRoleArray(List<SEStoryUnitBaseInfo> roleArray) {
            this.roleArray = roleArray;
        }
        public List<SEStoryUnitBaseInfo> getEffectArray() {
            return effectArray;
        }

        public void setEffectArray(List<SEStoryUnitBaseInfo> effectArray) {
            this.effectArray = effectArray;
        }
    }
    public static class SEStoryUnitBaseInfo{
        /**
         * uniqueName, root and id have no defaults, so they stay null unless set or present in the
         * JSON. This differs from the empty-string defaults used elsewhere in this file.
         */
        public String uniqueName;
        public String root;
        public String id;
        /**
         * Int flag that defaults to 0.
         */
        public int isMirror = 0;
        /**
         * Timed sub-entries for this role or effect, empty by default and replaced by reference in
         * setSpliceArray.
         */
        public List<SEStoryUnitSubInfo>spliceArray = new ArrayList<SEStoryUnitSubInfo>();

        public List<SEStoryUnitSubInfo> getSpliceArray() {
            return spliceArray;
        }
        public void setSpliceArray(List<SEStoryUnitSubInfo> spliceArray) {
            this.spliceArray = spliceArray;
        }
        public String getRoot() {
            return root;
        }
        public void setRoot(String root) {
            this.root = root;
        }
        public String getUniqueName() {
            return uniqueName;
        }
        public void setUniqueName(String uniqueName) {
            this.uniqueName = uniqueName;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public int getIsMirror() {
            return isMirror;
        }

        public void setIsMirror(int isMirror) {
            this.isMirror = isMirror;
        }
    }

    /**
     * Smallest unit: a float time, an id defaulting to "" and an int notifyTag defaulting to 0.
     * Nothing here sorts or checks entries by time.
     */
    public static class SEStoryUnitSubInfo{
        public float time = 0.0f;
        public String id = "";
        public int notifyTag = 0;

        public float getTime() {
            return time;
        }

        public void setTime(float time) {
            this.time = time;
        }
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getNotifyTag() {
            return notifyTag;
        }

        public void setNotifyTag(int notifyTag) {
            this.notifyTag = notifyTag;
        }
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public List<SEStoryUnitSegInfo> getStoryArray() {
        return storyArray;
    }

    public void setStoryArray(List<SEStoryUnitSegInfo> storyArray) {
        this.storyArray = storyArray;
    }

    public float getEndDeviate() {
        return endDeviate;
    }

    public void setEndDeviate(float endDeviate) {
        this.endDeviate = endDeviate;
    }

    //serialize json
    public static String serialInfo(SEStoryUnitInfo info) {
        // Serializes the whole nested tree at once. Null input, or an exception thrown by toJson,
        // gives null after logging.
        if(info == null) return null;

        String sJson = null;
        try {
            sJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return sJson;
    }

    public static SEStoryUnitInfo deserialInfo(String sText) {
        // Text that fails MTUtils.isValidString returns null. A parse exception anywhere in the
        // nested data also yields null rather than a partial object.
        if(!MTUtils.isValidString(sText)) return null;

        SEStoryUnitInfo info = null;
        try {
            info = MTJSONUtils.fromJson(sText, SEStoryUnitInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return info;
    }
}
