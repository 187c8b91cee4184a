/*
 * Base for a video control overlay that slides in and out through animators supplied by subclasses
 * and hides itself 3 seconds after being shown. The showing and animating flags are shared by
 * show, hide and toggle: while an animation runs, each of these returns without acting, and
 * animating is cleared only in the animator's end callback. A posted hideRunnable drives
 * auto-hide, and the schedule, reset, cancel and start methods add or remove it on the view's
 * message queue.
 */
package com.bralefen.video.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.video.animation.VideoControllerAnimListener;

public abstract class VideoControllBaseView extends VideoPlayBaseView implements View.OnClickListener {
    public static final String TAG = "VideoControllBaseView";
    /**
     * Starts true, so show() does nothing until hide() has run once.
     */
    protected boolean showing = true;
    protected boolean animating = false;
    private ObjectAnimator hideAnimator;

    protected Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    protected VideoPlayController.ShowListener showListener;

    public VideoControllBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    public void show() {
        if (showing || animating) {
            return;
        }
        // Drops any pending auto-hide so it cannot fire during the show animation; a new one is
        // posted from the end callback.
        removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        ObjectAnimator showAnimator = createShowAnimator();
        showAnimator.addListener(new VideoControllerAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                scheduleAutoHide();
            }
        });
        showAnimator.start();
        animating = true;
        showing = true;

        if (showListener != null) {
            showListener.onShow();
        }
    }

    protected abstract ObjectAnimator createShowAnimator();


    public void scheduleAutoHide() {
        removeCallbacks(hideRunnable);
        // 3 * 1000 is 3000 ms; removing first keeps at most one hide pending.
        postDelayed(hideRunnable, 3 * 1000);
    }

    public void hide() {
        if (!showing || animating) {
            return;
        }
        setVisibility(View.VISIBLE);
        hideAnimator = createHideAnimator();
        hideAnimator.addListener(new VideoControllerAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        hideAnimator.start();
        animating = true;
        showing = false;

        if (showListener != null) {
            showListener.onShown();
        }
    }

    protected abstract ObjectAnimator createHideAnimator();

    public boolean isShowing() {
        return showing;
    }

    public void toggle() {
        if (animating) {
            return;
        }
        if (showing)
            hide();
        else
            show();
    }

    /**
     * Snaps to the shown state with no animation. Cancelling a running hide animator also fires
     * its end listener, and the flags are then set so the view counts as shown and idle.
     */
    protected void showImmediately() {
        removeCallbacks(hideRunnable);
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        resetPosition();
        showing = true;
        animating = false;
    }

    private void resetPosition() {
        setVisibility(View.VISIBLE);
        ObjectAnimator yAnimator =
                ObjectAnimator.ofFloat(VideoControllBaseView.this, View.TRANSLATION_Y, 0f, 0f);
        yAnimator.setDuration(0);
        yAnimator.start();
    }

    public void showAndAutoHide() {
        showImmediately();
        postDelayed(hideRunnable, 3 * 1000);
    }

    public void resetAutoHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3 * 1000);
    }

    public void cancelAutoHide() {
        removeCallbacks(hideRunnable);
    }

    /**
     * Posts without removing a pending hide, so two calls queue two hides; resetAutoHide replaces
     * the pending one instead.
     */
    public void startAutoHide() {
        postDelayed(hideRunnable, 3 * 1000);
    }

}
