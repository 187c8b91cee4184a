package com.zalnenix;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells hand gestures apart by the nearest pose template: 21 landmarks, x/y/z each, in the frame
 * that MPLandmarksNormalization.normalizePose gives. The templates are built from which fingers
 * are stretched out and normalized the same way as the tracked hand.
 */
public class MPHandsClassifier {
    /** Largest mean squared distance per landmark that still counts as a match. */
    private static final float MATCH_DISTANCE = 0.01f;

    private static final String[] GESTURE_NAMES = {
            "Point", "Victory", "Three", "Four", "Palm", "Fist", "ThumbUp", "Rock",
    };
    /** Thumb, index, middle, ring, little: 1 stretched out, 0 curled. */
    private static final int[][] GESTURE_FINGERS = {
            {0, 1, 0, 0, 0}, {0, 1, 1, 0, 0}, {0, 1, 1, 1, 0}, {0, 1, 1, 1, 1},
            {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {0, 1, 0, 0, 1},
    };
    /** Knuckle x/y of index, middle, ring and little finger, wrist at (0, -0.6). */
    private static final float[][] KNUCKLES = {{0.15f, -0.1f}, {0.05f, -0.08f}, {-0.05f, -0.1f}, {-0.15f, -0.15f}};

    private final List<float[]> templates = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public void loadTemplates() {
        clearTemplates();
        for (int i = 0; i < GESTURE_NAMES.length; i++) {
            float[] pose = buildPose(GESTURE_FINGERS[i]);
            MPLandmarksNormalization.normalizePose(1, pose, 1, 1);
            templates.add(pose);
            names.add(GESTURE_NAMES[i]);
        }
    }

    public void clearTemplates() {
        templates.clear();
        names.clear();
    }

    public int getTemplateCount() {
        return templates.size();
    }

    public float[] getTemplate(int index) {
        return templates.get(index);
    }

    public String getGestureName(int index) {
        return names.get(index);
    }

    /**
     * Returns the template number (first template 1) in bits 4 to 11, so 0x10 for the first
     * template, or 0 when no template is near enough. The low bits stay free for the handedness.
     */
    public int classify(float[] landmarks) {
        int best = -1;
        float bestDistance = MATCH_DISTANCE;
        for (int t = 0; t < templates.size(); t++) {
            float[] template = templates.get(t);
            float sum = 0;
            for (int i = 0; i < 63; i++) {
                float d = landmarks[i] - template[i];
                sum += d * d;
            }
            float distance = sum / 21;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = t;
            }
        }
        return best < 0 ? 0 : ((best + 1) << 4) & 0xFF0;
    }

    private static float[] buildPose(int[] fingers) {
        float[] pose = new float[63];
        set(pose, 0, 0f, -0.6f, 0f);
        set(pose, 1, 0.12f, -0.5f, 0f);
        set(pose, 2, 0.25f, -0.35f, 0f);
        if (fingers[0] == 1) {
            set(pose, 3, 0.35f, -0.22f, 0f);
            set(pose, 4, 0.42f, -0.1f, 0f);
        } else {
            set(pose, 3, 0.2f, -0.25f, -0.05f);
            set(pose, 4, 0.08f, -0.2f, -0.08f);
        }
        for (int f = 0; f < 4; f++) {
            int base = 5 + f * 4;
            float x = KNUCKLES[f][0];
            float y = KNUCKLES[f][1];
            set(pose, base, x, y, 0f);
            if (fingers[f + 1] == 1) {
                for (int j = 1; j <= 3; j++) {
                    set(pose, base + j, x * (1 + 0.3f * j), y + 0.12f * j, 0f);
                }
            } else {
                set(pose, base + 1, x, y + 0.08f, -0.06f);
                set(pose, base + 2, x, y + 0.02f, -0.12f);
                set(pose, base + 3, x, y - 0.06f, -0.08f);
            }
        }
        return pose;
    }

    private static void set(float[] pose, int landmark, float x, float y, float z) {
        pose[landmark * 3] = x;
        pose[landmark * 3 + 1] = y;
        pose[landmark * 3 + 2] = z;
    }
}
