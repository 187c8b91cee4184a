/*
 * Plays a user-join banner: it slides in from the right with a bounce, waits, then rises and fades
 * out. Each join is wrapped in a UserJoinTask and handed to UserJoinTaskManager. The task binds
 * the data, places an optional level badge and starts the enter animation. The end of the enter
 * animation schedules the exit after a delay. When the fade finishes, the position is reset and
 * the manager is told the task is finished; a cancelled fade reports a cancel instead.
 */
package com.bralefen.gift.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alipay.face.camera.utils.DisplayUtil;
import com.bralefen.R;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.Task.UserJoinTask;
import com.bralefen.gift.Task.UserJoinTaskManager;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.level.AppResLocalMgr;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 用户进场动画
 */
public class UserEnterAnimView extends RelativeLayout {
    private static final String TAG = "UserEnterAnimView";
    /**
     * Delay in ms between the end of the slide-in and the start of the exit. Both animations last
     * 500 ms.
     */
    private static final Long EXIT_DELAY = 3000L;
    private static final Long ANIM_DURATION = 500L;
    private ValueAnimator enterAnimator;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator moveUpAnimator;
    private AnimatorSet exitAnimSet;
    private UserNormalEnterView normalEnterView;
    private ImageView badgeView;
    private Disposable exitDisposable;

    public UserEnterAnimView(Context context) {
        this(context, null);
    }

    public UserEnterAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserEnterAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.kW, this);
        normalEnterView = view.findViewById(R.id.Bb);
        badgeView = view.findViewById(R.id.jG);
        initAnimators();
    }

    private void initAnimators() {
        // Keyframes 1000, -100, 40, 20, 0 make the banner overshoot left past its resting place
        // and bounce back within 500 ms.
        enterAnimator = ObjectAnimator.ofFloat(this, "translationX", 1000f, -100f, 40f, 20f, 0f);
        enterAnimator.setDuration(ANIM_DURATION);
        enterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The exit is timed from the end of the slide-in, not from when the task started.
                scheduleExit();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeOutAnimator.setDuration(ANIM_DURATION);
        // Rises 24 dp while fading. Both play together in exitAnimSet.
        moveUpAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, -DensityUtil.dp2px(24.0f));
        moveUpAnimator.setDuration(ANIM_DURATION);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                UserJoinTaskManager.getInstance().cancelTask();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetPosition();
                // Tells the manager the banner is done, after moving the view back to y = 12 dp
                // for the next join.
                UserJoinTaskManager.getInstance().finishTask();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        exitAnimSet = new AnimatorSet();
        exitAnimSet.playTogether(moveUpAnimator, fadeOutAnimator);
    }

    /**
     * The task captures the join data. Binding and animation happen only when the manager runs
     * execute.
     */
    public void enqueueJoin(final ChatJoinQuit userEnterData) {
        UserJoinTask task = new UserJoinTask() {
            @Override
            public void execute() {
                normalEnterView.bind(userEnterData);
                updateBadge(userEnterData);
                startEnterAnim();
            }
        };
        UserJoinTaskManager.getInstance().addTask(task);
    }

    /**
     * New WRAP_CONTENT params are made on each call, so margins from the previous user do not
     * carry over.
     */
    private void updateBadge(ChatJoinQuit userEnterData) {
        if (userEnterData == null) {
            return;
        }
        // badgeX comes from DisplayUtil.a, badgeY from dip2px. Their signs decide which view is
        // offset.
        int badgeX = DisplayUtil.a(getContext(), userEnterData.mView_url_x);
        int badgeY = DisplayUtils.dip2px(getContext(), userEnterData.mView_url_y);
        // 设置徽章
        String url = AppResLocalMgr.getInstance().getUserLevelBg(userEnterData.mView_url);
        if (!TextUtils.isEmpty(url)) {
            RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams badgeLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            normalEnterView.setLayoutParams(textLP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding treats the file as 320 dpi and scales it to the device density. For
            // example, on a 480 dpi screen a 100 px wide file becomes 150 px, and the badge params
            // take that size.
            options.inDensity = 320;
            options.inTargetDensity = AppEnvLite.getAppContext().getResources().getDisplayMetrics().densityDpi;
            Bitmap background = BitmapFactory.decodeFile(url, options);
            if (background != null) {
                BitmapDrawable bd = new BitmapDrawable(this.getResources(), background);
                badgeLP.width = background.getWidth();
                badgeLP.height = background.getHeight();
                badgeView.setLayoutParams(badgeLP);
                badgeView.setScaleType(ImageView.ScaleType.CENTER);
                badgeView.setImageDrawable(bd);
            } else {
                // If decoding fails, the badge is hidden. The text has already received fresh
                // params with zero margins.
                badgeView.setImageDrawable(null);
                badgeView.setVisibility(GONE);
                return;
            }
            badgeView.setVisibility(VISIBLE);
            // A negative offset pushes the text right by its size and leaves the badge at 0. A
            // positive offset pushes the badge instead. For example, -8 gives the text an 8 px
            // left margin.
            if (badgeX < 0) {
                textLP.leftMargin = Math.abs(badgeX);
                normalEnterView.setLayoutParams(textLP);
            } else {
                badgeLP.leftMargin = Math.abs(badgeX);
                badgeView.setLayoutParams(badgeLP);
            }
            // Same rule vertically: a negative y offset moves the text down, and a positive one
            // moves the badge down.
            if (badgeY < 0) {
                textLP.topMargin = Math.abs(badgeY);
                normalEnterView.setLayoutParams(textLP);
            } else {
                badgeLP.topMargin = Math.abs(badgeY);
                badgeView.setLayoutParams(badgeLP);
            }
        } else {
            badgeView.setImageDrawable(null);
            badgeView.setVisibility(GONE);
        }
    }

    private void startEnterAnim() {
        // Cancels any exit still waiting from an earlier banner, so it cannot fade this one
        // mid-entry.
        disposeQuietly(exitDisposable);
        setVisibility(View.VISIBLE);
        // The previous fade left alpha at 0, so it must be restored before sliding in.
        setAlpha(1f);
        enterAnimator.start();
    }

    private void disposeQuietly(@Nullable Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void scheduleExit() {
        disposeQuietly(exitDisposable);
        // Keeps the Disposable so a new entry can cancel this delayed exit before it runs.
        exitDisposable = RxUtils.delay(new Runnable() {
            @Override
            public void run() {
                exitAnimSet.start();
            }
        }, EXIT_DELAY, TimeUnit.MILLISECONDS);
    }

    private void resetPosition() {
        setY(DensityUtil.dp2px(12.0f));
    }
}
