/*
 * Shows a short text bubble in a popup next to a target view, animates it and dismisses it by
 * itself. Every show method checks its input, calls ensureViews to build or reuse the one shared
 * popup and dismiss any tip already up, fills in the text, and measures the bubble to compute a
 * screen position from the target. It then runs startAnimations, which fades the bubble in, bobs
 * it several times and dismisses the popup at the end. Some show methods are skipped while a
 * loading view is visible, and two of them also require that view to have been set.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.view.IndicatorLayout;
import com.bralefen.views.live.LiveLoadingView;

import java.lang.ref.WeakReference;

public class PopupTips {

    private PopupWindow popupWindow = null;
    private IndicatorLayout indicatorLayout = null;
    private TextView textView = null;
    private AlphaAnimation alphaAnimation = null;
    private TranslateAnimation translateAnimation = null;
    /**
     * Held weakly, so a tip object kept after the activity closes does not keep it alive;
     * ensureViews then builds nothing.
     */
    private WeakReference<Activity> activityRef = null;

    public PopupTips(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Inflates the bubble and creates the popup once. If the activity is gone the fields stay
     * null, and the show methods return on their null check. Any tip still showing is detached
     * from its animation callbacks and dismissed, so the next show places it afresh.
     */
    private void ensureViews() {
        if (alphaAnimation != null) {
            alphaAnimation.setAnimationListener(null);
        }
        if (translateAnimation != null) {
            translateAnimation.setAnimationListener(null);
        }
        dismiss();
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // The layout and popup are created once and reused for every later tip, so one instance
        // shows at most one tip at a time.
        if (indicatorLayout == null) {
            indicatorLayout = (IndicatorLayout) activity.getLayoutInflater()
                    .inflate(R.layout.popup_tips, null, false);
        }
        if (popupWindow == null) {
            textView = (TextView) indicatorLayout.findViewById(R.id.textview);
            popupWindow = new PopupWindow(indicatorLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    /**
     * textView is assigned only in ensureViews, so call this after a show method has built the
     * views. The three up-right methods and showCenterWithBackground overwrite the colour, so a
     * colour set here lasts only into showAboveCenter or showBottomCenter.
     */
    public void setTextColor(int col) {
        textView.setTextColor(col);
    }

    /**
     * Does nothing when the popup was never built or is not showing; the end of the bob animation
     * also calls it.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Unlike the other up-right methods, marginRight is used directly as the screen x of the
     * bubble's left edge, not as a distance from the right. The top goes at the bottom of the
     * target: a target at y 200 with height 100 puts the bubble at y 300.
     */
    public void showUpRightWithMargin(View target, String text, int background, int marginRight) {
        if (target == null || TextUtils.isEmpty(text)) {
            return;
        }
        ensureViews();
        if (popupWindow == null || indicatorLayout == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
        textView.setBackgroundResource(background);
        // measure(0, 0) passes UNSPECIFIED specs, so the bubble reports its natural size before it
        // is shown; the position below is computed from that size.
        indicatorLayout.measure(0, 0);
        int[] location = new int[2];
        target.getLocationOnScreen(location);

        LivingLog.e("fzh_hj", "PopupTip showUpRightPop location x:" + location[0] + ", y:" + location[1]);
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop view width:" + target.getWidth() + ", height:" + target.getHeight());
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop popupView width:" + indicatorLayout.getMeasuredWidth() + ", height:" + indicatorLayout.getMeasuredHeight());
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop marginRigth:" + marginRight);

        // With NO_GRAVITY, x and y are offsets from the top-left corner of the window.
        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, marginRight, location[1] + target.getHeight());

        startAnimations();
    }

    /**
     * Puts the bubble's right edge a fixed gap left of the target's width, counted from x 0 rather
     * than from the target's screen x. The gap is dip2px(25) minus 36 px: if dip2px(25) gives 75,
     * the gap is 39, so a 1080-wide target and a 300-wide bubble give x = 1080 - 300 - 39 = 741.
     */
    public void showUpRight(View target, String text, int background) {
        if (target == null || TextUtils.isEmpty(text)) {
            return;
        }
        ensureViews();
        if (popupWindow == null || indicatorLayout == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
        textView.setBackgroundResource(background);
        indicatorLayout.measure(0, 0);
        final int[] location = new int[2];
        target.getLocationOnScreen(location);

        LivingLog.e("fzh_hj", "PopupTip showUpRightPop location x:" + location[0] + ", y:" + location[1]);
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop view width:" + target.getWidth() + ", height:" + target.getHeight());
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop popupView width:" + indicatorLayout.getMeasuredWidth() + ", height:" + indicatorLayout.getMeasuredHeight());
        int marginRigth = DensityUtil.dip2px(25) - 36;
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop marginRigth:" + marginRigth);

        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY,
                target.getWidth() - indicatorLayout.getMeasuredWidth() - marginRigth,
                location[1] + target.getHeight());

        startAnimations();
    }


    /**
     * Same placement as showUpRight, but the caller's offset is the gap, and the bubble is raised
     * 10 px so it overlaps the target's bottom edge by that much.
     */
    public void showUpRightOffset(View target, String text, int background, int rightOffset) {
        if (target == null || TextUtils.isEmpty(text)) {
            return;
        }
        ensureViews();
        if (popupWindow == null || indicatorLayout == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
        textView.setBackgroundResource(background);
        indicatorLayout.measure(0, 0);
        final int[] location = new int[2];
        target.getLocationOnScreen(location);

        LivingLog.e("fzh_hj", "PopupTip showUpRightPop location x:" + location[0] + ", y:" + location[1]);
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop view width:" + target.getWidth() + ", height:" + target.getHeight());
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop popupView width:" + indicatorLayout.getMeasuredWidth() + ", height:" + indicatorLayout.getMeasuredHeight());
        LivingLog.e("fzh_hj", "PopupTip showUpRightPop marginRigth:" + rightOffset);

        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY,
                target.getWidth() - indicatorLayout.getMeasuredWidth() - rightOffset,
                location[1] + target.getHeight() - 10);

        startAnimations();
    }

    /**
     * Returns false without showing when loadingView is unset or visible, or when the views cannot
     * be built. Text colour and background stay as the last show left them. The bubble is centred
     * on the target with its bottom on the target's top: a target at x 100, 200 wide, with a
     * 120-wide bubble gives x = 100 + 100 - 60 = 140.
     */
    public boolean showAboveCenter(View target, String text) {

        if (target == null || TextUtils.isEmpty(text) || loadingView == null || loadingView.isShown()) {
            return false;
        }

        ensureViews();

        if (popupWindow == null || indicatorLayout == null) {
            return false;
        }
        textView.setText(text);
        indicatorLayout.measure(0, 0);
        final int[] location = new int[2];
        target.getLocationOnScreen(location);
        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY,
                location[0] + target.getWidth() / 2 - indicatorLayout.getMeasuredWidth() / 2,
                location[1] - indicatorLayout.getMeasuredHeight());
        startAnimations();
        return true;
    }

    /**
     * Unlike showAboveCenter, an unset loadingView does not block this; only a visible one does.
     * The bubble is placed the same way, with white text on the given background.
     */
    public void showCenterWithBackground(View target, String text, int background) {

        if (target == null || TextUtils.isEmpty(text) || (loadingView != null && loadingView.isShown())) {
            return;
        }
        ensureViews();
        if (popupWindow == null || indicatorLayout == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(background);
        indicatorLayout.measure(0, 0);
        final int[] location = new int[2];
        target.getLocationOnScreen(location);
        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY,
                location[0] + target.getWidth() / 2 - indicatorLayout.getMeasuredWidth() / 2,
                location[1] - indicatorLayout.getMeasuredHeight());
        startAnimations();
    }

    /**
     * Fresh animations are built on each call. ensureViews has already cleared the listeners on
     * the previous pair, so a stale end callback cannot start the old bob or dismiss the new tip.
     * The fade from 0.1 to 0.95 alpha takes 500 ms, and its end starts the bob.
     */
    private void startAnimations() {
        alphaAnimation = new AlphaAnimation(0.1f, 0.95f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                indicatorLayout.clearAnimation();
                indicatorLayout.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });

        // The bob shifts the bubble up by 8% of its own height. With 5 repeats in REVERSE mode it
        // runs 6 passes of 800 ms, up and back three times, and ends where it started. The whole
        // tip lasts 500 + 4800 = 5300 ms before dismiss.
        translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.08f);

        // A factor of 8 keeps each pass slow at first and fast at its end.
        translateAnimation.setInterpolator(new AccelerateInterpolator(8));
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(5);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        indicatorLayout.clearAnimation();
        indicatorLayout.startAnimation(alphaAnimation);
    }

    /**
     * Optional view whose visibility gates showAboveCenter, showCenterWithBackground and
     * showBottomCenter.
     */
    private LiveLoadingView loadingView;

    public void setLoadingView(LiveLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Same placement and return rules as showAboveCenter. It also changes the indicator position
     * and alignment on the shared layout; no other method resets them, so later tips keep these
     * settings.
     */
    public boolean showBottomCenter(View target, String text) {
        if (target == null || TextUtils.isEmpty(text) || loadingView == null || loadingView.isShown()) {
            return false;
        }
        Log.e("jialiwei-hj", "showPopBottomCenter");
        ensureViews();
        if (popupWindow == null || indicatorLayout == null) {
            return false;
        }
        indicatorLayout.setIndicatorPosition(3);
        indicatorLayout.setIndicatorAlignment(4);
        indicatorLayout.refresh();

        textView.setText(text);
        indicatorLayout.measure(0, 0);
        final int[] location = new int[2];
        target.getLocationOnScreen(location);
        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY,
                location[0] + target.getWidth() / 2 - indicatorLayout.getMeasuredWidth() / 2,
                location[1] - indicatorLayout.getMeasuredHeight());
        startAnimations();
        return true;
    }
}
