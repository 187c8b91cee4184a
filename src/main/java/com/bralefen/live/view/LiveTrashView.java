/*
 * Bottom-docked drop zone whose size follows the screen width and orientation, and which reacts to
 * a highlight flag. updateSize must run first. It sets this view's height from a fixed ratio of
 * the usable width, sizes the inner container to that width and height divided by 1.3, picks the
 * background for the orientation and marks the size ready. setHighlighted fades the background and
 * plays the in or out animation.
 */
package com.bralefen.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DisplayUtils;

public class LiveTrashView extends RelativeLayout {

    private View container;
    private View trashText;
    private Animation animOut;
    private Animation animIn;
    private int containerHeight;
    /**
     * Becomes true after the first updateSize and is never reset.
     */
    private boolean sizeApplied = false;

    public LiveTrashView(Context context) {
        super(context);
        initView(context);
    }

    public LiveTrashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = View.inflate(context, R.layout.live_trash_view, this);
        container = rootView.findViewById(R.id.live_trash_container);
        trashText = rootView.findViewById(R.id.live_trash_tv);
        animIn = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.trash_anim_in);
        animOut = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.trash_anim_out);
    }

    public void updateSize(boolean isLandscape) {
        // Uses the application's display metrics, so the width is the full screen width in pixels.
        DisplayMetrics displayMetrics = BaseApplication.getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int height;
        if(isLandscape) {
            float availableWidth = screenWidth - DisplayUtils.dpToPx(98.0F);
            // Landscape keeps a 255:1278 ratio to the width left after 98 dp; 2000 usable pixels
            // give a height of 399 and a 1538 x 306 container.
            height = (int) (255.0F * availableWidth / 1278.0F);
            int width = (int) (availableWidth / 1.3f);
            int innerHeight = (int) (height / 1.3f);
            // The cast assumes RelativeLayout.LayoutParams. New params dock the container at the
            // bottom centre, while existing params keep their rules and only get new sizes.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            if(params == null) {
                params = new RelativeLayout.LayoutParams(width, innerHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                params.width = width;
                params.height = innerHeight;
            }
            container.setLayoutParams(params);
            container.setBackgroundResource(R.drawable.live_button_yuan_heng);
        } else {
            float availableWidth = screenWidth - DisplayUtils.dpToPx(12.0F);
            // Portrait keeps 252:834 after 12 dp; a 1080-pixel screen where 12 dp is 36 pixels
            // leaves 1044, giving a height of 315 and an 803 x 242 container.
            height = (int) (252.0F * availableWidth / 834.0F);
            int width = (int) (availableWidth / 1.3f);
            int innerHeight = (int) (height / 1.3f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            if(params == null) {
                params = new RelativeLayout.LayoutParams(width, innerHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                params.width = width;
                params.height = innerHeight;
            }
            container.setLayoutParams(params);
            container.setBackgroundResource(R.drawable.live_button_yuan);
        }
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        if(params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
        // Stores the outer height, not the container's smaller height.
        containerHeight = height;
        sizeApplied = true;
    }

    public boolean isSizeReady() {
        return sizeApplied;
    }

    public void setHighlighted(boolean isWhite) {
        if(isWhite) {
            if(container.getBackground() != null) {
                // 255 * 0.8 gives alpha 204; without a background only the animation runs.
                container.getBackground().setAlpha((int) (255 * 0.8f));
            }
            container.startAnimation(animIn);
        } else {
            if(container.getBackground() != null) {
                container.getBackground().setAlpha(255);
            }
            container.startAnimation(animOut);
        }
    }

    public void setTrashVisible(boolean isVisible) {
        if(isVisible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            // Clearing stops an in or out animation from continuing on the hidden container.
            container.clearAnimation();
        }
    }

    public int getContainerHeight() {
        return containerHeight;
    }
}
