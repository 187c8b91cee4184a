/*
 * Shows one gift banner at a time, with the sender, the receiver, the gift icon and a combo
 * multiplier that counts up through queued hit numbers. applyGift builds or extends currentGift's
 * repeat queue, and playGift either binds the gift and plays the enter animation or, while a hide
 * countdown is pending, jumps straight to the next hit. The hits form a chain: the end of the
 * enter animation and the end of each multiplier animation call showNextCombo, which polls one
 * number and animates it. When the queue is empty, showNextCombo schedules the exit. The end of
 * the exit animation clears the banner and pulls the next entry from the shared giftQueue. The
 * readyToPlay and accepting flags, together with the three Disposable tasks, keep these steps from
 * overlapping.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.views.RoundedImageView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements HitAnimEndListener so that the end of each multiplier animation drives the next step
 * of the combo chain.
 */
public class GiftFlyAnimView extends RelativeLayout implements GiftMultiplyView.HitAnimEndListener {
    private final String logTag = GiftFlyAnimView.class.getSimpleName();

    /**
     * A null value means no banner is active, which is what isIdle reports; applyGift or
     * playNextInQueue sets it, and the end of the exit animation or reset clears it.
     */
    public SimpleGiftInfo currentGift;

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView receiverNameView;
    private SimpleDraweeView giftImageView;
    private FrameLayout giftContainer;
    private GiftMultiplyView multiplyView;
    private GiftMultiplyView repeatCountView;

    private Animation enterAnim;
    private Animation exitAnim;
    private Animation multiplyAnim;

    /**
     * Set in bindGift when the custom repeat number is already shown at bind time; showNextCombo
     * then polls one extra entry and clears the flag.
     */
    private boolean singleRepeat = false;

    /**
     * Delay in milliseconds between the last hit and the start of the exit animation; being
     * static, it is shared by every instance.
     */
    private static int displayDuration = 3000;
    /**
     * When false, showComboCount skips straight to the hide step and playNextInQueue empties the
     * queue.
     */
    private AtomicBoolean animEnabled = new AtomicBoolean(true);

    /**
     * True while no banner is on screen; playGift binds and enters only when it is set and clears
     * it, while exit end and reset set it again.
     */
    private boolean readyToPlay = false;
    /**
     * Cleared when the exit animation starts and set again when it ends, so isCurrent will not
     * merge new hits into a banner that is leaving.
     */
    private boolean accepting = true;

    /**
     * Waiting banners, taken from the head by playNextInQueue; setGiftQueue may replace this list
     * with one the caller also holds.
     */
    public List<SimpleGiftInfo> giftQueue = new ArrayList<>();
    /**
     * Keyed by SimpleGiftInfo.getKey; an entry is removed when its gift leaves the queue, and the
     * field stays null until setGiftQueue runs.
     */
    private Map<String, SimpleGiftInfo> pendingGifts;

    /**
     * Each task is disposed before it is reassigned, so at most one combo, one hide and one queue
     * task are pending at a time.
     */
    private Disposable comboTask;
    private Disposable hideTask;
    private Disposable queueTask;

    /**
     * Attached to enterAnim: a multiplier that is visible when the animation starts is hidden and
     * tagged true, so that only that case is shown again at the end.
     */
    private Animation.AnimationListener arrowListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (multiplyView != null && multiplyView.getVisibility() == View.VISIBLE) {
                multiplyView.setVisibility(INVISIBLE);
                multiplyView.setTag(true);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (multiplyView != null && multiplyView.getTag() != null && multiplyView.getTag() instanceof Boolean &&
                    ((boolean) multiplyView.getTag())) {
                multiplyView.setVisibility(VISIBLE);
            }
            // Once the banner has entered, the first queued hit is polled and animated.
            showNextCombo();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private Animation.AnimationListener exitAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Resets to the idle state and reopens both flags before pulling the next queued gift,
            // so that playGift takes the bind-and-enter path.
            setVisibility(INVISIBLE);
            currentGift = null;
            readyToPlay = true;
            accepting = true;
            playNextInQueue();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Cancels every animation and pending task and returns to idle, hidden with GONE; unlike the
     * exit path, it does not start the next queued gift.
     */
    public void reset() {
        currentGift = null;
        setVisibility(GONE);
        clearAnimation();
        if (giftContainer != null) {
            giftContainer.clearAnimation();
        }

        if (multiplyView != null) {
            multiplyView.clearAnimation();
        }

        disposeTask(queueTask);
        disposeTask(comboTask);
        disposeTask(hideTask);

        accepting = true;
        readyToPlay = true;
    }

    public interface OnAnimItemClickListener {
        void onAnimItemClick(View v, AuchorBean anchor);
    }

    public GiftFlyAnimView(Context context) {
        super(context);
        initViews(context);
    }

    public GiftFlyAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GiftFlyAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout, caches the child views and loads the three animations; the view starts
     * hidden and ready to play.
     */
    private void initViews(Context context) {
        readyToPlay = true;
        inflate(context, R.layout.fa, this);
        findViewById(R.id.ve);
        avatarView = (RoundedImageView) findViewById(R.id.uR);
        nameView = (TextView) findViewById(R.id.uW);
        receiverNameView = (TextView) findViewById(R.id.uV);
        giftImageView = (SimpleDraweeView) findViewById(R.id.uT);
        giftContainer = (FrameLayout) findViewById(R.id.uS);

        multiplyView = (GiftMultiplyView) findViewById(R.id.uU);
        multiplyView.setHitAnimEndListener(this);

        repeatCountView = (GiftMultiplyView) findViewById(R.id.Nd);
        ImageView bornIcon = (ImageView) findViewById(R.id.tx);
        findViewById(R.id.vb).getBackground().setLevel(0);
        Context applicationContext = context.getApplicationContext();
        enterAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.P);
        exitAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.Q);
		
		multiplyAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.L);
        // A linear interpolator makes each hit pop run at a constant rate.
        multiplyAnim.setInterpolator(new LinearInterpolator());
		
        // These listeners close the chain: the end of enter leads to the combos and the end of
        // exit leads to the next queue entry.
        exitAnim.setAnimationListener(exitAnimListener);
        enterAnim.setAnimationListener(arrowListener);
        setVisibility(GONE);
    }

    public boolean isIdle() {
        return currentGift == null;
    }


    /**
     * True only when giftInfo has the same key as the current gift and the banner is still
     * accepting; null input, an idle view or an exit in progress all give false.
     */
    public boolean isCurrent(SimpleGiftInfo giftInfo) {
        if (giftInfo != null) {
            if (currentGift != null) {
                return accepting ? currentGift.equals(giftInfo) : false;
            }
        }
        return false;
    }

	/**
	 * Fills the views from currentGift, which must be non-null, and then takes either the
	 * single-repeat layout or the normal layout.
	 */
	private void bindGift() {
        AuchorBean peopleInfo = currentGift.sender;
        if (peopleInfo != null) {
            FrescoImageLoader.getInstance()
                    .loadImage(avatarView, peopleInfo.avatar);
            nameView.setText(peopleInfo.getVerifiedName());
        }
        // Replaces the receiver's name with a fixed label.
        if (currentGift.isFirstQuanmai) {
            receiverNameView.setText("全麦");
        } else {
            AuchorBean receiver = currentGift.receiver;
            if (receiver != null) {
                receiverNameView.setText(receiver.getVerifiedName());
            }
        }


        singleRepeat = checkSingleRepeat();

        if (singleRepeat) {
            showSingleRepeat();
        } else {
            // Example: a customRepeatNumber of 5 shows "5" in the count view, while 0 or 1 hides
            // it.
            if (currentGift.customRepeatNumber > 1) {
                repeatCountView.setText(String.valueOf(currentGift.customRepeatNumber));
                repeatCountView.setVisibility(VISIBLE);
            } else {
                repeatCountView.setVisibility(GONE);
            }

            GiftBean gift = currentGift.gift;
            if (gift != null) {
                giftContainer.setVisibility(View.VISIBLE);
                // Only TYPE_GIFT loads the animated icon and shows the multiplier.
                if (gift.subtype == GiftBean.TYPE_GIFT) {
                    FrescoImageLoader.getInstance()
                            .loadImageWithOptions(giftImageView, gift.getAnimIcon(), true, false, null);
                    giftImageView.setVisibility(View.VISIBLE);
                    multiplyView.setVisibility(View.VISIBLE);

                    // Peeked, not polled: the value stays queued, so the first showNextCombo after
                    // the enter animation plays it as the first hit.
                    Integer repeatCount = currentGift.peekRepeat();
                    if (repeatCount != null) {
                        multiplyView.showMultiplierText(repeatCount, gift.subtype);
                    }
                } else {
                    giftImageView.setVisibility(View.GONE);
                    multiplyView.setVisibility(View.GONE);
                    // The multiplier is GONE here, so arrowListener will not retag it; a false tag
                    // stops an earlier true tag from bringing it back when the enter animation
                    // ends.
                    multiplyView.setTag(false);
                }
            }
        }
        requestLayout();

    }

    /**
     * Example: a custom repeat number of 10 with repeatNum 1 gives true, and the banner then shows
     * "x10" at bind time; number 0 or a repeatNum of 3 gives false.
     */
    private boolean checkSingleRepeat() {
        return currentGift != null && currentGift.hasCustomRepeat &&
                currentGift.gift != null &&
                currentGift.gift.relativeInfo != null
                && currentGift.gift.relativeInfo.repeatNum == 1

                ;
    }

    /**
     * Uses getAnimPic rather than getAnimIcon and shows customRepeatNumber instead of the queued
     * value, but only when the queue is not empty.
     */
    private void showSingleRepeat() {
        repeatCountView.setVisibility(GONE);
        GiftBean gift = currentGift.gift;
        FrescoImageLoader.getInstance()
                .loadImageWithOptions(giftImageView, gift.getAnimPic(), true, false, null);
        giftImageView.setVisibility(View.VISIBLE);

        multiplyView.setVisibility(View.VISIBLE);
        Integer repeatCount = currentGift.peekRepeat();
        if (repeatCount != null) {
            multiplyView.showMultiplierText((int) currentGift.customRepeatNumber, gift.subtype);
        }

        requestLayout();
    }

    /**
     * Called when the enter animation ends and when each multiplier animation ends; exceptions are
     * caught and printed so the chain fails quietly.
     */
    private void showNextCombo() {
        try {
            if (currentGift == null) return;
            Integer repeatIndex = currentGift.pollRepeat();

            // 单次自定义连送时，首个数字已在绑定时显示，取下一个
            if (singleRepeat) {
                singleRepeat = false;
                repeatIndex = currentGift.pollRepeat();
            }

            // Example: with the queue [1,2,3], hits 1, 2 and 3 play one after another, and the
            // following poll returns null, so the hide runs after displayDuration.
            if (repeatIndex != null) {
                scheduleHit(repeatIndex);
            } else {
                scheduleHide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pending hide is cancelled first so that an older countdown cannot start the exit on the
     * banner that is entering.
     */
    public void playEnter() {
        disposeTask(hideTask);
        clearAnimation();
        setVisibility(View.VISIBLE);
        startAnimation(enterAnim);
    }

    /**
     * Updates the count view unless the single-repeat layout owns it, then restarts the pop; when
     * that animation ends, onHitAnimEnd continues the chain.
     */
    private void showComboCount(int number) {

        if (animEnabled.get()) {
            setVisibility(VISIBLE);

            if (!singleRepeat) {
                if (currentGift.customRepeatNumber > 1) {
                    repeatCountView.setText(String.valueOf(currentGift.customRepeatNumber));
                    repeatCountView.setVisibility(VISIBLE);
                } else {
                    repeatCountView.setVisibility(GONE);
                }
            }

            if (multiplyView != null) {
                multiplyView.showMultiplier(number);
                multiplyView.clearAnimation();
                multiplyView.startAnimation(multiplyAnim);
            }
        } else {
            scheduleHide();
        }
    }

    /**
     * Cancels any pending combo and hide, so a hit that arrives during the countdown keeps the
     * banner up; the work is posted through RxUtils.runOnMainThread.
     */
    private void scheduleHit(final int number) {
        disposeTask(comboTask);
        disposeTask(hideTask);
        comboTask = RxUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showComboCount(number);
                requestLayout();
            }
        });
    }

    /**
     * Takes the head of giftQueue, drops its pendingGifts entry and plays it; entries that are too
     * old are skipped by running again.
     */
    private void playNextInQueue() {
        disposeTask(queueTask);
        queueTask = RxUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!animEnabled.get()) {
                    giftQueue.clear();
                    return;
                }
                if (giftQueue.size() == 0) return;
                SimpleGiftInfo next = giftQueue.remove(0);
                if (pendingGifts != null && !TextUtils.isEmpty(next.getKey())) {
                    pendingGifts.remove(next.getKey());
                }

                long currentTime = System.currentTimeMillis();
                // The limit is 600000 ms; an entry created 11 minutes ago, which is 660000 ms, is
                // skipped.
                if (currentTime-next.createdAt>=1000*60*10) {
                    if (next.gift!=null) {
                        HLog.a("GiftFlyAnim", "more than 10 min ,  skip current gift fly anim" + next.gift.giftname);
                    }

                    // Running again disposes this task and posts a fresh one that takes the
                    // following entry.
                    playNextInQueue();
                    return;
                }
                currentGift = next;
                // readyToPlay was set by the exit end, so playGift binds and plays the enter
                // animation.
                playGift();
            }
        });
    }


	/**
	 * If currentGift has been cleared by the time the delay ends, nothing happens; otherwise new
	 * hits are refused before the exit animation starts.
	 */
	private void scheduleHide() {
        disposeTask(hideTask);
        hideTask = RxUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentGift == null) return;
                accepting = false;
                clearAnimation();
                startAnimation(exitAnim);
            }
        }, displayDuration, TimeUnit.MILLISECONDS);
    }

    private void disposeTask(Disposable task) {
        if (task != null && !task.isDisposed()) {
            task.dispose();
        }
    }

    @Override
    public void onHitAnimStart() {

    }

    @Override
    public void onHitAnimEnd() {
        showNextCombo();
    }

    /**
     * Data for one banner plus the ordered hit numbers still to animate; two instances are equal
     * when their keys match.
     */
    public static class SimpleGiftInfo {
        public AuchorBean sender;
        public AuchorBean receiver;
        public GiftBean gift;
        public boolean isFirstQuanmai;
        public long createdAt;
        public long customRepeatNumber;
        public boolean hasCustomRepeat;
        private LinkedList<Integer> repeatQueue = new LinkedList<>();
        private String key = "";


        /**
         * Dereferences chatGift, its gift bean, relativeInfo and the sender without null checks;
         * customRepeatNumber is copied whenever customRepeat exists, even when it is 0.
         */
        public SimpleGiftInfo(ChatGift chatGift) {
            sender = chatGift.mAuthorBean;
            receiver = chatGift.mReceiver;
            gift = chatGift.mGiftBean;
            isFirstQuanmai = chatGift.isFirstProomQuanmaiQiftMessage;
            createdAt = System.currentTimeMillis();

            hasCustomRepeat = chatGift.mGiftBean.relativeInfo.customRepeat != null &&
                    chatGift.mGiftBean.relativeInfo.customRepeat.number > 0;

            if (chatGift.mGiftBean.relativeInfo.customRepeat != null) {
                customRepeatNumber = chatGift.mGiftBean.relativeInfo.customRepeat.number;
            }

            // Built from the sender's uid, the repeat id and the gift id, so that later hits of
            // the same combo match the same banner.
            key = sender.uid + gift.relativeInfo.repeatId + gift.giftid;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof SimpleGiftInfo) {
                return ((SimpleGiftInfo) obj).getKey().equals(getKey());
            } else {
                return false;
            }

        }

        public String getKey() {
            return key;
        }

        /**
         * The first call queues end alone, and later calls append every integer from the last
         * queued value plus one up to end. Example: empty then 3 gives [3], then 6 gives
         * [3,4,5,6], then 5 changes nothing.
         */
        public void addRepeats(int end) {
            if (repeatQueue.size() == 0) {
                repeatQueue.add(end);
                return;
            }
            int last = repeatQueue.peekLast();
            int startIndex = last + 1;
            while (startIndex <= end) {
                repeatQueue.add(startIndex);
                startIndex += 1;
            }
        }

        @Deprecated
        public void resetToCustomRepeat() {
            if (hasCustomRepeat) {
                repeatQueue.clear();
                repeatQueue.add((int) (gift.relativeInfo.customRepeat.number));
            }
        }

        /**
         * Returns null once the queue is empty, which is how showNextCombo knows the combo is
         * finished.
         */
        public Integer pollRepeat() {
            return repeatQueue.poll();
        }

        public Integer peekRepeat() {
            return repeatQueue.peek();
        }

        public boolean hasNoRepeatsLeft() {
            return repeatQueue.size() <= 0;
        }

        @Override
        public String toString() {
            StringBuilder repeats = new StringBuilder();
            for (Integer repeat : repeatQueue) {
                repeats.append(repeat + ",");
            }
            return sender.nickname + "-" + gift.giftname + "-" + repeats.toString();
        }
    }

    /**
     * While a banner is showing, this method only takes action when a hide countdown is pending;
     * during a hit animation, or once the exit has begun, it returns and the new numbers wait in
     * the queue.
     */
    public void playGift() {
        if (readyToPlay) {
            readyToPlay = false;
            bindGift();
            playEnter();
        } else {
            if (hideTask == null || hideTask.isDisposed()) {  // 倒计时结束
                return;
            } else {  //立即切换下一次连送动画
                showNextCombo();
            }
        }
    }

    /**
     * Appends this message's repeatNum to whichever gift is current, creating one only when idle,
     * and does not compare keys; playGift then reads the queue this fills.
     */
    public void applyGift(ChatGift chatGift) {
        if (currentGift == null) {
            currentGift = new SimpleGiftInfo(chatGift);
        }
        currentGift.addRepeats(chatGift.mGiftBean.relativeInfo.repeatNum);
    }

    public void setAnimEnabled(boolean animEnabled) {
        this.animEnabled.set(animEnabled);

    }

    /**
     * Stores the caller's list and map themselves, which this view then changes in place.
     */
    public void setGiftQueue(List<SimpleGiftInfo> giftQueue, Map<String, SimpleGiftInfo> pendingGiftList) {
        this.giftQueue = giftQueue;
        this.pendingGifts = pendingGiftList;

    }
}
