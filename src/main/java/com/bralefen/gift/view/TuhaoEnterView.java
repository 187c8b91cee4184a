/*
 * Shows one animated entry banner at a time for users entering a room, working from a FIFO queue
 * of AuchorBean items. show and enqueue add to the queue under a shared lock and post a message to
 * a handler. handleMessage then pulls the head bean only while no animation is running. For each
 * bean the code picks a background and a text line from the bean's mount, noble and newbie flags,
 * then plays one AnimatorSet that slides the banner in, drifts it, pulses a star, flies a second
 * star and slides it out. When the set ends, the view is hidden and the next queued bean is
 * requested, so beans play strictly one after another.
 */
package com.bralefen.gift.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.animation.core.FloatArrayEvaluator;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.gift.MountsManager;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.yuewan.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TuhaoEnterView extends RelativeLayout implements WeakHandler.IHandler {

    private static final String TAG = "lashou_tag";
    /**
     * MSG_ENQUEUE starts playback only if nothing is playing. MSG_NEXT is posted when an animation
     * ends, to pull the next queued bean.
     */
    private static final int MSG_ENQUEUE = 4001;
    private static final int MSG_NEXT = 4002;
    /**
     * 可见时间为3秒
     */
    public static final long VISIBLE_DURATION = 3000;
    /**
     * 横移动画时间
     */
    public static final long MOVE_DURATION = 2000;
    /**
     * 展开动画时间
     */
    public static final long EXPAND_DURATION = 200;

    public static final int VIEW_WIDTH = 200;

    /**
     * 飘星abc起始位置
     */
    public static final float STAR_START_X = -50;

    public static final float STAR_MOVE_X = 420.0f;
    /**
     * Millisecond offsets from the start of enterAnimSet. For example, the first flying star runs
     * from 240 to 1000, so it lasts 760 ms.
     */
    public static final int STAR1_START = 240;
    public static final int STAR1_END = 1000;
    public static final int STAR2_START = 2200;
    public static final int STAR2_END = 2960;
    /**
     * Exit windows per bean type. The whole set ends when the exit ends, so a normal banner lasts
     * 4000 ms, a newbie one 3000 ms and a noble one 3500 ms, each with a 150 ms slide-out.
     */
    public static final int NORMAL_EXIT_START = 3850;
    public static final int NORMAL_EXIT_END = 4000;
    public static final int NEWBIE_EXIT_START = 2850;
    public static final int NEWBIE_EXIT_END = 3000;
    public static final int NOBLE_EXIT_START = 3350;
    public static final int NOBLE_EXIT_END = 3500;
    private static final int CHECK_ENTER_LENGTH = 8;
    /**
     * Beans waiting to play. The head stays in the queue until playEnterAnim accepts it, and only
     * then is it polled.
     */
    private LinkedList<AuchorBean> enterQueue = new LinkedList<>();
    private LinkedList<AuchorBean> pendingQueue = new LinkedList<>();
    private TuhaoEnterClickListener clickListener;
    private AuchorBean currentBean;
    private MountsManager mountsManager;
    private MountsManager.MountCallBack mountCallBack;
    /**
     * False from the moment playEnterAnim accepts a bean until enterAnimSet reports its end. This
     * flag is what keeps animations from overlapping.
     */
    private boolean animIdle = true;

    private boolean showEnabled = true;
    private int enterCount = 0;
    private int mountCount = 0;
    private AnimatorSet enterAnimSet;
    private TextView levelNumView;
    private MarqueeTextView contentView;
    private View starView;
    private View flyStarView;
    private int starEndOffset;
    /**
     * Static, so every instance of this view locks on the same object while touching its queue.
     */
    private static final Object LOCK = new Object();
    public int enterStartX;
    public int enterEndX;
    private int nameColor;
    private Typeface levelTypeface;
    private static final int MSG_OTHER = 4003;
    /**
     * Created with the main looper. show and enqueue post to it instead of starting animations
     * themselves.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private boolean mountEnabled = true;
    /**
     * Set by initBackground when a mount id is present but its drawable is not found. The banner
     * is then hidden, but its animation still runs.
     */
    private boolean hideForMissingMount = false;

    public void onEnterStateChanged(boolean show, boolean isPresenter) {  }

    public interface TuhaoEnterClickListener {
        void onEnterClick(AuchorBean bean);
    }

    public void setOnEnterClickListener(TuhaoEnterClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Each call builds a new MountsManager, replacing any earlier one. playEnterAnim only shows
     * mounts once this has been called.
     */
    public void setMountCallBack(MountsManager.MountCallBack mountCallBack) {
        this.mountsManager = new MountsManager();
        this.mountCallBack = mountCallBack;
        this.mountsManager.setMountCallBack(mountCallBack);
    }

    /**
     * Finds the child views, converts the start and end x positions and the star's end offset from
     * dp to pixels, and wires taps to report the bean being shown. Starts hidden, because the
     * enter animation makes the view visible.
     */
    private void initView(Context context) {
        inflate(getContext(), R.layout.kJ, this);
        this.levelNumView = (TextView) findViewById(R.id.vi);
        this.contentView = (MarqueeTextView) findViewById(R.id.mw);
        this.starView = findViewById(R.id.PS);
        this.flyStarView = findViewById(R.id.vn);
        this.starEndOffset = DisplayUtils.dpToPx(250.0f);
        this.enterStartX = DisplayUtils.dpToPx(20.0f);
        this.enterEndX = DisplayUtils.dpToPx(10.0f);
        this.nameColor = context.getResources().getColor(R.color.fJ);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && currentBean != null) {
                    clickListener.onEnterClick(currentBean);
                }
            }
        });
        this.levelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BlackItalic.ttf");
        this.levelNumView.setTypeface(this.levelTypeface);

        setVisibility(GONE);
    }

    public TuhaoEnterView(Context context) {
        this(context, null);
    }

    public TuhaoEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /*往队列添加数据，让队列按顺序执行动画*/
    public void show(AuchorBean data) {
        HLog.info(TAG, "TuhaoEnterView:  show: " + this.showEnabled);
        // Null beans and any bean arriving while showing is disabled are dropped, not queued.
        if (data == null || !this.showEnabled) {
            return;
        }
        synchronized (LOCK) {
            this.enterQueue.add(data);
            this.handler.sendEmptyMessage(MSG_ENQUEUE);
        }
    }

    public void logShowRequest(AuchorBean data, boolean flag) {
        HLog.info(TAG, "TuhaoEnterView:  show: " + this.showEnabled);
        if (data != null && this.showEnabled) {
            return;
        }
    }

    /**
     * With head true the bean jumps ahead of queued beans. It still waits for the current
     * animation to finish.
     */
    public void enqueue(AuchorBean data, boolean head) {
        if (data == null || !this.showEnabled) {
            return;
        }
        synchronized (LOCK) {
            if (head) {
                this.enterQueue.addFirst(data);
            } else {
                this.enterQueue.add(data);
            }
            this.handler.sendEmptyMessage(MSG_ENQUEUE);
        }
    }

    /**
     * Returns false only when busy, so doEnterAnim leaves the bean at the head. A null bean
     * returns true and is therefore polled and discarded.
     */
    private boolean playEnterAnim(AuchorBean mountsEnter) {
        HLog.info(TAG, "----TuhaoEnterView doAnim");
        LivingLog.logWarn(TAG, "doAnim---1111");

        if (!this.animIdle) {
            return false;
        }

        if (mountsEnter == null) {
            return true;
        }
        LivingLog.logWarn(TAG, "doAnim---22222");

        // The mount effect is requested before the banner's own animation, and only when a manager
        // exists, mounts are enabled and the bean allows them.
        if (this.mountsManager != null && this.mountEnabled && mountsEnter.isEquipmentMountEnable()) {
            this.mountsManager.showMount(mountsEnter);
        }

        this.animIdle = false;
        // currentBean must be set before initText, which reads level and name from it.
        this.currentBean = mountsEnter;

        HLog.info(TAG, "----TuhaoEnterView doAnim initEnterViewBackGround");
        initBackground(mountsEnter);
        HLog.info(TAG, "----TuhaoEnterView doAnim initText");
        initText(mountsEnter);
        HLog.info(TAG, "----TuhaoEnterView doAnim startAnim");
        startEnterAnim(mountsEnter);

        return true;
    }

    /**
     * Chooses the banner background. A mount drawable wins. Otherwise noble beats newbie, which
     * beats the default resource.
     */
    private void initBackground(AuchorBean mountsEnter) {
        Drawable mList = null;
        this.hideForMissingMount = false;
        // 座驾
        if (mountsEnter.isEquipmentMountEnable()) {
            String mountId = getMountId(mountsEnter);
            if (!TextUtils.isEmpty(mountId)) {
                mList = LaShouBaseManager.getInstance().getMountDrawable(mountId);
                // A known mount without a loaded drawable falls back to the plain background and
                // flags the banner to stay hidden.
                if (mList == null) {
                    this.hideForMissingMount = true;
                }
            }
        }

        if (mList != null) {
            this.contentView.setBackgroundDrawable(mList);
        }else{
            int bgres = 0;
            if (mountsEnter.isNewNoble) {
                bgres = R.drawable.dt;
            } else if (mountsEnter.newbiew) {
                bgres = R.drawable.dj;
            } else {
                bgres = R.drawable.en;
            }
            this.contentView.setBackgroundResource(bgres);
        }
    }

    private String getMountId(AuchorBean mountsEnter) {
        if (mountsEnter.equipments != null && mountsEnter.equipments.activity != null && mountsEnter.equipments.activity.mounts != null) {
            return mountsEnter.equipments.activity.mounts.id;
        }
        return null;
    }

    /**
     * 进场主动画
     */
    private void startEnterAnim(final AuchorBean author) {
        // Builds one timeline. Slide in from the screen's right edge over 200 ms, drift from
        // enterStartX to enterEndX, pulse and fly stars for normal and noble beans, then
        // accelerate off the left edge.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Width read at build time. It sets how far the flying star travels and how far left the
        // exit slide goes.
        int width = getWidth();
        ValueAnimator va = ValueAnimator.ofInt(screenWidth, this.enterStartX);
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                TuhaoEnterView.this.setX(currentValue);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The marquee starts scrolling only once the banner has stopped sliding in.
                TuhaoEnterView.this.contentView.startScroll();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Starts after the 200 ms slide-in and lasts 2000 or 3000 ms. For example, a normal bean
        // drifts until 3200 ms and then holds still until its exit at 3850 ms.
        ValueAnimator vb = ValueAnimator.ofInt(this.enterStartX, this.enterEndX);

        if (author.newbiew) {
            vb.setDuration(2000);
        } else {
            vb.setDuration(3000);
        }
        vb.setStartDelay(EXPAND_DURATION);
        vb.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                TuhaoEnterView.this.setX(currentValue);
            }
        });

        // Noble beans get the faster pulse schedule. Every other bean gets the normal one, but
        // newbies never play it (see the set branches below).
        List<StarAnimItem> starAnimItems = author.isNewNoble ? getNobleStarItems() : getNormalStarItems();
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // One scale animator per item, all on starView, so the items' time ranges must not overlap
        // or they would fight over its scale.
        for (final StarAnimItem item : starAnimItems) {
            final ValueAnimator animator = ValueAnimator.ofFloat(item.fromScale, item.toScale);
            animator.setStartDelay(item.startTime);
            animator.setDuration(item.endTime - item.startTime);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();
                    TuhaoEnterView.this.starView.setScaleX(currentValue);
                    TuhaoEnterView.this.starView.setScaleY(currentValue);
                }
            });
            animators.add(animator);
        }
        AnimatorSet starAnimSet = new AnimatorSet();
        starAnimSet.playTogether(animators.toArray(new ValueAnimator[0]));
        // Each array is {x, alpha}. The star moves from x -50 at alpha 0.8 to width minus 250 dp
        // at alpha 0.1. Both flying-star passes share these arrays.
        float[] startA = new float[]{-50, 0.8f};
        float[] endA = new float[]{width - this.starEndOffset, 0.1f};
        ValueAnimator starAnim = ValueAnimator.ofObject(new FloatArrayEvaluator(), startA, endA);
        starAnim.setStartDelay(STAR1_START);
        starAnim.setDuration(STAR1_END - STAR1_START);
        starAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] currentValue = (float[]) animation.getAnimatedValue();
                TuhaoEnterView.this.flyStarView.setX(currentValue[0]);
                TuhaoEnterView.this.flyStarView.setAlpha(currentValue[1]);
            }
        });

        starAnim.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Places the star back at its start x and shows it. Its end hides it again, so the
                // two passes at 240 and 2200 ms each appear fresh.
                TuhaoEnterView.this.flyStarView.setX(STAR_START_X);
                TuhaoEnterView.this.flyStarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                TuhaoEnterView.this.flyStarView.setVisibility(View.GONE);
            }
        });

        ValueAnimator starAnim2 = ValueAnimator.ofObject(new FloatArrayEvaluator(), startA, endA);
        starAnim2.setStartDelay(STAR2_START);
        starAnim2.setDuration(STAR2_END - STAR2_START);
        starAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] currentValue = (float[]) animation.getAnimatedValue();
                TuhaoEnterView.this.flyStarView.setX(currentValue[0]);
                TuhaoEnterView.this.flyStarView.setAlpha(currentValue[1]);
            }
        });
        starAnim2.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                TuhaoEnterView.this.flyStarView.setX(STAR_START_X);
                TuhaoEnterView.this.flyStarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                TuhaoEnterView.this.flyStarView.setVisibility(View.GONE);
            }
        });

        // Ends at minus the banner's width, so the banner leaves the screen completely before
        // being hidden.
        ValueAnimator vc = ValueAnimator.ofInt(this.enterEndX, 0 - width);
        vc.setInterpolator(new AccelerateInterpolator());
        if (author.isNewNoble) {
            vc.setStartDelay(NOBLE_EXIT_START);
            vc.setDuration(NOBLE_EXIT_END - NOBLE_EXIT_START);
        } else if (author.newbiew) {
            vc.setStartDelay(NEWBIE_EXIT_START);
            vc.setDuration(NEWBIE_EXIT_END - NEWBIE_EXIT_START);
        } else {
            vc.setStartDelay(NORMAL_EXIT_START);
            vc.setDuration(NORMAL_EXIT_END - NORMAL_EXIT_START);
        }
        vc.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                TuhaoEnterView.this.setX(currentValue);
            }
        });

        this.enterAnimSet = new AnimatorSet();
        // Noble beans play the pulse but no flying stars. Newbies play only the slide animations.
        // Normal beans play every part.
        if (author.isNewNoble) {
            this.enterAnimSet.playTogether(va, vb, starAnimSet, vc);
        } else if (author.newbiew) {
            this.enterAnimSet.playTogether(va, vb, vc);
        } else {
            this.enterAnimSet.playTogether(va, vb, starAnimSet, starAnim, starAnim2, vc);
        }


        this.enterAnimSet.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Parks the banner off the right edge before showing it, so no frame appears at a
                // stale position.
                TuhaoEnterView.this.setX(screenWidth);
                TuhaoEnterView.this.setVisibility(VISIBLE);
                // Hiding here, instead of skipping the bean, keeps the full duration, so the queue
                // still waits as long as a visible banner would.
                if (hideForMissingMount) {
                    TuhaoEnterView.this.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when clear cancels the set, because a cancelled animator still reports
                // its end. The flag is then reset and a next-item message is posted even though
                // the queue is empty.
                TuhaoEnterView.this.animIdle = true;
                TuhaoEnterView.this.contentView.stopScroll();
                TuhaoEnterView.this.setVisibility(GONE);
                TuhaoEnterView.this.postNextMessage();
            }
        });

        this.enterAnimSet.start();
    }

    // 普通和新手用户的星星缩放节奏
    private List<StarAnimItem> getNormalStarItems() {
        // Seven back-to-back scale steps from 400 to 3210 ms: grow to 1.24, settle to 0.9 then
        // 1.0, shrink to 0.4, then repeat the pop.
        List<StarAnimItem> source = new ArrayList<StarAnimItem>();
        source.add(new StarAnimItem(400, 640, 0.4f, 1.24f));
        source.add(new StarAnimItem(640, 880, 1.24f, 0.9f));
        source.add(new StarAnimItem(880, 1210, 0.9f, 1.0f));
        source.add(new StarAnimItem(1210, 2400, 1.0f, 0.4f));
        source.add(new StarAnimItem(2400, 2640, 0.4f, 1.24f));
        source.add(new StarAnimItem(2640, 2880, 1.24f, 0.9f));
        source.add(new StarAnimItem(2880, 3210, 0.9f, 1.0f));
        return source;
    }

    // isNewNoble
    private List<StarAnimItem> getNobleStarItems() {
        // Same shape as the normal list, compressed to end at 1755 ms so the pulse finishes well
        // before the noble exit at 3350 ms.
        List<StarAnimItem> source = new ArrayList<StarAnimItem>();
        source.add(new StarAnimItem(400, 570, 0.4f, 1.24f));
        source.add(new StarAnimItem(570, 690, 1.24f, 0.9f));
        source.add(new StarAnimItem(690, 855, 0.9f, 1.0f));
        source.add(new StarAnimItem(855, 1450, 1.0f, 0.4f));
        source.add(new StarAnimItem(1450, 1570, 0.4f, 1.24f));
        source.add(new StarAnimItem(1570, 1690, 1.24f, 0.9f));
        source.add(new StarAnimItem(1690, 1755, 0.9f, 1.0f));
        return source;
    }

    /**
     * One segment of the star pulse. startTime becomes the start delay and endTime minus startTime
     * the duration, both in ms from the start of the set.
     */
    public static class StarAnimItem {
        public long startTime;
        public long endTime;
        public float fromScale;
        public float toScale;

        public StarAnimItem(long startTime, long endTime, float fromScale, float toScale) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.fromScale = fromScale;
            this.toScale = toScale;
        }
    }

    /**
     * Text is the bean's verified name followed by a detail string. A mount id replaces the
     * default detail with a space plus the mount name and hides the level badge.
     */
    private void initText(AuchorBean data) {
        String detail = StringUtils.getString(R.string.ts, new Object[0]);
        this.levelNumView.setVisibility(View.VISIBLE);
        LivingLog.logWarn("TuhaoEnterView", "levelNumView is visible");
        if (data.isEquipmentMountEnable()) {
            String mountId = getMountId(data);
            if (!TextUtils.isEmpty(mountId)) {
                detail = " " + LaShouBaseManager.getInstance().getMountName(mountId);
                if (TextUtils.isEmpty(detail)) {
                    detail = StringUtils.getString(R.string.ts, new Object[0]);
                }
                this.levelNumView.setVisibility(View.GONE);
                LivingLog.logWarn("TuhaoEnterView", "levelNumView is gone");
            }
        }
        String levelNumStr;
        // Newbie and noble banners show no level number. Any bean whose noble data has
        // mystery_online shows 999 instead of its level.
        if (data.newbiew || data.isNewNoble) {
            levelNumStr = "";
        } else {
            levelNumStr = String.valueOf(this.currentBean.level);
        }

        if (data.noble != null && data.noble.mystery_online) {
            levelNumStr = "999";
        }
        this.levelNumView.setText(levelNumStr);
        LivingLog.logWarn("TuhaoEnterView", "levelNumStr " + levelNumStr);
        String name = this.currentBean.getVerifiedName();
        String finalString = name + detail;
        SpannableStringBuilder builder = new SpannableStringBuilder(finalString);
        // Only the name part is coloured and bolded. For example, name "Ann" with detail " X"
        // styles characters 0 to 3.
        builder.setSpan(new ForegroundColorSpan(this.nameColor), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.contentView.setText(builder);
    }

    /**
     * Removing first keeps at most one MSG_NEXT pending.
     */
    private void postNextMessage() {
        this.handler.removeMessages(MSG_NEXT);
        this.handler.sendEmptyMessage(MSG_NEXT);
    }

    /**
     * Drops queued beans and cancels the running set. The cancel still fires the set's end
     * listener, which resets animIdle.
     */
    public void clear() {
        this.enterQueue.clear();
        this.pendingQueue.clear();
        if (this.enterAnimSet != null) {
            this.enterAnimSet.cancel();
        }
        setVisibility(GONE);
    }

    /**
     * Disabling also empties the queue, stops any animation and stops mount effects. Enabling
     * again only lets later show and enqueue calls queue beans.
     */
    public void setShowEnabled(boolean enable) {
        this.showEnabled = enable;
        HLog.info(TAG, "TuhaoEnterView:  show: " + enable);
        if (!this.showEnabled) {
            this.enterQueue.clear();
            this.pendingQueue.clear();
            if (this.enterAnimSet != null) {
                this.enterAnimSet.cancel();
            }
            setVisibility(GONE);
            if (this.mountsManager != null) {
                this.mountsManager.stop();
            }
        }
    }

    /**
     * Clears the queue and drops the listener, callback and manager, so no later mount or click
     * reaches the old owners.
     */
    public void release() {
        clear();
        this.clickListener = null;
        this.mountCallBack = null;
        if (this.mountsManager != null) {
            this.mountsManager.setMountCallBack(null);
        }
        this.mountsManager = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ENQUEUE:
                // While busy, nothing is done here, because the end of the current animation posts
                // MSG_NEXT.
                if (this.animIdle) {
                    doEnterAnim();
                }
                break;
            case MSG_NEXT:
                // No idle check is needed: playEnterAnim refuses while busy and leaves the bean
                // queued.
                doEnterAnim();
                break;
            default:
                break;
        }

    }

    private void doEnterAnim() {
        LivingLog.logWarn(TAG, "doEnterAnim");
        synchronized (LOCK) {
            // Peek then poll, under the same lock as show and enqueue, so a bean leaves the queue
            // only once its animation has actually started.
            if (this.enterQueue.size() > 0 && playEnterAnim(this.enterQueue.peek())) {//动画开始播放后，把该数据移出队列
                this.enterQueue.poll();
            }
        }
    }

}
