/*
 * Schedules a one-off sequence of onboarding tips over the live-play screen, plus a separate link
 * tip and a delayed task-award tip. showPlayTips queues one PlayTip per supplied button whose
 * stored show count, keyed per app version code, is still below the limit. The WeakHandler then
 * walks the queue: each tip's delay is an offset from the start of the sequence, and msg.arg1
 * carries how much of that time has already passed. A tip that is shown fills the single shared
 * PopupWindow and shakes it, and after a fixed time a timeout message hides it and schedules the
 * next tip. canShowTip gates every display on the activity being alive and on no overlay, panel or
 * link tip being visible; release clears the activity and the queue, after which nothing further
 * is shown.
 */
package com.bralefen.live;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnv;
import com.bralefen.live.tips.ProomLinkTips;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.view.IndicatorLayout;
import com.prinono.zego.PlayView;

import java.util.LinkedList;

public class PopupTipsPlay implements WeakHandler.IHandler {

    public PopupTipsPlay(WatchesListActivity activity) {
        this.activity = activity;
    }

    public PopupTipsPlay() {
    }

    /**
     * A tip is queued only while its stored count is below this value, so each tip appears at most
     * once per version code.
     */
    private static final int MAX_SHOWS_PER_TIP      = 1;

    /**
     * For this message, arg1 holds the milliseconds elapsed since the sequence started, and it is
     * compared against the head tip's delay.
     */
    private static final int MSG_SHOW_NEXT_TIP      = 1001;
    private static final int MSG_RESET_TIP_TIMEOUT  = 1002;

    /**
     * How long a tip stays up before the timeout message hides it; the 4800 ms shake animation
     * finishes within it.
     */
    private static final int TIP_DISMISS_DELAY_MS   = 5000;

    /**
     * These are offsets from the start of the sequence, not gaps between tips; they must grow in
     * queue order, because the handler only ever looks at the head of the queue.
     */
    private static final int DELAY_MORE_TIP_MS      = 0;
    private static final int DELAY_COMMENT_TIP_MS   = 60 * 1000;
    private static final int DELAY_FAST_GIFT_TIP_MS = 2 * 60 * 1000;
    private static final int DELAY_GIFT_TIP_MS      = 3 * 60 * 1000;
    private static final int DELAY_SHARE_TIP_MS     = 4 * 60 * 1000;


    /**
     * Each key embeds the version code, so the show counts start again from zero for each app
     * version.
     */
    private static final String PREF_KEY_MORE_TIP      = "pref_tip_play_more_" + AppEnv.getVersionCode();
    private static final String PREF_KEY_COMMENT_TIP   = "pref_tip_play_comment_" + AppEnv.getVersionCode();
    private static final String PREF_KEY_FAST_GIFT_TIP = "pref_tip_play_fastgift_" + AppEnv.getVersionCode();
    private static final String PREF_KEY_GIFT_TIP      = "pref_tip_play_gift_" + AppEnv.getVersionCode();
    private static final String PREF_KEY_SHARE_TIP     = "pref_tip_play_share_" + AppEnv.getVersionCode();

    private static final String TEXT_MORE_TIP        = StringUtils.getString(R.string.live_tip_more_text, new Object[0]);
    private static final String TEXT_COMMENT_TIP     = StringUtils.getString(R.string.live_tip_comment_text, new Object[0]);
    private static final String TEXT_FAST_GIFT_TIP   = StringUtils.getString(R.string.live_tip_fastgift_text, new Object[0]);
    private static final String TEXT_GIFT_TIP        = StringUtils.getString(R.string.live_tip_gift_text, new Object[0]);
    private static final String TEXT_SHARE_TIP       = StringUtils.getString(R.string.live_tip_share_text, new Object[0]);


    private WeakHandler handler = new WeakHandler(this);
    /**
     * Tips in display order; the head is removed once its time comes, whether or not it could be
     * shown.
     */
    private LinkedList<PlayTip> tipQueue = new LinkedList<>();
    private WatchesListActivity activity;
    private PopupTipsTask tipsTask;
    private PlayView playView;

    private PopupWindow popupWindow = null;
    private IndicatorLayout tipLayout = null;
    private TextView tipTextView = null;

