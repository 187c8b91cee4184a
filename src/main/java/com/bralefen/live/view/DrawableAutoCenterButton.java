/*
 * Button that keeps only a left compound drawable and paints it itself, so that the icon and text
 * sit near the centre. Both compound-drawable setters store that drawable at its intrinsic size
 * and pass nothing to the superclass. onDraw then shifts the text right and draws the icon to its
 * left.
 */
package com.bralefen.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableAutoCenterButton extends Button {

    public DrawableAutoCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAutoCenterButton(Context context) {
        super(context);
    }

    public DrawableAutoCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawableAutoCenterButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private static final String TAG = "j-fubiwei";

    /**
     * Routed through the intrinsic-bounds setter so that either call stores the icon the same way.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    private Drawable icon;

    /**
     * Top, right and bottom drawables are dropped, and a null left keeps the previous icon instead
     * of clearing it.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left == null) {
            return;
        }
        left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        this.icon = left;
    }

    /**
     * For a 300x100 button with a 40x40 icon, the text is drawn 22 pixels right of its usual place
     * and the icon at (150 - 80 + 3 = 73, 30); integer division applies, and save/restore keeps
     * each translation separate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (icon == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(icon.getIntrinsicWidth() / 2 + 2, 0);
        super.onDraw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(getWidth() / 2 - icon.getIntrinsicWidth() * 2 + 3, (getHeight() - icon.getIntrinsicHeight()) / 2);
        icon.draw(canvas);
        canvas.restore();
    }
}
