/*
 * Filters incoming chat gift messages and hands them to a single gift fly animation view, which
 * either plays a gift at once or queues it. addGift rejects invalid or switched-off gifts and
 * normalizes the gift's relative info and subtype. It then either buffers group-send parts in
 * addQuanmaiGift until every receiver's part has arrived, or passes the gift straight to showGift.
 * The pending list and key map are handed to the anim view by reference at construction, so both
 * sides work on the same queue. enabled gates new gifts and is toggled by setVisible; release
 * clears everything, and afterwards addGift and setVisible return early.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.gift.view.GiftFlyAnimView;
import com.bralefen.main.keybroaddialog.InterJ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GiftFlyManager {
    public static String TAG = "GiftFlyManager";
    /**
     * Gifts waiting to play, in queue order; each entry is also in pendingGiftMap under its key,
     * so the two are always cleared together.
     */
    public List<GiftFlyAnimView.SimpleGiftInfo> pendingGifts = new LinkedList<>();

    private GiftFlyAnimView animView;
    private Map<String, GiftFlyAnimView.SimpleGiftInfo> pendingGiftMap = new HashMap<>();
    /**
     * Group-send parts received so far; cleared once a full set has been shown.
     */
    private List<ChatGift> quanmaiGifts = new ArrayList<>();
    private boolean isQuanmaiGift = false;
    private boolean released = false;
    public AtomicBoolean enabled = new AtomicBoolean();

    /**
     * parent must contain a GiftFlyAnimView with the looked-up id, otherwise the cast or the later
     * calls on animView fail.
     */
    public GiftFlyManager(View parent) {
        animView = (GiftFlyAnimView)parent.findViewById(R.id.nH);
        animView.setGiftQueue(pendingGifts, pendingGiftMap);
        enabled.set(true);
    }

    public void addGift(ChatGift chatGift, boolean ignoreSwitch) {
        if (!enabled.get() || released) {
            return;
        }

        // 无效礼物，过滤掉
        if (chatGift.mGiftBean == null) {
            return;
        }

        // 礼物特效开关
        if (!chatGift.show_barrage && !ignoreSwitch) {
            return;
        }

        // 没有发送者信息
        if (chatGift.mAuthorBean == null) {
            HLog.log("GiftFlyAnim", "gift, add ChatBean, sender is null");
            return;
        }

        GiftBean giftBean = chatGift.mGiftBean;
        GiftRelativeInfo relativeInfo = giftBean.relativeInfo;

        // A missing, empty or id-less relative info is replaced on the bean itself, so later code
        // can read relativeInfo.repeatId and repeatNum without null checks.
        if (relativeInfo == null || relativeInfo.isEmpty() || TextUtils.isEmpty(relativeInfo.repeatId)) {
            relativeInfo = GiftRelativeInfo.createGiftFlyCompatible();
            giftBean.relativeInfo = relativeInfo;
        }

        // Any subtype other than TYPE_GIFT or TYPE_SUN becomes TYPE_GIFT; for example 0 or 5 becomes
        // TYPE_GIFT, and TYPE_SUN stays.
        if (giftBean.subtype != GiftBean.TYPE_GIFT && giftBean.subtype != GiftBean.TYPE_SUN) {
            giftBean.subtype = GiftBean.TYPE_GIFT;
        }

        // The flag is overwritten on each call and only reflects the last gift added.
        isQuanmaiGift = chatGift.isFirstProomQuanmaiQiftMessage;
        if (isQuanmaiGift) {
            addQuanmaiGift(chatGift);
        } else {
            showGift(chatGift);
        }
    }

    private void addQuanmaiGift(ChatGift chatGift) {
        // Parts are counted against the receiver count of the incoming message. For example, with
        // mReceiverSize 3 the first two are only buffered, and the third triggers one showGift
        // carrying all three in quanmaiList. With mReceiverSize 0 nothing is buffered and the gift
        // is shown at once with an empty list.
        if (quanmaiGifts.size() < chatGift.mReceiverSize) {
            quanmaiGifts.add(chatGift);
        }
        if (quanmaiGifts.size() == chatGift.mReceiverSize) {
            chatGift.quanmaiList = new ArrayList<>();
            chatGift.quanmaiList.addAll(quanmaiGifts);
            // 追加时间戳使 repeatId 唯一
            if (chatGift.mGiftBean.relativeInfo.isSupportEffectGift()) {
                chatGift.mGiftBean.relativeInfo.repeatId += System.nanoTime();
            }
            showGift(chatGift);
            quanmaiGifts.clear();
        }
    }

    public void animateTranslation(boolean onLeft, int shiftLength) {
        if (animView == null) {
            return;
        }
        // The view moves up by 70% of shiftLength over 300 ms; for example, 100 gives translationY
        // -70.
        int shiftHeight = shiftLength;
        animView
                .animate()
                .translationY((float)(-shiftHeight * 0.7))
                .setInterpolator(new InterJ())
                .setDuration(300)
                .start();
    }

    private void showGift(ChatGift gift) {
        if (gift == null || gift.mGiftBean == null) {
            return;
        }

        // The temporary info only supplies the key and the match test; the queue gets its own
        // freshly built info object.
        GiftFlyAnimView.SimpleGiftInfo tmpGiftInfo = new GiftFlyAnimView.SimpleGiftInfo(gift);
        final String key = tmpGiftInfo.getKey();
        // 获取合适的播放礼物实体
        GiftFlyAnimView itemView = pickAnimView(tmpGiftInfo);
        // A returned view is either idle or already playing this same gift, so the gift is applied
        // and played right away.
        if (itemView != null) {
            itemView.applyGift(gift);
            itemView.playGift();
        } else {
            // 全部播放满了,或者当前当前播放的礼物不是本次礼物，则放在待播放列表
            // 缓存重复礼物
            GiftFlyAnimView.SimpleGiftInfo repeatInfo = pendingGiftMap.get(key);
            // The first queued gift of a key adds one entry to both the list and the map; later
            // gifts with that key only add their repeatNum to it. For example, repeatNum 1 then 3
            // gives two addRepeats calls, 1 and 3, on one entry.
            if (repeatInfo == null) {
                repeatInfo = new GiftFlyAnimView.SimpleGiftInfo(gift);
                pendingGifts.add(repeatInfo);
                pendingGiftMap.put(repeatInfo.getKey(), repeatInfo);
            }
            repeatInfo.addRepeats(gift.mGiftBean.relativeInfo.repeatNum);
        }
    }

    /**
     * With only one view, this returns it when isCurrent matches the gift or when it is idle, and
     * null otherwise, which sends the gift to the pending queue.
     */
    private GiftFlyAnimView pickAnimView(GiftFlyAnimView.SimpleGiftInfo tmpGiftInfo) {
        if (animView.isCurrent(tmpGiftInfo)) {
            return animView;
        }
        return animView.isIdle() ? animView : null;
    }

    public void clearGifts() {
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        if (animView != null) {
            animView.reset();
        }
        if(pendingGiftMap!=null){
            pendingGiftMap.clear();
        }
    }

    public void setTopMargin(int topMargin) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) animView.getLayoutParams();
        rlp.topMargin = topMargin;
    }

    public void release() {
        clearGifts();
        // Set after clearing, so addGift and setVisible do nothing from here on; nothing in this
        // class sets it back.
        released = true;
    }

    public void setVisible(boolean visible) {
        if (released) return;
        // enabled false makes addGift drop every new gift; visible true does not change the view's
        // visibility here.
        enabled.set(visible);
        animView.setAnimEnabled(visible);
        if (!visible) {
            animView.setVisibility(View.INVISIBLE);
            HLog.log(TAG, "gift, setVisible false");
        }
    }

}
