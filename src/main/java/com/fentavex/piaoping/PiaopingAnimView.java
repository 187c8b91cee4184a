/*
 * Shows floating chat banners one at a time through a first-in, first-out task queue, where
 * showPiaoping only enqueues and the banner's data is bound when its task runs. Each task goes
 * through bindData, which fills the views and measures how far the text overflows, then startShow,
 * which slides the banner in. When the slide ends, playScrollOut either scrolls long text left or
 * waits 500 ms, and scheduleStart then starts the fade-out set. When the fade ends, the view
 * resets and onTaskFinished pulls the next task. currentTask is the shared busy marker that keeps
 * banners from overlapping.
 */
package com.fentavex.piaoping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.chat.ChatPiaopingBean;
import com.bralefen.gift.Task.SyncTask;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.rx.RxUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

public class PiaopingAnimView extends RelativeLayout {

    private static final String TAG = "PiaopingAnimView";
    /**
     * Banners waiting their turn; runNextTask takes them from the head in arrival order.
     */
    private ArrayDeque<SyncTask> pendingTasks ;
    /**
     * Non-null while a banner is running; enqueueTask only starts work itself when this is null,
     * and onTaskFinished clears it once the fade-out ends.
     */
    private SyncTask currentTask;
    private static final Long SHOW_DURATION_MS = 3000L;
    private static final Long SCROLL_DURATION_MS = 7000L;

    /**
     * Bound to the looper of the thread that builds the view; only used for the 500 ms pause in
     * playScrollOut.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private LinearLayout contentLayout;
    private TextView contentView;
    private TextView nicknameView;
    public SimpleDraweeView avatarView;
    private ImageView iconView;
    private RelativeLayout backgroundLayout;
    private ValueAnimator translateAnimator;
    private ValueAnimator alphaAnimator;
    private ValueAnimator translateYAnimator;
    private AnimatorSet animatorSet;
    private Disposable scheduledDisposable;
    /**
     * Set by bindData for the banner being shown and left in place after it hides.
     */
    public ChatPiaopingBean piaopingBean;
    /**
     * Pixels by which the measured text is wider than DisplayUtils.dpToPx(225); only a positive
     * value makes playScrollOut scroll the text.
     */
    int overflowWidth;
    public String userId;

    public PiaopingAnimView(Context context) {
        this(context, null);
    }

    public PiaopingAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PiaopingAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pendingTasks = new ArrayDeque<>();
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout straight into this view, so the returned
        // view is this layout.
        View view = inflate(context, R.layout.view_piaoping_anim,this);
        contentLayout = view.findViewById(R.id.content_layout);
        contentView = view.findViewById(R.id.content_text);
        nicknameView = view.findViewById(R.id.nickname_text);
        avatarView = view.findViewById(R.id.avatar_view);
        iconView = view.findViewById(R.id.icon_view);
        backgroundLayout = view.findViewById(R.id.background_layout);
        // It waits for its first task as resetView leaves it, so the empty banner takes no taps.
        setVisibility(INVISIBLE);

