package com.bralefen.gift.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import com.bralefen.utils.DisplayUtils;

import java.util.List;
import java.util.Map;

/**
 * One lane of the gift banners at the left of a room: the sender, the gift and its combo count slide in, stay while
 * the combo goes on and slide out; then the lane takes the next gift waiting in the queue it shares with the other
 * lane.
 */
public class LeftGiftAnimView extends LinearLayout {

    private static final long SHOW_TIME = 3000;

    public interface OnAnimItemClickListener {
        void onAnimItemClick(View v, AuchorBean auchorBean);
    }

    /** A gift waiting for a lane, with its combo count; gifts of one sender, gift and receiver share a key. */
    public static class SimpleGiftInfo {
        public final ChatGift gift;
        public final boolean proomMode;
        private int repeatCount = 1;

        public SimpleGiftInfo(ChatGift gift, boolean proomMode) {
            this.gift = gift;
            this.proomMode = proomMode;
        }

        public String getKey() {
            String sender = gift.mAuthorBean == null ? "" : gift.mAuthorBean.uid;
            String receiver = gift.mReceiver == null ? "" : gift.mReceiver.uid;
            return sender + "_" + gift.mGiftBean.giftid + "_" + receiver + "_" + proomMode;
        }

        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }

        /** A custom-repeat gift counts on by one each time it is sent again. */
        public void updateCustomRepeat() {
            repeatCount++;
        }

        public int getRepeatCount() {
            return repeatCount;
        }
    }

    private final SimpleDraweeView avatarView;
    private final TextView textView;
    private final SimpleDraweeView giftIconView;
    private final TextView countView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<SimpleGiftInfo> waitingList;
    private Map<String, SimpleGiftInfo> waitingMap;
    private OnAnimItemClickListener onAnimItemClickListener;
    private ProomGiftListener proomGiftListener;
    private int channelIndex;
    private boolean showEnabled = true;
    private ChatGift currentGift;
    private String currentKey;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animate().translationX(-getWidth()).alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(INVISIBLE);
                    currentGift = null;
                    currentKey = null;
                    showNextWaiting();
                }
            }).start();
        }
    };

    public LeftGiftAnimView(Context context) {
        this(context, null);
    }

    public LeftGiftAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#66000000"));
        int size = DisplayUtils.dpToPx(36f);
        avatarView = new SimpleDraweeView(context);
        addView(avatarView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        textView.setPadding(DisplayUtils.dpToPx(6f), 0, DisplayUtils.dpToPx(6f), 0);
        addView(textView);
        giftIconView = new SimpleDraweeView(context);
        addView(giftIconView, new LayoutParams(size, size));
        countView = new TextView(context);
        countView.setTextColor(Color.parseColor("#FFFFD24A"));
        countView.setTextSize(20);
        addView(countView);
        setVisibility(INVISIBLE);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAnimItemClickListener != null && currentGift != null) {
                    onAnimItemClickListener.onAnimItemClick(v, currentGift.mAuthorBean);
                }
            }
        });
    }

    public void setOnAnimItemClickListener(OnAnimItemClickListener listener) {
        this.onAnimItemClickListener = listener;
    }

    public void setSimpleGiftInfo(List<SimpleGiftInfo> waitingList, Map<String, SimpleGiftInfo> waitingMap) {
        this.waitingList = waitingList;
        this.waitingMap = waitingMap;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setProomGiftListener(ProomGiftListener proomGiftListener) {
        this.proomGiftListener = proomGiftListener;
    }

    /** While disabled the lane shows nothing; gifts still wait in the queue. */
    public void setShowEnabled(boolean showEnabled) {
        this.showEnabled = showEnabled;
        if (showEnabled && isIdle()) {
            showNextWaiting();
        }
    }

    public boolean isIdle() {
        return currentGift == null;
    }

    public boolean hasSameGift(SimpleGiftInfo info) {
        return currentKey != null && currentKey.equals(info.getKey());
    }

    public void showGift(ChatGift gift, boolean proomMode) {
        SimpleGiftInfo info = new SimpleGiftInfo(gift, proomMode);
        info.setRepeatCount(gift.mGiftBean.relativeInfo == null ? 1 : Math.max(1, gift.mGiftBean.relativeInfo.repeatNum));
        bind(info);
    }

    private void bind(SimpleGiftInfo info) {
        currentGift = info.gift;
        currentKey = info.getKey();
        AuchorBean sender = currentGift.mAuthorBean;
        if (sender != null) {
            FrescoImageLoader.getInstance().loadRoundedImage(avatarView, sender.avatar);
        }
        textView.setText((sender == null ? "" : sender.nickname) + "\n送 " + currentGift.mGiftBean.giftname);
        FrescoImageLoader.getInstance().loadImage(giftIconView, currentGift.mGiftBean.icon);
        countView.setText("x" + info.getRepeatCount());
        if (info.proomMode && proomGiftListener != null) {
            proomGiftListener.onGiftSent(currentGift, currentGift.mReceiver, currentKey, channelIndex, 0);
        }
    }

    /** Shows the lane's gift, sliding in when hidden, and keeps it up for a while after the last combo. */
    public void startAnim() {
        handler.removeCallbacks(hideRunnable);
        if (!showEnabled) {
            handler.post(hideRunnable);
            return;
        }
        if (getVisibility() != VISIBLE) {
            setTranslationX(-getWidth());
            setAlpha(0f);
            setVisibility(VISIBLE);
            animate().translationX(0).alpha(1f).setDuration(300).start();
        }
        countView.setScaleX(1.5f);
        countView.setScaleY(1.5f);
        countView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        handler.postDelayed(hideRunnable, SHOW_TIME);
    }

    private void showNextWaiting() {
        if (!showEnabled || waitingList == null || waitingList.isEmpty()) {
            return;
        }
        SimpleGiftInfo next = waitingList.remove(0);
        waitingMap.remove(next.getKey());
        bind(next);
        startAnim();
    }

    public void clear() {
        handler.removeCallbacks(hideRunnable);
        animate().cancel();
        currentGift = null;
        currentKey = null;
        setVisibility(INVISIBLE);
    }

    public void release() {
        clear();
        onAnimItemClickListener = null;
        proomGiftListener = null;
    }
}
