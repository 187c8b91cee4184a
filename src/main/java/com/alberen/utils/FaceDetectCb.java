package com.alberen.utils;

import android.graphics.PointF;

/** Fills in the current face's landmarks; false when there is no face. */
public interface FaceDetectCb {
    boolean onGetFace(PointF[] points);
}
