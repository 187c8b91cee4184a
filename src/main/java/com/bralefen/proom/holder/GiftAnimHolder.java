package com.bralefen.proom.holder;

import android.view.ViewGroup;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.proom.effect.EffectAnimPlayer;
import com.bralefen.proom.effect.manager.BigGiftBean;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;

import java.util.LinkedList;

/**
 * Plays the full-screen effects of the gifts sent in the room, one after another in the order
 * they come, on its own effect player over the page.
 */
public class GiftAnimHolder extends BaseViewHolder implements IGiftShowListener {
    private final LinkedList<String> queue = new LinkedList<>();
    private EffectAnimPlayer player;
    private boolean playing;

    @Override
    public void onCreate(int type) {
        if (getView() instanceof ViewGroup) {
            player = new EffectAnimPlayer(getContext());
            player.setGiftShowListener(this);
            ((ViewGroup) getView()).addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void playGift(ChatGift gift) {
        if (gift != null && gift.mGiftBean != null) {
            enqueue(gift.mGiftBean.giftid);
        }
    }

    public void playBigGift(BigGiftBean bigGift) {
        if (bigGift != null && bigGift.getGiftModel() != null) {
            enqueue(bigGift.giftId);
        }
    }

    private void enqueue(String giftId) {
        queue.add(giftId);
        playNext();
    }

    private void playNext() {
        if (playing || player == null || queue.isEmpty()) {
            return;
        }
        playing = true;
        player.play(queue.poll());
    }

    private void onShowEnd() {
        playing = false;
        playNext();
    }

    @Override
    public void onDownloadFailed(IGiftInfo giftInfo) {
        onShowEnd();
    }

    @Override
    public void onShowStart() {
    }

    @Override
    public void onGiftBestTime() {
    }

    @Override
    public void onShowSuccessed() {
        onShowEnd();
    }

    @Override
    public void onShowGiftError(IGiftInfo giftInfo) {
        onShowEnd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue.clear();
        if (player != null) {
            player.stop();
        }
    }
}
