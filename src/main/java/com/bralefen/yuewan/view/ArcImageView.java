/*
 * An image view that clips its drawing to a shape whose top part is a rectangle reaching
 * two-thirds of the height, with a lower edge curved downward by the arc-height attribute. The arc
 * height comes from the view's styled attributes and defaults to 0, which gives a straight edge.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

public class ArcImageView extends SimpleDraweeView {
    private static final String TAG = "ArcImageView";
    private int mArcHeight;

    public ArcImageView(Context context) {
        this(context, null);
    }

    public ArcImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ez);
        mArcHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, 0);
        // Integer division comes first, so a 301 px height gives 100 * 2 = 200.
        path.lineTo(0, getHeight() / 3 * 2);
        // A quadratic curve's midpoint lies halfway to its control point, so a control offset of 2
        // * mArcHeight makes the curve dip by mArcHeight. With height 300 and arc 20, the edges
        // sit at 200 and the centre at 220.
        path.quadTo(getWidth() / 2, (getHeight() / 3 * 2) + mArcHeight * 2, getWidth(), getHeight() / 3 * 2);
        path.lineTo(getWidth(), 0);
        path.close();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The clip must be applied before super.onDraw so the image is drawn only inside the path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
