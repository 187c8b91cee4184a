/*
 * Shows an entry banner for qualifying users who join the room and plays gift effects for mounts.
 * showEnter filters join messages and hands the user to the entry view, and taps on that view come
 * back through onEnterClick to the listener. The entry view gets this holder as its MountCallBack,
 * whose playGift, playGiftOnce and stopEffect drive the effect player. onCreate must run first,
 * since both views are looked up there.
 */
package com.bralefen.proom.holder;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.gift.MountsManager;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.proom.effect.EffectAnimPlayer;
import com.bralefen.proom.event.EventData;
import com.bralefen.video_render.IGiftShowListener;

public class TuhaoEnterHolder extends BaseViewHolder implements MountsManager.MountCallBack, TuhaoEnterView.TuhaoEnterClickListener {

    private TuhaoEnterView enterView;
    private EffectAnimPlayer effectPlayer;
    private OnTuhaoEnterListener mListener;

    public TuhaoEnterHolder(OnTuhaoEnterListener l) {
        mListener = l;
    }

    @Override
    public void onCreate(int type) {
        effectPlayer = (EffectAnimPlayer) findView(R.id.pE);
        enterView = (TuhaoEnterView) findView(R.id.TR);
        enterView.setOnEnterClickListener(this);
        enterView.setMountCallBack(this);
    }

    public void showEnter(ChatJoinQuit chat) {
        // && binds tighter than ||, so a user qualifies with an enabled mount, or with TuHaoMedal
        // above 1 when not official; e.g. medal 2 and official with no mount is skipped. The
        // newbiew and isNewNoble flags on the message's bean are cleared before showing.
        if (chat.getAuchorBean() != null && enterView != null && (chat.getAuchorBean().isEquipmentMountEnable() || chat.getAuchorBean().getTuHaoMedal() > 1 && !chat.getAuchorBean().isOfficial())) {
            chat.getAuchorBean().newbiew = false;
            chat.getAuchorBean().isNewNoble = false;
            enterView.show(chat.getAuchorBean());
        }
    }

    public void animateOffset(boolean emojiVisible, int heightDiff) {
        if (enterView != null) {
            // Moves the entry view up by heightDiff px over 300 ms.
            enterView.animate().translationY(-heightDiff).setInterpolator(new InterJ()).setDuration(300).start();
        }
    }

    @Override
    public void onEvent(int event, EventData data) {

    }

    @Override
    public void onEnterClick(AuchorBean bean) {
        // Null beans and a missing listener are dropped without a call.
        if (bean != null) {
            if (mListener != null) {
                mListener.onEnter(bean);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enterView != null) {
            enterView.release();
        }
    }

    public interface OnTuhaoEnterListener {
        void onEnter(AuchorBean bean);
    }

    public static final String TAG = "lashou_tag";
    @Override
    public void playGift(String giftId, IGiftShowListener listener) {
        if (effectPlayer != null) {
            effectPlayer.setGiftShowListener(listener);
            effectPlayer.play(giftId);
        }
    }

    @Override
    public void playGiftOnce(String giftId, IGiftShowListener listener) {
        if (effectPlayer != null) {
            effectPlayer.setGiftShowListener(listener);
            // Same as playGift, but with a repeat count of 1.
            effectPlayer.playRepeat(giftId, 1);
        }
    }

    @Override
    public void stopEffect() {
        if (effectPlayer != null) {
            effectPlayer.stop();
        }
    }
}