        initAnimators();
    }

    /**
     * The animators are built once and reused for every banner, so their listeners are attached
     * only once.
     */
    private void initAnimators() {
        // The five values are spread evenly over 7000 ms, so the slide from 1000 to 0 takes the
        // first 1750 ms and the banner then holds still for 5250 ms.
        translateAnimator = ObjectAnimator.ofFloat(this, "translationX",
                1000, 0F, 0F, 0F, 0F);
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.setDuration(SCROLL_DURATION_MS);
        translateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                clearAnimation();
                // Slide-in and hold are done, so the text scroll (or short pause) comes next.
                playScrollOut();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });

        // Fades the banner out over 500 ms; it is played together with translateYAnimator through
        // animatorSet.
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0F, 0.0F);
        alphaAnimator.setDuration(500);

        translateYAnimator = ObjectAnimator.ofFloat(this,"translationY" , 0F ,-0F);
        translateYAnimator.setDuration(500);


        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                // A cancelled fade hides the banner and also drops every banner still waiting.
                resetView();
                clearPendingTasks();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The reset must come before onTaskFinished, because that call can start the next
                // banner at once; resetting afterwards would hide the new banner.
                resetView();
                //本次任务结束
                onTaskFinished();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });

        animatorSet = new AnimatorSet();
        // Both parts last 500 ms, so they start and end together.
        animatorSet.playTogether(translateYAnimator ,alphaAnimator);
    }

    /**
     * Runs after the slide-in. With overflow it scrolls the text left over 4 s and then fades out;
     * without overflow it only waits 500 ms first.
     */
    private void playScrollOut() {
        if (overflowWidth > 0){
            // Moving the text by -overflowWidth brings its tail to the 225 dp edge; for example,
            // 900 px of text against 675 px gives a scroll of 225 px.
            contentView.animate().translationX(-overflowWidth).setDuration(4000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    contentView.clearAnimation();
                    scheduleStart();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }else {
            // There is nothing to scroll, so the fade-out starts after a short pause.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleStart();
                }
            }, 500);
        }
    }

    // 将任务加入队列
    public void enqueueTask(SyncTask task) {
        // Appends at the tail, behind any banner already waiting.
        pendingTasks.offer(task);
        LivingLog.e(TAG, "[OneByOne] The mPendingQueue size = :" + pendingTasks.size());
        // 若当前无正在执行的任务直接执行
        if (currentTask == null) {
            runNextTask();
        }
    }

    // 执行下一个任务
    private void runNextTask() {
        // poll gives null on an empty queue, which leaves currentTask null so the next enqueueTask
        // starts right away.
        currentTask = pendingTasks.poll();
        if (currentTask != null) {
            currentTask.execute();
        }
    }

    // 任务执行结束
    public void onTaskFinished() {
        currentTask = null;
        runNextTask();
    }

    public void clearPendingTasks() {
        pendingTasks.clear();
    }

    /**
     * Binding is deferred into the task, so a new banner's data only replaces the views after the
     * previous one has finished fading.
     */
    public void showPiaoping(ChatPiaopingBean bean) {
        enqueueTask(new SyncTask() {
            @Override
            public void execute() {
                bindData(bean);
                startShow();
            }
        });
    }

    private void bindData(ChatPiaopingBean chat) {
        //保存piaoping的userid
        userId = chat.userid;
        this.piaopingBean = chat;
        nicknameView.setText(chat.nickname);
        FrescoImageLoader.getInstance().loadImage(avatarView, chat.avatar);
        contentView.setText(chat.text);
        // Measures the full single-line width of the text with the view's own paint; colours set
        // below do not change this width.
        float piaopingContentWidth = contentView.getPaint().measureText(contentView.getText().toString());
         // For example, text measuring 900 px with 225 dp at 675 px gives 225; text shorter than
         // the box gives a negative value.
         overflowWidth = (int) (piaopingContentWidth - DisplayUtils.dpToPx(225.0F));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // Widens the text view to the whole text so it stays on one line and can be scrolled; the
        // cast requires the text view's parent layout to use FrameLayout params.
        params.width = (int) piaopingContentWidth;
        contentView.setLayoutParams(params);
        // Type 3 uses the normal look with a tag icon and type 4 the highlight look; any other
        // value uses the normal look without an icon.
        switch (chat.item_type) {
            case 3:
                nicknameView.setTextColor(Color.parseColor("#99151f24"));
                iconView.setImageResource(R.drawable.piaoping_tag_icon);
                iconView.setVisibility(View.VISIBLE);
                contentView.setTextColor(Color.parseColor("#ff151f24"));
                backgroundLayout.setBackgroundResource(R.drawable.piaoping_bg_normal);
                break;
            case 4:
                nicknameView.setTextColor(Color.parseColor("#AA35E4"));
                iconView.setImageResource(R.drawable.piaoping_highlight_icon);
                iconView.setVisibility(View.VISIBLE);
                contentView.setTextColor(Color.parseColor("#AA35E4"));
                backgroundLayout.setBackgroundResource(R.drawable.piaoping_bg_highlight);
                break;
            default:
                nicknameView.setTextColor(Color.parseColor("#99151f24"));
                contentView.setTextColor(Color.parseColor("#ff151f24"));
                iconView.setVisibility(View.GONE);
                backgroundLayout.setBackgroundResource(R.drawable.piaoping_bg_normal);
                break;
        }
    }

    private void startShow() {
        // Cancels any fade still pending from an earlier banner so it cannot fade this one.
        disposeQuietly(scheduledDisposable);
        setVisibility(View.VISIBLE);
        // The previous fade ended at alpha 0, so the banner has to be made opaque again.
        setAlpha(1);

        translateAnimator.start();
    }

    private void disposeQuietly(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void scheduleStart() {
        // Only one fade may be pending, so any earlier one is dropped.
        disposeQuietly(scheduledDisposable);
        //触发消失动画
        scheduledDisposable = RxUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    private void resetView() {
        // Puts the text back where it started after playScrollOut moved it, ready for the next
        // banner's scroll.
        contentView.setX(0.0F);
        contentView.clearAnimation();
        setVisibility(INVISIBLE);
        clearAnimation();
    }
}
