/*
 * Renders gift combo counts such as "x12" with a smaller "x" in the gift typeface, and reports the
 * start and end of its own view animation to a HitAnimEndListener; GiftFlyAnimView uses the end
 * callback to step through its hits.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.bralefen.GlobalFunctions;
import com.bralefen.views.MagicTextView;

public class GiftMultiplyView extends MagicTextView {

    private HitAnimEndListener listener;
    /**
     * A single span instance is reused on every call and scales the first character to 76% size.
     */
    private RelativeSizeSpan countSizeSpan = new RelativeSizeSpan(0.76f);

    public GiftMultiplyView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        //应用礼物字体
        Typeface t = GlobalFunctions.getDinBlackItalicTypeface();
        // The typeface is applied only when it is available; otherwise the default from the super
        // constructor stays.
        if (t != null) {
            setTypeface(t);
        }
    }

    /**
     * 连击动画开始和结束时通知外界
     */
    public interface HitAnimEndListener {
        void onHitAnimStart(); // 开始

        void onHitAnimEnd();   // 结束
    }

    public void setHitAnimEndListener(HitAnimEndListener listener) {
        this.listener = listener;
    }

    public void showMultiplier(int hits) {
        showMultiplierText(hits, 2);
    }

    /**
     * Numbers of 1 or less clear the text, so a first hit of 1 shows nothing; 12 becomes "x12",
     * with only the "x" at index 0 shrunk.
     */
    public void showMultiplierText(int number, int type) {
        if (number <= 1) {
            setText("");
        } else {
            SpannableStringBuilder broadContent = new SpannableStringBuilder();
            String first ="x"+ number;
            broadContent.append(first);
            broadContent.setSpan(countSizeSpan, 0, 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(broadContent);
        }
    }

    /**
     * 单独显示数字，小于1时显示空
     */
    public void showNumber(int number) {
        // No span is used, and 1 shows as "1", whereas showMultiplierText would show nothing for
        // 1.
        if (number < 1) {
            setText("");
        } else {
            SpannableStringBuilder broadContent = new SpannableStringBuilder();
            broadContent.append(String.valueOf(number));
            setText(broadContent);
        }
    }

    /**
     * View calls this hook when this view's own animation finishes, so each
     * startAnimation(multiplyAnim) in GiftFlyAnimView leads to onHitAnimEnd.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (listener != null) {
            listener.onHitAnimEnd();
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        if (listener != null) {
            listener.onHitAnimStart();
        }
    }
}