    private boolean popupDismissed  = false;
    /**
     * Set by cancelTipQueue and checked before every scheduling step; showPlayTips clears it.
     */
    private boolean tipQueueStopped = false;
    /**
     * Read by the gift tip's canShow only when its turn comes, so setting this drops that tip
     * alone and leaves the rest of the queue running.
     */
    private boolean giftTipSuppressed = false;
    /**
     * Read by the comment tip's canShow only when its turn comes, so setting this drops that tip
     * alone.
     */
    private boolean commentTipSuppressed = false;

    private Runnable showTaskRunnable;
    private View anchorView;
    private TranslateAnimation shakeAnimation;
    private ProomLinkTips linkTips;

    /**
     * A null anchor or an already-shown tip is left out of the queue. The fast-gift tip also needs
     * its button visible right now, while the other anchors are only checked for visibility when
     * their turn comes. Calling this again appends to any tips still queued and clears the stopped
     * flag.
     */
    public void showPlayTips(PlayView playView, View moreView, View commentBtn, View fastGiftBtn, View giftBtn, View shareBtn) {
        this.playView = playView;
        if (moreView != null && shouldShowTip(PREF_KEY_MORE_TIP)) {
            tipQueue.add(new PlayMoreTip(moreView, DELAY_MORE_TIP_MS));
        }
        if (commentBtn != null && shouldShowTip(PREF_KEY_COMMENT_TIP)) {
            tipQueue.add(new PlayCommentTip(commentBtn, DELAY_COMMENT_TIP_MS));
        }
        if (fastGiftBtn != null && fastGiftBtn.isShown() && shouldShowTip(PREF_KEY_FAST_GIFT_TIP)) {
            tipQueue.add(new PlayFastGiftTip(fastGiftBtn, DELAY_FAST_GIFT_TIP_MS));
        }
        if (giftBtn != null && shouldShowTip(PREF_KEY_GIFT_TIP)) {
            tipQueue.add(new PlayGiftTip(giftBtn, DELAY_GIFT_TIP_MS));
        }
        if (shareBtn != null && shouldShowTip(PREF_KEY_SHARE_TIP)) {
            tipQueue.add(new PlayShareTip(shareBtn, DELAY_SHARE_TIP_MS));
        }
        tipQueueStopped = false;

        // Starts the walk with arg1 = 0, so a first tip with delay 0 shows at once.
        sendTipMessage();

    }

    private boolean isLinkTipsShowing() {
        return linkTips != null && linkTips.isShowing();
    }

    private void hideLinkTips() {
        if (activity != null) {
            if (linkTips != null && linkTips.isShowing()) {
                linkTips.dismiss();
            }
        }
    }

    /**
     * The link tip shows only when the follow button is visible, the activity is alive and no
     * overlay or panel is up. Any task tip and play tip are closed first, so only the link tip is
     * on screen. While it shows, canShowTip is false, so play tips whose turn comes are dropped
     * and the task tip is skipped.
     */
    public void showLinkTips(PlayView playView, View followBtn, ProomLinkTips.ProomLinkTipsListener listener) {
        this.playView = playView;
        if (followBtn != null && followBtn.isShown() && activity != null && !activity.isFinishing()) {
            if ((activity.overlayView == null || !activity.overlayView.isShown()) && (this.playView == null || !this.playView.isAnyPanelShowing())) {
                dismissTask();
                dismissPopup();
                // The link tip is built once and reused across calls.
                if (linkTips == null) {
                    linkTips = new ProomLinkTips(activity);
                }
                linkTips.show(followBtn, listener);
            }
        }
    }


