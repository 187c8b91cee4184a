package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/**
 * Aspect-ratio helpers of the WebRTC camera.
 */
public class GPTools {
    /** Long side over short side; 0 when the short side is 0. */
    public static float getRatio(int longSide, int shortSide) {
        if (shortSide == 0) {
            return 0;
        }
        return (float) longSide / shortSide;
    }

    /** Ratios within 0.1 count as the same, so 16:9 (1.78) matches 1.7 and 4:3 (1.33) matches 1.3. */
    public static boolean equals(float ratio, float target) {
        return Math.abs(ratio - target) < 0.1f;
    }
}
