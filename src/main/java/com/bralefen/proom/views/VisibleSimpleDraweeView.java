package com.bralefen.proom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView that tells its ViewVisibleListener each time it comes on screen or leaves it.
 */
public class VisibleSimpleDraweeView extends SimpleDraweeView {
    private ViewVisibleListener visibleListener;
    private boolean visible;

    public VisibleSimpleDraweeView(Context context) {
        super(context);
    }

    public VisibleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibleListener(ViewVisibleListener listener) {
        visibleListener = listener;
        visible = isShown() && getWindowVisibility() == View.VISIBLE;
    }

    private void updateVisible() {
        boolean shown = isShown() && getWindowVisibility() == View.VISIBLE;
        if (shown != visible) {
            visible = shown;
            if (visibleListener != null) {
                visibleListener.onVisibleChanged(shown);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateVisible();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateVisible();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateVisible();
    }
}
