package net.melraro.physical;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity's physics config: whether the world draws debug lines, and for each linked node
 * (whose children become a chain of rigid bodies) the joint limits, stiffness and frame size.
 */
public class PTConfigJson {
    private static final String TAG = "PTConfigJson";

    public boolean debugDraw;
    public List<PTSingleInfo> singleInfos;

    public static class PTSingleInfo {
        public String nodeName;
        public float angularLimit;
        public float linearLimit;
        public float stiffness;
        public PTVector3Json frameSize = new PTVector3Json();
    }

    public boolean isDebugDraw() {
        return debugDraw;
    }

    /** Never null: an absent list reads as empty. */
    public List<PTSingleInfo> getSingleInfos() {
        return singleInfos != null ? singleInfos : new ArrayList<PTSingleInfo>();
    }

    /**
     * Returns null for a string rejected by isValidString or one that fails to parse. Errors are
     * logged, never thrown.
     */
    public static PTConfigJson fromJson(String json) {
        if (!MTUtils.isValidString(json)) {
            return null;
        }
        try {
            return MTJSONUtils.fromJson(json, PTConfigJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserial config failed");
            return null;
        }
    }
}
