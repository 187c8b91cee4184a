package com.bralefen.views.gradual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;

/**
 * Bullet comments: each chat text added while enabled and shown crosses the container from right
 * to left on one of a few rows, then is removed.
 */
public class DanmakuManager {

    private static final int ROWS = 4;
    private static final long DURATION = 6000;

    private final ViewGroup container;
    private boolean enabled;
    private boolean shown = true;
    private boolean paused;
    private int nextRow;
    private AuchorBean anchor;

    public DanmakuManager(ViewGroup container) {
        this.container = container;
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    public void enable() {
        enabled = true;
        updateVisibility();
    }

    public void disable() {
        enabled = false;
        clear();
        updateVisibility();
    }

    public void show() {
        shown = true;
        updateVisibility();
    }

    public void hide() {
        shown = false;
        updateVisibility();
    }

    public void resume() {
        paused = false;
    }

    public void addDanmaku(BaseChatText chat) {
        if (!enabled || !shown || paused || container == null || chat == null) {
            return;
        }
        CharSequence text = chat.mChatText != null ? chat.mChatText : chat.text;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final TextView item = new TextView(container.getContext());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setShadowLayer(2, 1, 1, Color.BLACK);
        item.setSingleLine(true);
        int rowHeight = Math.max(container.getHeight() / ROWS, 1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = rowHeight * nextRow;
        nextRow = (nextRow + 1) % ROWS;
        container.addView(item, params);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ObjectAnimator animator = ObjectAnimator.ofFloat(item, "translationX", container.getWidth(), -item.getMeasuredWidth());
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(item);
            }
        });
        animator.start();
    }

    public void clear() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void destroy() {
        paused = true;
        clear();
        anchor = null;
    }

    private void updateVisibility() {
        if (container != null) {
            container.setVisibility(enabled && shown ? View.VISIBLE : View.GONE);
        }
    }
}
