/*
 * Draws the gift panel's exp bar. expBar's width shows progress through the current level, and
 * fillBar, anchored at expBar's right end, previews the exp a gift would add. Progress comes from
 * ExpFacade thresholds and the exp and level in UserUtils. showGiftExp adds a sent gift's exp to
 * UserUtils, then either regrows the bar or, on a level change, fills it to full and regrows it
 * from zero. Three animators can run (barAnimator, fillAnimator, animatorSet); a bar update
 * arriving while animatorSet runs is deferred through a handler message and replayed by
 * handleMessage, and completions go to the ExpListener.
 */
package com.bralefen.detail.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpIndicator extends FrameLayout implements WeakHandler.IHandler {
    private ImageView expBar;
    private ImageView fillBar;
    public static String TAG = "ExpIndicator";
    private AnimatorSet animatorSet;
    /**
     * Set by the container; it receives onLevelUp before the level-up animation and onComplete
     * when a bar animation ends.
     */
    private ExpListener listener;

    public ExpIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.gg, this);
        expBar = findViewById(R.id.Bs);
        fillBar = findViewById(R.id.bm);
    }

    public ExpIndicator(@NonNull Context context) {
        this(context, null);
    }

    public ExpIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void setListener(ExpListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the preview because the base bar is about to move. Any lookup error leaves progress at
     * 0, which animates the bar to zero width.
     */
    public void updateProgress() {
        float bar = 0;
        try {
            bar = calculateProgress();
        } catch (Exception e) {
            HLog.log(TAG, e.getMessage());
        }
        fillBar.setVisibility(View.INVISIBLE);
        scheduleBarAnimation(bar, expBar);
    }

    /**
     * Fraction of the current level done: thresholds 200 and 500 with exp 350 give 150/300 = 0.5.
     * At max level it is full.
     */
    private float calculateProgress() throws JSONException {
        if (ExpFacade.getInstance().isMaxLevel()) return 1f;
        long currentLevelExp = ExpFacade.getInstance().getCurrentLevelExp();
        long nextLevelExp = ExpFacade.getInstance().getNextLevelExp();
        return (UserUtils.getExp() - currentLevelExp) * 1f / (nextLevelExp - currentLevelExp);
    }

    /**
     * Plays two steps in sequence: expBar grows to this view's full width, then rises from 0 to
     * the new level's fraction. A running level-up set is cancelled first.
     */
    private void animateLevelUp() {
        fillBar.setVisibility(View.INVISIBLE);
        float bar;
        try {
            bar = calculateProgress();
        } catch (JSONException e) {
            bar = 0;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ValueAnimator expBarAnimator = ValueAnimator.ofInt(expBar.getMeasuredWidth(), getMeasuredWidth());
        expBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = expBar.getLayoutParams();
                if (layoutParams == null) return;
                fillBar.setVisibility(View.INVISIBLE);
                layoutParams.width = (int) animation.getAnimatedValue();
                expBar.setLayoutParams(layoutParams);
            }
        });
        // Target width for the new level, capped at the full width; 0.25 of 400 px gives 100.
        int left;
        if (bar >= 1) {
            left = getMeasuredWidth();
        } else {
            left = (int) (bar * getMeasuredWidth());
        }
        int finalLeft = left;
        final ValueAnimator dumpAnimator = ValueAnimator.ofInt(0, left);
        dumpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = expBar.getLayoutParams();
                if (layoutParams == null) return;
                fillBar.setVisibility(View.INVISIBLE);
                layoutParams.width = (int) animation.getAnimatedValue();
                expBar.setLayoutParams(layoutParams);
            }
        });

        animatorSet.setTarget(expBar);
        // Set on the AnimatorSet, this gives each child 500 ms, so the whole level-up takes a
        // second.
        animatorSet.setDuration(500);
        animatorSet.playSequentially(expBarAnimator, dumpAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup.LayoutParams layoutParams = expBar.getLayoutParams();
                if (layoutParams == null) {
                    return;
                }
                // onAnimationEnd also runs after a cancel, so the target width is applied and the
                // listener notified either way.
                layoutParams.width = finalLeft;
                expBar.setLayoutParams(layoutParams);
                expBar.clearAnimation();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animatorSet.start();
    }

    private ValueAnimator barAnimator;
    private ValueAnimator fillAnimator;
    /**
     * True from start to end of barAnimator; showProgress checks it to skip previews while the bar
     * moves.
     */
    private boolean animating = false;

    /**
     * 显示动态增加的进度
     */
    public void showProgress(long exp) {
        // No preview while the base bar animates, since its right edge, where fillBar is anchored,
        // is still moving.
        if (barAnimator != null && barAnimator.isRunning() && animating) {
            fillBar.setVisibility(INVISIBLE);
            return;
        } else {
            fillBar.setVisibility(View.VISIBLE);
        }
        // Widths come from the parent, so the indicator must be attached and measured.
        int parentWidth = ((View) getParent()).getMeasuredWidth();
        long currentLevelExp;
        try {
            currentLevelExp = ExpFacade.getInstance().getCurrentLevelExp();
            long currentExp = UserUtils.getExp();
            long nextLevelExp = ExpFacade.getInstance().getNextLevelExp();
            // Exp beyond the next threshold is capped at the remaining gap. With thresholds 200
            // and 500, exp 450 and a gift of 100, the preview is 50/300 of the width, not 100/300.
            if (currentExp + exp > ExpFacade.getInstance().getNextLevelExp()) {
                animateFill(parentWidth, (nextLevelExp - currentExp) * 1f / (nextLevelExp - currentLevelExp));
            } else {
                animateFill(parentWidth, exp * 1f / (nextLevelExp - currentLevelExp));
            }
        } catch (JSONException e) {
            fillBar.setVisibility(View.INVISIBLE);
            HLog.log(TAG, e.getMessage());
        }
    }

    /**
     * Grows fillBar from 0 to percentage × parentWidth plus 10 dp, and places it 10 dp inside
     * expBar's right end, so the part past expBar matches the fraction. For 0.2 of 400 px at 30 px
     * per 10 dp, the width is 110 and the left edge sits 30 px before expBar ends.
     */
    private void animateFill(final int parentWidth, float percentage) {
        final int offset = DisplayUtils.dip2px(10);
        if (fillAnimator != null && fillAnimator.isRunning()) {
            fillAnimator.cancel();
        }
        fillBar.clearAnimation();
        int finalWidth;
        if (percentage >= 1) {
            finalWidth = parentWidth;
        } else {
            finalWidth = (int) (percentage * parentWidth);
        }
        finalWidth += offset;
        final int finalWidthFinal = finalWidth;
        fillAnimator = ValueAnimator.ofInt(0, finalWidth);
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = getLayoutParamsOrNull(fillBar);
                if (layoutParams == null) return;
                layoutParams.width = (int) animation.getAnimatedValue();
                fillBar.setX(expBar.getX() + expBar.getMeasuredWidth() - offset);
                fillBar.setLayoutParams(layoutParams);
            }
        });
        fillAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup.LayoutParams layoutParams = getLayoutParamsOrNull(fillBar);
                if (layoutParams == null) return;
                layoutParams.width = finalWidthFinal;
                fillBar.setX(expBar.getX() + expBar.getMeasuredWidth() - offset);
                fillBar.setLayoutParams(layoutParams);
            }
        });
        fillAnimator.setDuration(500);
        fillAnimator.start();
    }

    /**
     * 显示静态的进度
     */
    private void scheduleBarAnimation(float bar, View view) {
        int parentWidth = ((View) getParent()).getMeasuredWidth();
        float width;
        if (bar >= 1) {
            width = parentWidth;
        } else {
            width = bar * parentWidth;
        }
        // While the level-up set plays, the update is delayed 250 ms, replacing any earlier
        // pending one. handleMessage then recomputes progress from scratch and defers again if the
        // set is still running.
        if (animatorSet != null && animatorSet.isRunning()) {//撞车处理
            handler.removeMessages(WHAT_ANIMATE);
            PendingAnimateEntry entry = this.new PendingAnimateEntry();
            entry.width = width;
            Message message = Message.obtain();
            message.what = WHAT_ANIMATE;
            message.obj = entry;
            handler.sendMessageDelayed(message, 250);
        } else {
            animateBarWidth(view, (int) width);
        }
    }

    /**
     * Animates from expBar's measured width to the target. Cancelling a running one first fires
     * its end callback, which snaps to its own target and calls onComplete.
     */
    private void animateBarWidth(final View view, final int width) {
        if (barAnimator != null && barAnimator.isRunning()) {
            barAnimator.cancel();
        }
        expBar.clearAnimation();
        barAnimator = ValueAnimator.ofInt(expBar.getMeasuredWidth(), width);
        barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = getLayoutParamsOrNull(view);
                if (layoutParams == null) return;
                layoutParams.width = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        barAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                ViewGroup.LayoutParams layoutParams = getLayoutParamsOrNull(view);
                if (layoutParams == null) return;
                layoutParams.width = width;
                view.setLayoutParams(layoutParams);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        barAnimator.setDuration(500);
        barAnimator.start();
    }

    @Nullable
    private ViewGroup.LayoutParams getLayoutParamsOrNull(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return null;
        }
        return layoutParams;
    }

    public void showGiftExp(GiftModel model, JSONObject object) {
        fillBar.setVisibility(View.INVISIBLE);
        // A non-zero customRepeat.number multiplies the gift's exp. An empty descexp does nothing,
        // and parse or lookup failures are only logged.
        JSONObject custom = object.optJSONObject("customRepeat");
        String descexp = model.property.descexp;
        if (TextUtils.isEmpty(descexp)) {
            return;
        }
        try {
            int expAdd = Integer.parseInt(descexp);
            if (custom != null) {
                long number = custom.optLong("number");
                if (number != 0) {
                    expAdd *= number;
                }
            }
            addExp(expAdd);
        } catch (Exception e) {
            HLog.log(TAG, e.getMessage());
        }
    }

    /**
     * Stores the new exp before comparing levels. A changed level is stored and reported before
     * the level-up animation, so the label updates first.
     */
    private void addExp(int expAdd) throws JSONException {
        long exp = UserUtils.getExp() + expAdd;
        int level = ExpFacade.getInstance().getLevelForExp(exp);
        UserUtils.setExp(exp);
        if (level != UserUtils.getLevel()) {
            HLog.log(TAG, " perform success animate: " + " local user level: " + UserUtils.getLevel() + " local user exp: " + UserUtils.getExp() + " added user exp: " + expAdd + " up to level: " + level + " obtained exp: " + exp);
            UserUtils.setLevel(level);
            if (listener != null) {
                listener.onLevelUp(level);
            }
            animateLevelUp();
        } else {
            updateProgress();
        }
    }

    interface ExpListener {

        void onStart();

        void onLevelUp(int level);

        void onComplete();
    }

    void hideFillBar() {
        if (fillBar == null) return;
        fillBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels every animation, which also fires their end callbacks, then resets expBar's top
     * padding and drops any deferred update.
     */
    public void reset() {
        if (fillAnimator != null) {
            fillAnimator.cancel();
        }
        if (barAnimator != null) {
            barAnimator.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        ViewUtils.setPaddingSafe(expBar, 0, DisplayUtils.dip2px(4), 0, 0);
        handler.removeMessages(WHAT_ANIMATE);
    }

    private class PendingAnimateEntry {
        float width;
    }

    private static final int WHAT_ANIMATE = 0xA6;
    /**
     * Main-looper handler that delivers deferred updates back to handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());


    /**
     * Every message reruns updateProgress; WHAT_ANIMATE is the only one sent here.
     */
    @Override
    public void handleMessage(Message msg) {
        updateProgress();
    }
}
