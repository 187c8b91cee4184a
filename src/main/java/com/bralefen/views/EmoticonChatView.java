/*
 * A RelativeLayout that shows or hides an icon and a line beside it with a 300 ms grow or shrink
 * animation, and passes icon taps to a listener. One ValueAnimator runs from 0 to 1 and another
 * from 1 to 0, and both feed initViewByAnimator. That method sizes the icon, line and spacer from
 * the current progress and switches their visibility. showEmoticon and hideEmoticon cancel the
 * other animator before starting their own, so only one resizes the views at a time, and both are
 * cancelled on detach.
 */
package com.bralefen.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class EmoticonChatView extends RelativeLayout implements View.OnClickListener {

    private ImageView imageIcon;
    private View lineView;
    private View viewSpace;
    private TextView textView;


    private ValueAnimator mShowValueAnimator = ValueAnimator.ofFloat(0, 1);
    private ValueAnimator mHideValueAnimator = ValueAnimator.ofFloat(1, 0);

    /**
     * While null, icon taps are ignored.
     */
    private OnEmoticonClickListener mOnEmoticonClickListener = null;

    public EmoticonChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public EmoticonChatView(Context context) {
        this(context, null);
    }

    public EmoticonChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        // The layout is inflated into this view itself; the four children are then looked up in it
        // by id.
        inflate(context, R.layout.lk, this);
        imageIcon = findViewById(R.id.rW);
        lineView = findViewById(R.id.vB);
        viewSpace = findViewById(R.id.XF);
        textView = findViewById(R.id.RB);

        imageIcon.setOnClickListener(this);

        mShowValueAnimator.setDuration(300);
        // Both animators pass their value to the same method, so a given progress produces the
        // same layout in either direction.
        mShowValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();

                initViewByAnimator(progress);
            }
        });

        mHideValueAnimator.setDuration(300);
        mHideValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();

                initViewByAnimator(progress);
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops later frames from writing layout params to views that are no
        // longer attached.
        if (mShowValueAnimator != null) {
            mShowValueAnimator.cancel();
        }
        if (mHideValueAnimator != null) {
            mHideValueAnimator.cancel();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Only the icon registers this listener; the id check keeps clicks from any other view
        // out.
        if (v.getId() == R.id.rW) {
            if (mOnEmoticonClickListener != null) {
                mOnEmoticonClickListener.onEmoticonClick();
            }
        }
    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener l) {
        mOnEmoticonClickListener = l;
    }

    public interface OnEmoticonClickListener {
        void onEmoticonClick();
    }

    public void showEmoticon() {
        if (imageIcon == null) {
            return;
        }
        // A visible icon with no hide running means it is shown already, so the show animation is not restarted.
        if (mHideValueAnimator.isRunning()) {
            // A cancelled animator leaves the views at its last frame, and the show animator then
            // restarts from 0; hiding stopped at 0.4 jumps back to hidden before growing again.
            mHideValueAnimator.cancel();
        } else if (imageIcon.getVisibility() == VISIBLE) {
            return;
        }

        mShowValueAnimator.start();
    }

    public void hideEmoticon() {
        if (imageIcon == null) {
            return;
        }
        // Hide runs only while the icon is visible or still being shown.
        if (mShowValueAnimator.isRunning()) {
            mShowValueAnimator.cancel();
        } else if (imageIcon.getVisibility() != VISIBLE) {
            return;
        }

        mHideValueAnimator.start();
    }

    /**
     * setLayoutParams requests a new layout, so every animation frame lays out the children again.
     */
    private void initViewByAnimator(float progress) {
        // 如果小于这个值，就强制隐藏
        if (progress < 0.01f) {
            if (imageIcon != null) {
                imageIcon.setVisibility(GONE);
                imageIcon.setPivotY(0.5f);
                imageIcon.setPivotX(0.0f);
            }
            if (lineView != null) {
                lineView.setVisibility(GONE);
                lineView.setPivotY(0.5f);
                lineView.setPivotX(0.0f);
            }
        } else {
            if (imageIcon != null) {
                // The visibility check stops setVisibility from being called again on every frame.
                if (imageIcon.getVisibility() != VISIBLE) {
                    imageIcon.setVisibility(VISIBLE);
                }

                LayoutParams layoutParams = (LayoutParams) imageIcon.getLayoutParams();
                // Icon scales up to 32 dp: progress 0.5 gives 16 dp.
                float size = 32.0f * progress;
                layoutParams.width = DisplayUtils.dip2px(size);
                layoutParams.height = DisplayUtils.dip2px(size);

                imageIcon.setLayoutParams(layoutParams);
            }

            if (lineView != null) {
                if (lineView.getVisibility() != VISIBLE) {
                    lineView.setVisibility(VISIBLE);
                }
                LayoutParams layoutParams = (LayoutParams) lineView.getLayoutParams();
                // The line grows to 18 dp: progress 0.5 gives 9 dp.
                layoutParams.height = DisplayUtils.dip2px(18.0f * progress);
                lineView.setLayoutParams(layoutParams);
            }

            if (viewSpace != null) {
                LayoutParams layoutParams = (LayoutParams) viewSpace.getLayoutParams();
                // Spacer moves opposite to the icon: 5.5 dp when hidden, 0 when fully shown, 2.75
                // dp at progress 0.5.
                float size = (1.0f - progress) * 5.5f;
                layoutParams.width = DisplayUtils.dip2px(size);
                layoutParams.height = DisplayUtils.dip2px(size);
                viewSpace.setLayoutParams(layoutParams);
            }

        }
    }

    public void setTextEmotion(String text) {
        // The text is set as given, with no emoticon conversion.
        textView.setText(text);
    }
}
