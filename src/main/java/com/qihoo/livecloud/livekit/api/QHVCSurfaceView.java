package com.qihoo.livecloud.livekit.api;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** The camera preview of a live session: a GLSurfaceView that the live kit's renderer draws. */
public class QHVCSurfaceView extends GLSurfaceView {
    public QHVCSurfaceView(Context context) {
        super(context);
    }

    public QHVCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
