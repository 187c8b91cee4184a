/*
 * Draws a horizontal row of dots centred in the view, with the dot at index in the current colour
 * and the rest in the other colour, on top of any image the ImageView shows. Radius and spacing
 * start at 3 and 8 scaled by screen density. setIndicatorShape replaces them with raw pixel
 * values, and setColors changes the two paints. Only setCurrentIndexAndCount redraws; the other
 * setters wait for the next draw.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ViewPagerDotIndicator extends ImageView {
    private Context context;
    /**
     * Kept within 0 to count − 1 by setCurrentIndexAndCount.
     */
    private int index = 0;
    private int count = 1;
    private Paint paintCurrent = new Paint();
    private Paint paintOther = new Paint();
    private int spacing;
    private int radius;
    /**
     * Type 1 resets both paints to fixed greys on every draw, so setColors has no visible effect
     * while it is set.
     */
    private int type = 0;
    private static final int SPACING_DEFAULT = 8;
    private static final int RADUIS_DEFAULT = 3;

    public ViewPagerDotIndicator(Context context) {
        super(context);
        init(context);
    }

    public ViewPagerDotIndicator(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public ViewPagerDotIndicator(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Values are pixels with no density scaling, and no redraw is requested.
     */
    public void setIndicatorShape(int radius, int spacing) {
        this.spacing = spacing;
        this.radius = radius;
    }

    public void setColors(int currentColor, int otherColor) {
        paintCurrent.setColor(currentColor);
        paintOther.setColor(otherColor);
    }

    public void setCurrentIndexAndCount(int index, int count) {
        // Invalid input is ignored and the old state kept. Example: (3, 3) is rejected, while (2,
        // 3) makes the third dot current.
        if (index < 0 || count < 1 || index >= count) {
            return;
        }

        this.index = index;
        this.count = count;
        invalidate();
    }

    private void init(Context context) {
        this.context = context;
        paintCurrent.setColor(0xFFFFFFFF);
        paintOther.setColor(0xFF6C6B6B);
        paintCurrent.setAntiAlias(true);
        paintOther.setAntiAlias(true);
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        float fscale = displayMetrics.density;
        // Example: at density 2.0 the defaults become spacing 16px and radius 6px. The int casts
        // truncate.
        spacing = (int) (fscale * SPACING_DEFAULT);
        radius = (int) (fscale * RADUIS_DEFAULT);
    }

    private int calculateX() {
        // Row width is one centre-to-centre step per gap plus one diameter. With 3 dots, radius 3
        // and spacing 8, that is 2 * 11 + 6 = 28, so a 100px view starts at (100 − 28) / 2 = 36 and
        // the first centre is at 39.
        int width = getWidth() - ((count - 1) * (radius + spacing) + 2 * radius);
        return width / 2 + radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == 1) {
            paintCurrent.setColor(0xFF8B8B8B);
            paintOther.setColor(0xFFBBBBBB);
        }
        if (count < 1)
            return;
        int x = calculateX();
        for (int i = 0; i < count; ++i) {
            if (i == index) {
                // Each centre sits one step of radius + spacing after the previous one, vertically
                // centred.
                canvas.drawCircle(x + radius * i + spacing * i, getHeight() / 2, radius, paintCurrent);
            } else {
                canvas.drawCircle(x + radius * i + spacing * i, getHeight() / 2, radius, paintOther);
            }
        }
    }
}
