/*
 * Plays a picture sequence at the fixed size and frame rate given to init; a caller-supplied
 * listener provides the file paths one at a time. The base class's state callback is wrapped, so
 * the listener sees only the state and parameter values. init returns the base error, or -102
 * after releasing when the decode thread cannot start.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

public class PNGList2BaseSurface extends PicturesBaseSurface {
    private static final String TAG = "BaseRender.PNGList2BaseSurface";

    public static interface PNGList2BaseSurfaceListener {
        String onGetNextPictureUrl();

        void onPicturesStateChanged(int state, int params);
    }

    private PNGList2BaseSurfaceListener mListener;

    public int init(int pictureWidth, int pictureHeight, int frameRate, PNGList2BaseSurfaceListener listener) {
        if (pictureWidth <= 0 || pictureHeight <= 0 || frameRate <= 0 || listener == null) {
            LogDebug.e(TAG, "init() error! (pictureWidth <= 0 || pictureHeight <= 0 || frameRate <= 0 || listener == null)");
            return -1;
        }

        int ret = super.init(new PicturesBaseSurface.PicturesBaseSurfaceListener() {
            @Override
            public void onPicturesStateChanged(PicturesBaseSurface picturesBaseSurface, int state, int params) {
                // Reads mListener when the callback fires rather than when the wrapper is made, so
                // it uses the listener assigned just after super.init.
                mListener.onPicturesStateChanged(state, params);
            }
        });
        if (ret < 0) {
            return ret;
        } else {
            mListener = listener;

            ret = startDecodeThread(pictureWidth, pictureHeight, frameRate);
            if (ret < 0) {
                release();

                return -102;
            }

            return 0;
        }
    }

    @Override
    public void release() {
        super.release();

        mListener = null;
    }

    @Override
    protected String getNextPictureUrl() {
        // Asked each time the base class needs another picture path.
        return mListener.onGetNextPictureUrl();
    }
}
