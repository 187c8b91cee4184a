/*
 * Walks the user through four hint groups shown one at a time, moving on whenever the overlay
 * itself is clicked. showGuide first checks a per-user preference flag: if it is set, the view
 * hides and reports that it is finished; otherwise it reports availability and shows the first
 * group from guideQueue. showNextGuide hides the current group, stops its animations, then polls
 * the next group and starts its animations. Once the queue is drained, the next click hides the
 * view, stores the flag and calls onGuideFinished. Group 2 gets a sliding arrow, and group 3 gets
 * a hand and arrow set plus an endless bounce; stopAnimations and onDetachedFromWindow stop these.
 */
package com.bralefen.bar.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.view.IndicatorLayout;

import java.util.LinkedList;

public class BarGuideView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Built once when the class is initialized, so it keeps the user id read at that moment; the
     * methods below build the key through getGuideShowKey instead, which reads the id on every
     * call.
     */
    public static final String BAR_GUIDE_SHOW_KEY = "bar_guide_show_" + UserUtils.getUserId();

    private Group guideGroup1;
    private Group guideGroup2;
    private Group guideGroup3;
    private Group guideGroup4;

    private ImageView guide2Arrow;

    private ImageView guide3UpArrow;
    private ImageView guide3UpHand;
    private IndicatorLayout guide3WineDesc;

    private AnimatorSet animatorSet;

    private ObjectAnimator bounceAnimator;

    private OnBarGuideListener listener;

    /**
     * FIFO of groups still to show, filled in display order by initView and drained by poll in
     * showNextGuide; it is never refilled, so an instance runs the guide only once.
     */
    private LinkedList<Group> guideQueue = new LinkedList<>();

    /**
     * The group now on screen, or null before the first showNextGuide and after the queue runs
     * dry; the animation methods compare it by reference to choose what to start or stop.
     */
    private Group currentGroup;

    public BarGuideView(Context context) {
        this(context, null);
    }

    public BarGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bar_guide_view, this);
        // Any click on the overlay advances the guide.
        setOnClickListener(this);

        guideGroup1 = (Group) findViewById(R.id.bar_guide_group1);
        // setReferencedIds lets one setVisibility on the Group show or hide all listed views
        // together.
        guideGroup1.setReferencedIds(new int[]{R.id.bar_guide1_tv});

        guideGroup2 = (Group) findViewById(R.id.bar_guide_group2);
        guideGroup2.setReferencedIds(new int[]{R.id.bar_guide2_tv, R.id.bar_guide2_right_arrow});
        guide2Arrow = (ImageView) findViewById(R.id.bar_guide2_right_arrow);

        guideGroup3 = (Group) findViewById(R.id.bar_guide_group3);
        // The hand image is not in this group, so its visibility is handled separately by
        // startHandAnimation and stopAnimations.
        guideGroup3.setReferencedIds(new int[]{R.id.bar_guide3_tv, R.id.bar_guide3_up_tv, R.id.bar_guide3_up_arrow, R.id.bar_guide3_wine_desc});
        guide3UpArrow = (ImageView) findViewById(R.id.bar_guide3_up_arrow);
        guide3UpHand = (ImageView) findViewById(R.id.bar_guide3_up_hand);
        guide3WineDesc = (IndicatorLayout) findViewById(R.id.bar_guide3_wine_desc);

        guideGroup4 = (Group) findViewById(R.id.bar_guide_group4);
        guideGroup4.setReferencedIds(new int[]{R.id.bar_guide4_tv});

        // Insertion order here is the order in which the hints appear.
        guideQueue.add(guideGroup1);
        guideQueue.add(guideGroup2);
        guideQueue.add(guideGroup3);
        guideQueue.add(guideGroup4);
    }

    public void setBarGuideListener(OnBarGuideListener listener) {
        this.listener = listener;
    }

    private static String getGuideShowKey() {
        return "bar_guide_show_" + UserUtils.getUserId();
    }

    public void showGuide() {
        // 引导显示过了，隐藏自己，并且执行引导完成的回调
        if (PreferenceManager.getBoolean(getGuideShowKey(), false)) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onGuideFinished();
            }
            return;
        }
        // On the first call the queue is full, so listeners see true.
        if (listener != null) {
            listener.onGuideAvailabilityChanged(!guideQueue.isEmpty());
        }
        if (!guideQueue.isEmpty()) {
            showNextGuide();
        }
    }

    private void showNextGuide() {
        // 无可显示的引导，隐藏自己，并且执行引导完成的回调
        if (guideQueue.isEmpty()) {
            setVisibility(GONE);
            // Storing the flag makes every later showGuide for this key skip straight to
            // onGuideFinished.
            PreferenceManager.setBoolean(getGuideShowKey(), true);
            if (listener != null) {
                listener.onGuideFinished();
            }
        }
        // 隐藏当前引导，并且停止相关动画
        if (currentGroup != null && currentGroup.isShown()) {
            currentGroup.setVisibility(GONE);
            stopAnimations();
        }

        // 顺序展示下一个引导，并且开始相关动画
        currentGroup = guideQueue.poll();
        if (currentGroup != null) {
            currentGroup.setVisibility(VISIBLE);
            startGroupAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        showNextGuide();
    }

    private void startGroupAnimation() {
        if (currentGroup != null) {
            // Groups 1 and 4 have no animation.
            if (currentGroup == guideGroup2) {
                startArrowAnimation();
            } else if (currentGroup == guideGroup3) {
                startHandAnimation();
                startBounceAnimation(guide3WineDesc);
            }
        }
    }

    private void stopAnimations() {
        if (currentGroup != null) {
            if (currentGroup == guideGroup2) {
                guide2Arrow.clearAnimation();
            } else if (currentGroup == guideGroup3) {
                // animatorSet is non-null here because startHandAnimation created it when group 3
                // became current.
                animatorSet.cancel();
                if (bounceAnimator != null) {
                    bounceAnimator.cancel();
                }
                guide3WineDesc.clearAnimation();

                if (guide3UpHand != null) {
                    // The hand sits outside group 3's ids, so hiding the group does not hide it.
                    guide3UpHand.setVisibility(INVISIBLE);
                }
            }
        }
    }

    private void startArrowAnimation() {
        // Slides the arrow 0 to 50 px right in 500 ms; repeat count 1 with RESTART plays it twice,
        // so it stops after about 1 s at translationX 50.
        ObjectAnimator upDnAnim = ObjectAnimator.ofFloat(guide2Arrow, "translationX", 0, 50);
        upDnAnim.setDuration(500);
        upDnAnim.setRepeatMode(ValueAnimator.RESTART);
        upDnAnim.setRepeatCount(1);
        upDnAnim.start();
    }

    private void startHandAnimation() {
        if (guide3UpHand != null) {
            guide3UpHand.setVisibility(VISIBLE);
        }
        // Created once and reused on later calls.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }

        // The arrow rises from 50 px below its rest position back to 0, played once over 500 ms.
        ObjectAnimator arrowUpAnim = ObjectAnimator.ofFloat(guide3UpArrow, "translationY", 50, 0);
        arrowUpAnim.setDuration(500);

        // The hand moves from 50 down to -30 (upward) and plays twice, so it runs about 1 s,
        // longer than the arrow.
        ObjectAnimator handUpAnim = ObjectAnimator.ofFloat(guide3UpHand, "translationY", 50, -30);
        handUpAnim.setDuration(500);
        handUpAnim.setRepeatMode(ValueAnimator.RESTART);
        handUpAnim.setRepeatCount(1);
        handUpAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hides the hand once its motion ends.
                if (guide3UpHand != null) {
                    guide3UpHand.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // with() starts both together, and the set ends when the longer hand animation ends.
        animatorSet.play(arrowUpAnim).with(handUpAnim);
        animatorSet.start();
    }

    /**
     * Moves 0 to 10 px over 300 ms, reversing forever, until stopAnimations cancels it.
     */
    private void startBounceAnimation(View target) {
        ObjectAnimator upDnAnim = ObjectAnimator.ofFloat(target, "translationY", 0, 10);
        upDnAnim.setDuration(300);
        upDnAnim.setInterpolator(new LinearInterpolator());
        upDnAnim.setRepeatMode(ValueAnimator.REVERSE);
        upDnAnim.setRepeatCount(ValueAnimator.INFINITE);

        // Kept so stopAnimations can cancel this animator, which never ends on its own.
        bounceAnimator = upDnAnim;
        upDnAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops whatever the current group started, including the infinite bounce, when the view
        // leaves the window.
        stopAnimations();
    }

    /**
     * onGuideFinished fires when the guide was already seen or after the last group;
     * onGuideAvailabilityChanged fires only from showGuide, before the first group appears.
     */
    public interface OnBarGuideListener {
        void onGuideFinished();

        void onGuideAvailabilityChanged(boolean available);
    }

}
