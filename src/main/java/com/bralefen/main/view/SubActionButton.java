/*
 * A FrameLayout button holding an optional content view, built directly or through a Builder that
 * gathers layout params, background, content view and its params and hands them to the
 * constructor. The constructor applies layout params and background, adds the content view when
 * one is given, and makes the frame clickable. Builder starts from WRAP_CONTENT anchored top-left
 * and POSITION_0.
 */
package com.bralefen.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {

    public static final int POSITION_0 = 0;
    public static final int POSITION_1 = 1;
    public static final int POSITION_2 = 2;
    public static final int POSITION_3 = 3;

    /**
     * A null contentView leaves the frame empty.
     */
    public SubActionButton(Context context, LayoutParams layoutParams,
                            int position, Drawable background, View contentView,
                            LayoutParams contentParams) {
        super(context);
        setLayoutParams(layoutParams);
        setButtonBackground(background);
        if (contentView != null)
            setContentView(contentView, contentParams);
        setClickable(true);
    }

    public void setContentView(View contentView, LayoutParams contentParams) {
        // Null params fall back to WRAP_CONTENT, centered, with zero margins.
        if (contentParams == null) {
            contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            contentParams.setMargins(0, 0, 0, 0);
        }
        // The child is made non-clickable, so taps that land on it reach this button.
        contentView.setClickable(false);
        // Each call adds another child; earlier ones are not removed, so two calls stack two
        // views.
        addView(contentView, contentParams);
    }

    public void setContentView(View contentView) {
        setContentView(contentView, null);
    }

    private void setButtonBackground(Drawable backgroundDrawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundDrawable);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    public static class Builder {

        private Context context;
        private LayoutParams layoutParams;
        private Drawable background;
        private View contentView;
        private LayoutParams contentParams;
        private int position;

        public Builder(Context context) {
            this.context = context;
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
            setPosition(POSITION_0);
        }

        public Builder setLayoutParams(LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * The one-argument setContentView leaves contentParams as it was, null unless set here,
         * which gives the centered default.
         */
        public Builder setContentView(View contentView,
                                      LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        /**
         * Each call makes a new button; reusing a Builder whose content view already has a parent
         * makes addView throw IllegalStateException.
         */
        public SubActionButton build() {
            return new SubActionButton(context, layoutParams, position,
                    background, contentView, contentParams);
        }
    }
}
