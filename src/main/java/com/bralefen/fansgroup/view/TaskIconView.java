/*
 * Draws a white filled circle behind the image that the superclass renders. The circle is centred,
 * with a radius of half the width.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bralefen.views.RoundedImageView;

public class TaskIconView extends RoundedImageView {

    final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TaskIconView(Context context) {
        super(context);
        circlePaint.setColor(Color.WHITE);
    }

    public TaskIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.WHITE);

    }

    public TaskIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        circlePaint.setColor(Color.WHITE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the width alone, so in a view taller or shorter than it is wide
        // the circle does not match the height. The centre uses integer division.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, circlePaint);

        // restoreToCount undoes any canvas save or transform that super.onDraw leaves behind.
        int count = canvas.save();
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }


}
