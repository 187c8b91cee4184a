/*
 * Plays queued notices, each a text plus an icon loaded through Fresco, one at a time as a chain:
 * an enter animation on the whole view, then an icon animation, then a 5 s hold through a delayed
 * message, then an exit animation, then a message that shows the next queued notice. isShowing
 * gates addNotice, so a notice that arrives while another is on screen waits in pendingNotices.
 * reset drops the pending notices and messages and clears the flag. createMockNotice builds sample
 * notices that alternate between two texts and two images.
 */
package com.bralefen.bar.view;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BarNoticeView extends RelativeLayout implements WeakHandler.IHandler {

    /**
     * Plain holder; bindNotice passes text to the TextView and imageUrl to the image loader
     * unchanged.
     */
    public static class NoticeInfo {
        public String text;
        public String imageUrl;

        public NoticeInfo(String text, String imageUrl) {
            this.text = text;
            this.imageUrl = imageUrl;
        }
    }

    private static final String LOG_TAG = "BarNoticeView";

    private static final int MSG_START_EXIT = 101;
    private static final int MSG_SHOW_NEXT = 102;

    /**
     * Time the notice stays fully shown after the icon animation ends and before the exit starts:
     * 5 * 1000 = 5000 ms.
     */
    private static final int DISPLAY_DURATION_MS = 5 * 1000;

    private TextView messageView;
    private SimpleDraweeView iconView;
    private Animation enterAnimation;
    private Animation iconAnimation;
    private Animation exitAnimation;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    /**
     * FIFO of waiting notices; addNotice appends to the tail, and both addNotice and MSG_SHOW_NEXT
     * poll from the head.
     */
    private LinkedList<NoticeInfo> pendingNotices = new LinkedList<>();

    /**
     * True from showNotice until MSG_SHOW_NEXT is handled or reset() runs. While it is true,
     * addNotice only queues.
     */
    public AtomicBoolean isShowing = new AtomicBoolean(false);

    public BarNoticeView(Context context) {
        this(context, null);
    }

    public BarNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.bar_notice_view, this);
        messageView = (TextView) findViewById(R.id.bar_notice_msg);
        iconView = (SimpleDraweeView) findViewById(R.id.bar_notice_icon);

        Context appContext = context.getApplicationContext();
        // The animations are loaded once and reused for every notice, so their listeners drive
        // every cycle.
        enterAnimation = AnimationUtils.loadAnimation(appContext, R.anim.left_gift_anim_1);
        iconAnimation = AnimationUtils.loadAnimation(appContext, R.anim.left_gift_anim_2);
        exitAnimation = AnimationUtils.loadAnimation(appContext, R.anim.left_gift_anim_4);

        // enterAnimation动画播放完毕后，iconAnimation开始播放
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (iconView != null) {
                    iconView.clearAnimation();
                    // The icon is kept invisible by showNotice and revealed only after the enter
                    // animation ends.
                    iconView.setVisibility(View.VISIBLE);
                    iconView.startAnimation(iconAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // iconAnimation动画播放完毕后，通知应隐藏Notice
        iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts the 5 s hold; the message begins the exit.
                handler.sendEmptyMessageDelayed(MSG_START_EXIT, DISPLAY_DURATION_MS);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // exitAnimation动画播放完毕后，继续通知显示下一个Notice
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space between notices, unlike the GONE used
                // initially and by reset.
                setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(MSG_SHOW_NEXT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Stays hidden until the first notice arrives.
        setVisibility(View.GONE);
    }

    /**
     * 添加新的提示并在无提示显示的时候显示新提示
     */
    public void addNotice(NoticeInfo notice) {
        if (notice == null) {
            return;
        }
        pendingNotices.addLast(notice);
        // While a notice is on screen, the new one just waits in the queue.
        if (isShowing.get()) {
            return;
        }
        // Polls the head instead of showing the argument directly, so the oldest waiting notice
        // goes first.
        notice = pendingNotices.poll();
        if (notice != null) {
            showNotice(notice);
        }
    }

    /**
     * 清除所有提示
     */
    public void reset() {
        setVisibility(View.GONE);
        // Removing both messages breaks the chain wherever it is, so no exit or next notice
        // follows.
        handler.removeMessages(MSG_START_EXIT);
        handler.removeMessages(MSG_SHOW_NEXT);
        clearAnimation();
        if (iconView != null) {
            iconView.clearAnimation();
        }
        if (pendingNotices != null) {
            pendingNotices.clear();
        }
        isShowing.set(false);
    }

    /**
     * 播放特定提示的进入动画
     */
    private void showNotice(NoticeInfo notice) {
        // Set before anything else, so any addNotice from here on only queues.
        isShowing.set(true);
        bindNotice(notice);
        // Drops a pending exit so it cannot cut the new notice's display short.
        handler.removeMessages(MSG_START_EXIT);
        clearAnimation();
        if (iconView != null) {
            iconView.setVisibility(INVISIBLE);
        }
        setVisibility(VISIBLE);
        startAnimation(enterAnimation);
    }

    /**
     * 绑定特定提示的文字和图片到视图
     */
    private void bindNotice(NoticeInfo notice) {
        if (messageView != null) {
            messageView.setText(notice.text);
        }
        if (iconView != null) {
            FrescoImageLoader.getInstance().loadImage(iconView, notice.imageUrl);
        }
    }

    /**
     * 处理handler消息
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what == MSG_START_EXIT) {
            clearAnimation();
            // Replaces whatever animation is running with the exit animation.
            startAnimation(exitAnimation);
        } else if (message.what == MSG_SHOW_NEXT) {
            // Clears duplicate next-notice messages so one exit advances the queue only once.
            handler.removeMessages(MSG_SHOW_NEXT);
            // Cleared before polling; showNotice sets it again if a notice is waiting, otherwise
            // it stays false and the next addNotice shows at once.
            isShowing.set(false);
            NoticeInfo notice = pendingNotices.poll();
            if (notice != null) {
                showNotice(notice);
            }
        }
    }

    /**
     * Mock一个提示显示
     */

    static int mockCounter = 0;
    static boolean alternate = false;

    /**
     * Each call increments the counter and flips alternate, so odd calls return the first text and
     * image and even calls the second; the first call gives the first text with suffix -1.
     */
    public static NoticeInfo createMockNotice() {
        mockCounter++;
        alternate = !alternate;
        if (alternate) {
            return new NoticeInfo("我喝了一杯威士忌-" + mockCounter,
                    "http://image.cdn.example/e15fa3b465b75bb07f2cb6e7150520cb-100_100.jpg");
        } else {
            return new NoticeInfo("Ta喝了一杯威士忌-" + mockCounter,
                    "http://image.cdn.example/57505a4ead8f1d88587c568d9199e175-100_100.jpg");
        }
    }

}
