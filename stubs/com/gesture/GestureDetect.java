// Stand-in for the native hand gesture detector (not served by any registry here): the native detector is not present, so init fails and nothing is detected.
package com.gesture;

public class GestureDetect {

    /** Negative: the native detector is not available. */
    public int init(String config) {
        return -1;
    }

    /** Fills infos with the gestures found and returns how many: none. */
    public int detect(GestureInfo[] infos) {
        return 0;
    }

    public void release() {
    }
}
