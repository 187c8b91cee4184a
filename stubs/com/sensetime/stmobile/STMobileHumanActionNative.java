// Stand-in for the SenseTime mobile SDK's human action detector (a native tracking library that no
// registry serves): it loads no model and finds no bodies, so detection answers an empty action;
// rotating and mirroring a result move its key points for real.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobileBodyInfo;
import com.sensetime.stmobile.model.STPoint;

public class STMobileHumanActionNative {
    /** The error that every set-up call answers: no tracking library is present. */
    public static final int ST_E_NO_LIBRARY = -7;

    public int createInstanceWithSubModels(String[] subModels, int count, int config) {
        return ST_E_NO_LIBRARY;
    }

    public int addSubModel(String model) {
        return ST_E_NO_LIBRARY;
    }

    public int setParam(int type, float value) {
        return ST_E_NO_LIBRARY;
    }

    public STHumanAction humanActionDetect(byte[] image, int format, long config, int orientation, int width, int height) {
        return new STHumanAction();
    }

    /** Turns the points of an image width x height by rotate quarter turns clockwise (1 or 3; 2 half a turn). */
    public STHumanAction humanActionRotate(int width, int height, int rotate, boolean rotateBackground, STHumanAction action) {
        if (action == null) {
            return null;
        }
        for (STMobileBodyInfo body : action.bodys) {
            for (int i = 0; i < body.keyPoints.length; i++) {
                STPoint p = body.keyPoints[i];
                if (rotate == 1) {
                    body.keyPoints[i] = new STPoint(height - p.getY(), p.getX());
                } else if (rotate == 2) {
                    body.keyPoints[i] = new STPoint(width - p.getX(), height - p.getY());
                } else if (rotate == 3) {
                    body.keyPoints[i] = new STPoint(p.getY(), width - p.getX());
                }
            }
        }
        return action;
    }

    /** Mirrors the points left to right in an image of the given width. */
    public STHumanAction humanActionMirror(int width, STHumanAction action) {
        if (action == null) {
            return null;
        }
        for (STMobileBodyInfo body : action.bodys) {
            for (int i = 0; i < body.keyPoints.length; i++) {
                body.keyPoints[i] = new STPoint(width - body.keyPoints[i].getX(), body.keyPoints[i].getY());
            }
        }
        return action;
    }

    /** Clears tracking state between frames; this stand-in keeps none. */
    public void reset() {
    }

    /** Frees the native instance; this stand-in holds none. */
    public void destroyInstance() {
    }
}