    /**
     * Posts a runnable on the anchor that shows the task-award tip after delayMillis. It shows
     * only if the screen is free and the play-tip queue is empty or stopped, so it never competes
     * with a play tip. The runnable is created on the first call and reused after that; release
     * removes it from the anchor.
     */
    public void showTaskTipDelayed(PlayView playView, View anchor, int delayMillis) {
        this.playView = playView;
        this.anchorView = anchor;
        if (anchor != null) {
            if (showTaskRunnable == null) {
                showTaskRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (anchor != null && anchor.isShown() && canShowTip() && (tipQueue == null || tipQueue.size() <= 0 || tipQueueStopped)) {
                            // A task tip that is already visible is kept rather than replaced.
                            if (tipsTask != null && tipsTask.isShowing()) {
                                return;
                            }
                            // Returns null when the user is not eligible, and then nothing is
                            // shown.
                            tipsTask = PopupTipsTask.createIfNeeded(activity);
                            if (tipsTask != null) {
                                tipsTask.show(anchor);
                            }
                        }
                    }
                };
            }
            anchor.postDelayed(showTaskRunnable, delayMillis);
        }

    }

    /**
     * Does nothing once release has cleared the activity or while the activity is finishing.
     */
    private void sendTipMessage() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!tipQueueStopped) {
            Message msg = handler.obtainMessage(MSG_SHOW_NEXT_TIP);
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }

    public void setCommentTipSuppressed(boolean commentTipSuppressed) {
        this.commentTipSuppressed = commentTipSuppressed;
    }

    public void setGiftTipSuppressed(boolean giftTipSuppressed) {
        this.giftTipSuppressed = giftTipSuppressed;
    }

    private boolean canShowTip() {
        return activity != null && !activity.isFinishing() && (activity.overlayView == null || !activity.overlayView.isShown())
                && (playView == null || !playView.isAnyPanelShowing()) && !isLinkTipsShowing();
    }

    private void dismissPopup() {
        popupDismissed = true;
        // When the activity is gone, the popup is left alone.
        if (activity == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissAndStop() {
        dismissPopup();
        cancelTipQueue();
        dismissTask();
        hideLinkTips();
    }

    /**
     * Hides every visible tip but keeps the queue running, so later tips still appear on schedule;
     * dismissAndStop also stops the queue.
     */
    public void dismissAll() {
        dismissPopup();
        dismissTask();
        hideLinkTips();
    }

    public void dismissTask() {
        if (tipsTask != null && tipsTask.isShowing()) {
            tipsTask.dismissPopup();
        }
    }

    /**
     * Clears the activity and the queued tips, so a handler message that was already posted finds
     * an empty queue, and canShowTip stays false. It also cancels the task tip's auto-dismiss and
     * removes the pending task runnable from its anchor.
     */
    public void release(){
        activity = null;
        playView = null;
        tipQueue.clear();
        if(tipsTask != null){
            tipsTask.cancelAutoDismiss();
        }
        if(anchorView != null){
            anchorView.removeCallbacks(showTaskRunnable);
            anchorView = null;
        }
    }

    /**
     * Only MSG_SHOW_NEXT_TIP messages are removed; a pending timeout still hides the popup but
     * sees the flag and schedules nothing more.
     */
    private void cancelTipQueue() {
        tipQueueStopped = true;
        if (handler != null) {
            handler.removeMessages(MSG_SHOW_NEXT_TIP);
        }
    }

    /**
     * A count that was never stored reads as 0, so a tip never shown before is allowed.
     */
    private boolean shouldShowTip(String key) {
        return PreferenceManager.getInt(key, 0) < MAX_SHOWS_PER_TIP;
    }

    /**
     * Reads the stored count and writes it back plus one; each tip's show calls this after its
     * display attempt.
     */
    private void markTipShown(String key) {
        PreferenceManager.putInt(key, PreferenceManager.getInt(key, 0) + 1);
    }


    /**
     * Builds the shared layout and window once and reuses them on later calls, so all five tip
     * types fill the same views. Returns without building anything when the activity is gone.
     */
    private void ensurePopup() {
        if (activity == null) {
            return;
        }
        if (tipLayout == null) {
            tipLayout = (IndicatorLayout) activity.getLayoutInflater().inflate(R.layout.live_popup_tips, null, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tipLayout.setLayoutParams(params);
        }
        if (popupWindow == null) {
            tipTextView = (TextView) tipLayout.findViewById(R.id.textview);
            // The last argument makes the window non-focusable, so the screen underneath keeps
            // input focus while a tip is up.
            popupWindow = new PopupWindow(tipLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_NEXT_TIP: {
                // arg1 carries the delay that has already elapsed
                PlayTip tip = tipQueue.peek();
                if (tipQueueStopped || tip == null) {
                    break;
                }
                // Too early for the head tip: wait the remaining difference, and carry the tip's
                // delay forward as the new elapsed time. For example, after the first tip arg1 is
                // 7000 and the comment tip needs 60000, so the wait is 53000 ms.
                if (tip.getDelay() > msg.arg1) {
                    Message newMsg = handler.obtainMessage(MSG_SHOW_NEXT_TIP);
                    newMsg.arg1 = tip.getDelay();
                    handler.sendMessageDelayed(newMsg, tip.getDelay() - msg.arg1);
                    break;
                }
                // The tip is removed before the checks, so a tip that cannot show now is dropped
                // for this session; its stored count is untouched, so it is queued again next
                // time.
                tipQueue.poll();

                if (tip.canShow() && canShowTip()) {
                    ensurePopup();
                    tip.show();
                    playShakeAnimation();
                    Message timeoutMsg = handler.obtainMessage(MSG_RESET_TIP_TIMEOUT);
                    // The elapsed time at which the next show step will run: the tip's offset,
                    // plus the 5000 ms display time, plus the 2000 ms gap the timeout adds. For
                    // the first tip this is 0 + 5000 + 2000 = 7000.
                    timeoutMsg.arg1 = tip.getDelay() + TIP_DISMISS_DELAY_MS + 2000;
                    handler.sendMessageDelayed(timeoutMsg, TIP_DISMISS_DELAY_MS);
                    break;
                }
                // When no tip was shown, moves straight on to the next tip, which waits only for
                // the rest of its own offset.
                Message newMsg = handler.obtainMessage(MSG_SHOW_NEXT_TIP);
                newMsg.arg1 = tip.getDelay();
                handler.sendMessage(newMsg);

                break;
            }
            // Hides the current tip and, if more tips are queued, resumes the walk after a 2000 ms
            // gap, using the elapsed time computed when the tip was shown.
            case MSG_RESET_TIP_TIMEOUT: {
                dismissPopup();
                if (!tipQueueStopped && tipQueue.size() > 0) {
                    Message nextMsg = handler.obtainMessage(MSG_SHOW_NEXT_TIP);
                    nextMsg.arg1 = msg.arg1;
                    handler.sendMessageDelayed(nextMsg, 2000);
                }
                break;
            }
        }
    }

    /**
     * Moves the tip up by 8% of its height and back. Six 800 ms passes (one pass plus five
     * reversed repeats) last 4800 ms and end at the starting position, inside the 5000 ms display
     * time. The strong accelerate factor puts most of the movement at the end of each pass.
     */
    private void playShakeAnimation() {
        shakeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.08f);
        shakeAnimation.setInterpolator(new AccelerateInterpolator(8.0f));
        shakeAnimation.setDuration(800);
        shakeAnimation.setRepeatCount(5);
        shakeAnimation.setRepeatMode(Animation.REVERSE);

        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Clears any unfinished animation left from the previous tip before starting a new one on
        // the shared layout.
        tipLayout.clearAnimation();
        tipLayout.startAnimation(shakeAnimation);
    }

    /**
     * Base for queued tips: each holds an anchor and an offset from the sequence start, and the
     * subclasses set the text, the indicator and the placement on the shared popup.
     */
    abstract class PlayTip {

        View anchorView;
        int delayMs;

        PlayTip(View anchor, int delay) {
            anchorView = anchor;
            delayMs = delay;
        }

        /**
         * Checked when the tip's turn comes, not when it is queued.
         */
        boolean canShow() {
            return anchorView != null && anchorView.isShown();
        }

        public int getDelay() {
            return delayMs;
        }

        abstract void show();
    }

    class PlayMoreTip extends PlayTip {
        PlayMoreTip(View anchor, int delay) {
            super(anchor, delay);
        }

        @Override
        public void show() {
            // If ensurePopup could not build the window nothing is shown, but the stored count is
            // still incremented below.
            if (popupWindow != null && tipLayout != null) {
                tipTextView.setText(TEXT_MORE_TIP);
                tipTextView.setMaxLines(1);
                tipLayout.setIndicatorPosition(3);
                tipLayout.setIndicatorAlignment(2);
                tipLayout.setIndicatorOffset(DisplayUtils.dip2px(126.0F));
                tipLayout.refresh();
                // measure(0, 0) measures with an unspecified size, giving the wrapped width and
                // height used for placement.
                tipLayout.measure(0, 0);
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // Centres the popup over the anchor: an anchor at x=100 and 40 wide, with a popup
                // 200 wide, gives x = 100 + 20 - 100 = 20.
                int x = location[0] + anchorView.getWidth() / 2 - tipLayout.getMeasuredWidth() / 2;
                // Places the popup's bottom edge 5 dp above the anchor's top.
                int y = location[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dip2px(5.0F);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
            }
            markTipShown(PREF_KEY_MORE_TIP);
        }
    }

    class PlayCommentTip extends PlayTip {
        PlayCommentTip(View anchor, int delay) {
            super(anchor, delay);
        }

        @Override
        boolean canShow() {
            return super.canShow() && !commentTipSuppressed;
        }

        @Override
        public void show() {
            if (popupWindow != null && tipLayout != null) {
                tipTextView.setText(TEXT_COMMENT_TIP);
                tipLayout.setIndicatorPosition(3);
                tipLayout.setIndicatorAlignment(0);
                tipLayout.setIndicatorOffset(DisplayUtils.dip2px(8.0F));
                tipLayout.refresh();
                tipLayout.measure(0, 0);
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // The popup's left edge sits 8 dp left of the anchor's centre, the same 8 dp
                // passed as the indicator offset.
                int x = location[0] + anchorView.getWidth() / 2 - DisplayUtils.dip2px(8.0F);
                int y = location[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dip2px(5.0F);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
            }
            markTipShown(PREF_KEY_COMMENT_TIP);
        }
    }

    class PlayFastGiftTip extends PlayTip {
        PlayFastGiftTip(View anchor, int delay) {
            super(anchor, delay);
        }

        @Override
        public void show() {
            if (popupWindow != null && tipLayout != null) {
                tipTextView.setText(TEXT_FAST_GIFT_TIP);
                tipLayout.setIndicatorPosition(3);
                tipLayout.setIndicatorAlignment(4);
                tipLayout.refresh();
                tipLayout.measure(0, 0);
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // Same centred placement as the more tip.
                int x = location[0] + anchorView.getWidth() / 2 - tipLayout.getMeasuredWidth() / 2;
                int y = location[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dip2px(5.0F);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
            }
            markTipShown(PREF_KEY_FAST_GIFT_TIP);
        }
    }

    class PlayGiftTip extends PlayTip {
        PlayGiftTip(View anchor, int delay) {
            super(anchor, delay);
        }

        @Override
        boolean canShow() {
            return super.canShow() && !giftTipSuppressed;
        }

        @Override
        public void show() {
            if (popupWindow != null && tipLayout != null) {
                tipTextView.setText(TEXT_GIFT_TIP);
                tipLayout.setIndicatorPosition(3);
                tipLayout.setIndicatorAlignment(4);
                tipLayout.refresh();
                tipLayout.measure(0, 0);
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // Same centred placement as the more tip.
                int x = location[0] + anchorView.getWidth() / 2 - tipLayout.getMeasuredWidth() / 2;
                int y = location[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dip2px(5.0F);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
            }
            markTipShown(PREF_KEY_GIFT_TIP);
        }
    }

    class PlayShareTip extends PlayTip {
        PlayShareTip(View anchor, int delay) {
            super(anchor, delay);
        }

        @Override
        public void show() {
            if (popupWindow != null && tipLayout != null) {
                tipTextView.setText(TEXT_SHARE_TIP);
                tipLayout.setIndicatorPosition(3);
                tipLayout.setIndicatorAlignment(2);
                tipLayout.setIndicatorOffset(DisplayUtils.dip2px(16.0F));
                tipLayout.refresh();
                tipLayout.measure(0, 0);
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // The popup's right edge sits 16 dp right of the anchor's centre, matching the 16
                // dp indicator offset. At 3 px per dp, an anchor at 100 and 40 wide with a popup
                // 200 wide gives x = 100 + 20 + 48 - 200 = -32.
                int x = location[0] + anchorView.getWidth() / 2 + DisplayUtils.dip2px(16.0F) - tipLayout.getMeasuredWidth();
                int y = location[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dip2px(5.0F);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
            }
            markTipShown(PREF_KEY_SHARE_TIP);
        }
    }
}
