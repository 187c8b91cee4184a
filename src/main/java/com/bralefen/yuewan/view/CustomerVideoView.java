/*
 * Sizes a VideoView to the width it is given, with the height derived from the video's aspect
 * ratio once setVideoSize has supplied both dimensions.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView {

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * The new size is used on the next measure pass, since this method does not request a layout
     * itself.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Keeps the video's aspect ratio against the measured width; for example, a 1920x1080
            // video at width 720 gives a height of 1080*720/1920 = 405.
            height = (mVideoHeight * width) / mVideoWidth;
        }

        setMeasuredDimension(width, height);
    }
}
