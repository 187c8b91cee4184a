/*
 * A text view that draws a one-pixel translucent white line along its bottom edge after its text.
 * The paint color is set only in the one-argument constructor.
 */
package com.bralefen.detail.gift.views.top;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.bralefen.R;

public class GiftTitleTopView extends TextView {

    private Paint paint = new Paint();
    private Rect bounds = new Rect();

    public GiftTitleTopView(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.alpha10_white));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a height of 48, the line covers row 47, the last pixel row.
        bounds.set(0,getHeight() - 1,getWidth(),getHeight());
        canvas.drawRect(bounds,paint);
    }
}
