// Stand-in for the willy SimpleRatingBar library (not served by any registry here): rating bar view.
package com.willy.ratingbar;

import android.content.Context;

public class BaseRatingBar extends android.widget.LinearLayout {
    public BaseRatingBar(Context context) {
        super(context);
    }

    public BaseRatingBar(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(float a0) {}
    public void c() {}
    public void setRating(float a0) {}

    public interface OnRatingChangeListener {
        void onRatingChange(com.willy.ratingbar.BaseRatingBar a0, float a1, boolean a2);
    }
}
