package com.bralefen.proom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.widget.FrameLayout;

import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A layer over the gift panel where a used bag item's icon rises from where it was and fades.
 */
public class BackpackAnimLayer extends FrameLayout {
    private static final long DURATION_MS = 600L;

    public BackpackAnimLayer(Context context) {
        super(context);
        setClickable(false);
    }

    /**
     * location is the icon's place in the window, x then y.
     */
    public void clickBackpackItem(String icon, int[] location) {
        int size = DisplayUtils.dpToPx(48);
        int[] own = new int[2];
        getLocationInWindow(own);
        final SimpleDraweeView iconView = new SimpleDraweeView(getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = location[0] - own[0];
        params.topMargin = location[1] - own[1];
        addView(iconView, params);
        FrescoImageLoader.getInstance().loadImage(iconView, icon);
        iconView.animate().translationY(-2 * size).alpha(0f).setDuration(DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(iconView);
                    }
                });
    }
}
