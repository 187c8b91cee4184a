/*
 * Small popup shown above an anchor view while a bouncing animation runs on its content. show
 * creates the window on first use, centers it over the anchor and starts the bounce. dismiss stops
 * both, and the cancel listener returns the content to rest.
 */
package com.bralefen.profile.me;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

/**
 * 没有作品 popupWindow
 */
public class NoWorkPop {

    public Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private ObjectAnimator animator;

    int popupWidth = DisplayUtils.dip2px(96);

    int popupHeight = DisplayUtils.dip2px(62);

    int bounceDistance = DisplayUtils.dip2px(5);

    int bounceDuration = 300;



    public NoWorkPop(Context context) {
        this.context = context;
    }

    public PopupWindow createPopup() {
        contentView = LayoutInflater.from(context).inflate(R.layout.no_work_pop_view, null);
        // Moves the content down by bounceDistance and back, 300 ms each way, repeating until
        // cancelled.
        animator = ObjectAnimator.ofFloat(contentView, "translationY", 0, bounceDistance);
        animator.setDuration(bounceDuration);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addListener(animatorListener);
        popupWindow = new PopupWindow(contentView,
                popupWidth, popupHeight + bounceDistance, false);
        return popupWindow;
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if(contentView!=null){
                contentView.setTranslationY(0);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void show(View anchor) {
        if (popupWindow == null) {
            popupWindow = createPopup();
        }
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);
        // Centers the popup over the anchor and puts its top 5 dp plus popupHeight above the
        // anchor's top. With density 1 and an anchor at (100, 500) that is 200 wide, x = 100 + 100
        // − 48 = 152 and y = 500 − 5 − 62 = 433, so the 67 px tall window ends at 500.
        int x = locations[0] + anchor.getWidth() / 2 - popupWidth / 2;
        int y = locations[1] - DisplayUtils.dip2px(5) - popupHeight;
        popupWindow.showAtLocation(anchor,
                Gravity.NO_GRAVITY, x, y);
        animator.start();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            animator.cancel();
        }
    }
}
