package com.aldania.image;

import android.graphics.SurfaceTexture;

/**
 * An image source of the image synth: begun with a url, it renders one frame per procFrame into
 * the surface texture (3 while it has none yet) until isEOF.
 */
public abstract class IMAbstractSynth {
    public abstract int begin(String url);

    public abstract int procFrame();

    public abstract boolean isEOF();

    /** The time (ms) of the frame that procFrame renders next. */
    public abstract long getPreRendTime();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void setSurfaceTexture(SurfaceTexture surfaceTexture);

    public abstract void reset();

    public abstract void release();
}
