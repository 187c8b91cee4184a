package com.bralefen.bar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.engine.logfile.LogManager;

/**
 * ImageView that logs instead of crashing when drawing fails, e.g. on a recycled bitmap
 */
public class FixedImageView extends ImageView {
    public FixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any exception from drawing is logged with the view id and that frame is skipped, so the view
     * does not crash the draw pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            LogManager.getInstance().handleLogEvent("FixedImageView",
                    "onDraw() Canvas: trying to use a recycled bitmap,ID:" + getId());
        }
    }
}
