/*
 * Shows a gender icon with an optional age as a small badge inflated from a layout. setData is the
 * entry point: for "F" or "M" (any case) with an age of 1 or more, it draws a padded pill with the
 * number. With an age below 1 it switches to square mode, which onMeasure turns into a square
 * icon-only badge. Any other gender, including null, hides the whole view. setTextSize only stores
 * a size, which the next setData call with an age applies.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.prinono.zego.uitl.PlayViewUtil;

/**
 * setData sets isSquare, and onMeasure reads it, so it must be set before the layout pass that
 * invalidate() and the padding changes schedule.
 */
public class SexAgeView extends LinearLayout {

    public SexAgeView(Context context) {
        super(context);
        initView(context);
    }

    public SexAgeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SexAgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ku, this);
        sex_age_tv = (TextView) findViewById(R.id.NN);
        sex_age_img = (ImageView) findViewById(R.id.NM);
        // Drawing cache lets callers read this badge as a bitmap.
        setDrawingCacheEnabled(true);
    }

    private ImageView sex_age_img;
    public TextView sex_age_tv;

    private boolean isSquare = false;

    /**
     * Passed to TextView.setTextSize(float), so it is read in scaled pixels (sp).
     */
    private int textSize = 11;
    /**
     * Read once at construction as the pixel value PlayViewUtil.dp2px gives for 2.0; used as
     * vertical icon padding in pill mode and as all-round padding in square mode.
     */
    private int paddingTopAndBottom = PlayViewUtil.dp2px(2.0F);

    public void setData(String gender, int age) {
        // The equalsIgnoreCase calls sit on the literals, so a null gender falls through to the
        // hide branch without a NullPointerException.
        if ("F".equalsIgnoreCase(gender) || "M".equalsIgnoreCase(gender)) {
            setVisibility(View.VISIBLE);
            sex_age_img.setImageResource(getImageBgByGender(gender));
            // Example: ("m", 25) shows the male icon on the pill background with "25". ("F", 0)
            // shows only the female icon in a square. ("X", 30) hides the view.
            if (age >= 1) {
                isSquare = false;
                if ("F".equalsIgnoreCase(gender)) {
                    setBackgroundResource(R.drawable.cy);
                } else {
                    setBackgroundResource(R.drawable.cz);
                }
                setPadding(PlayViewUtil.dp2px(3.0F), 0, PlayViewUtil.dp2px(3.0F), 0);
                sex_age_img.setPadding(0, paddingTopAndBottom, 0, paddingTopAndBottom);
                sex_age_tv.setVisibility(View.VISIBLE);
                sex_age_tv.setText(String.valueOf(age));
                sex_age_tv.setTextSize(textSize);
                invalidate();
            } else {
                setPadding(paddingTopAndBottom, paddingTopAndBottom, paddingTopAndBottom, paddingTopAndBottom);
                sex_age_img.setPadding(0, 0, 0, 0);
                isSquare = true;
                if ("F".equalsIgnoreCase(gender)) {
                    setBackgroundResource(R.drawable.dT);
                } else {
                    setBackgroundResource(R.drawable.dU);
                }
                // The text is cleared as well as hidden, so a badge reused after an earlier age
                // shows no stale number.
                sex_age_tv.setText("");
                sex_age_tv.setVisibility(View.GONE);
                invalidate();
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Anything other than "M" gets the female icon, but setData only calls this with "F" or "M".
     */
    private int getImageBgByGender(String gender) {
        if ("F".equalsIgnoreCase(gender)) {
            return R.drawable.xt;
        } else if ("M".equalsIgnoreCase(gender)) {
            return R.drawable.xu;
        }
        return R.drawable.xt;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the height spec as the width spec measures both sides under the same constraint,
        // so the icon-only badge comes out as wide as it is tall.
        if (isSquare) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Scales the text size by view width over measured text width after each layout, so the string
     * fills the width. Example: a 100px view with text measuring 80px at 20px gets 20 × 100 / 80 =
     * 25px.
     */
    protected void autoMatchFont(final TextView ele) {
        ele.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                float eleWidth = v.getWidth();
                float textWidth = ele.getPaint().measureText(ele.getText().toString());
                float oldTextSize = ele.getTextSize();
                if (textWidth != eleWidth) {
                    float newSize = eleWidth * oldTextSize / textWidth;
                    ele.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                }
            }
        });
    }

    /**
     * Takes effect only on the next setData call with an age of 1 or more; the current text keeps
     * its size.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
