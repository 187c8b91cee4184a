/*
 * Holds the tracking results for one face as boxed float lists, plus a mirror flag, a rotation
 * mode and a timestamp. Each array setter ignores null input and otherwise replaces its list with
 * a new one filled from the array, so later changes to the source array do not reach the stored
 * lists and a detector can reuse one array for several faces. Landmarks arrive as a flat x,y array
 * and are stored as two-element lists, optionally divided by the frame size.
 */
package com.welsatix.fu;

import java.util.ArrayList;
import java.util.List;

public class FUFaceData
{
    /**
     * One two-element list [x, y] per landmark point, built by setLandmarks.
     */
    public List<List<Float>> landmarks;
    public List<Float>       face_express;
    public List<Float>       rotation;
    public List<Float>       translation;
    public List<Float>       eyer_rotation;
    public List<Float>       eyel_rotation;
    public int               rotation_mode = 0;
    public boolean           mirror = true;
    public long              time = 0;

    private static int expresMirrorIdxs[] =
    { 1, 0, 3, 2, 5, 4, 7, 6, 9, 8, 11, 10, 13, 12, 15, 14, 16, 18, 17, 19, 22, 21, 20, 24, 23, 26, 25, 28, 27,
            30, 29, 32, 31, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 45, 44, 46, 49, 48, 47, 52, 51, 50, 55, 54, 53 };

    private static final String TAG = "MTFaceData";
    
    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Float> getExpress() {
        return face_express;
    }

    /**
     * Copies every element in order; a null array leaves the previous list in place rather than
     * clearing it.
     */
    public void setExpress(float[] express) {
        if (express != null) {
            this.face_express = new ArrayList<>();
            int i = 0, len = express.length;

            for (i = 0; i < len; i++) {
                this.face_express.add(express[i]);
            }
        }
    }


    public List<List<Float>> getLandmarks() {
        return landmarks;
    }

    /**
     * Pairs consecutive values, so lands must have even length; an odd length reads one past the
     * end and throws ArrayIndexOutOfBoundsException. For {10, 20, 30, 40} the result is [[10, 20],
     * [30, 40]].
     */
    public void setLandmarks(float[] lands) {
        if (lands != null) {
            this.landmarks = new ArrayList<>();
            int i = 0, len = lands.length;
            for (i = 0; i < len; i+=2) {
                List<Float> landPairs = new ArrayList<>();
                landPairs.add(lands[i]);
                landPairs.add(lands[i + 1]);
                this.landmarks.add(landPairs);
            }
        }
    }

    /**
     * Divides x by width and y by height so coordinates become fractions of the frame; with width
     * 640 and height 360 the point (320, 90) becomes (0.5, 0.25). A width or height of zero gives
     * infinity or NaN under float division.
     */
    public void setLandmarks(float[] lands, int width, int height) {
        if (lands != null) { //normalize landmarks
            this.landmarks = new ArrayList<>();
            int i = 0, len = lands.length;
            for (i = 0; i < len; i += 2) {
                List<Float> landPairs = new ArrayList<>();
                landPairs.add(lands[i] / width);
                landPairs.add(lands[i + 1] / height);
                this.landmarks.add(landPairs);
            }
        }
    }
    
    public int getRotation_mode() {
        return rotation_mode;
    }

    public void setRotation_mode(int rotation_mode) {
        this.rotation_mode = rotation_mode;
    }

    public List<Float> getRotation() {
        return rotation;
    }

    /**
     * Same copy rule as setExpress; setTranslation and the two eye setters below follow it too.
     */
    public void setRotation(float[] rotation) {
        if (rotation != null) {
            this.rotation = new ArrayList<>();
            int i = 0, len = rotation.length;
            for (i = 0; i < len; i++) {
                this.rotation.add(rotation[i]);
            }
        }
    }

    public List<Float> getTranslation() {
        return translation;
    }

    public void setTranslation(float[] translation) {
        if (translation != null) {
            this.translation = new ArrayList<>();
            int i = 0, len = translation.length;
            for (i = 0; i < len; i++) {
                this.translation.add(translation[i]);
            }
        }
    }

    public List<Float> getEyeR_rotation() {
        return eyer_rotation;
    }

    public void setEyeR_rotation(float[] rotation) {
        if (rotation != null) {
            this.eyer_rotation = new ArrayList<>();
            int i = 0, len = rotation.length;
            for (i = 0; i < len; i++) {
                this.eyer_rotation.add(rotation[i]);
            }
        }
    }

    public List<Float> getEyeL_rotation() {
        return eyel_rotation;
    }

    public void setEyeL_rotation(float[] rotation) {
        if (rotation != null) {
            this.eyel_rotation = new ArrayList<>();
            int i = 0, len = rotation.length;
            for (i = 0; i < len; i++) {
                this.eyel_rotation.add(rotation[i]);
            }
        }
    }
}
