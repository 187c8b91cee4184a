package com.bralefen.proom.holder.abs;

import android.util.Log;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.push.PushActiveDialogBean;
import com.fentavex.noble.NoblePushBean;

/**
 * Not abstract, so it can be used directly as a do-nothing listener. Every callback either logs or
 * does nothing, and subclasses override only what they need.
 */
public class AbsNewPRoomMessageListener implements BaseStateBean.OnNewPRoomMessageListener {
    private static final String TAG = "AbsNewPRoomMessageListe";


    @Override
    public void h5MessageControl(PRoomH5Message msg) {
        Log.d(TAG, "h5MessageControl: ");
    }

    @Override
    public void nobleMessageControl(NoblePushBean bean) {
        Log.d(TAG, "nobleMessageControl: ");
    }

    @Override
    public void updateActiveDialog(PushActiveDialogBean data) {
        Log.d(TAG, "updateActiveDialog: ");
    }

    @Override
    public void updatePRoomIncome(long score) {
        Log.d(TAG, "updatePRoomIncome: ");
    }

    @Override
    public void showCardDialog(PRoomCardBean data) {
        Log.d(TAG, "showCardDialog: ");
    }

    @Override
    public void updatePRoomLink(PRoomLinkBean data) {
        Log.d(TAG, "updatePRoomLink: ");
    }

    /**
     * Unlike the logging callbacks above, refresh, chat, gift, boss-seat and join/quit events are
     * dropped silently unless a subclass overrides them.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onBaseChat(BaseChat chat) {
    }

    @Override
    public void onChatText(BaseChatText text) {
    }

    @Override
    public void onChatGift(ChatGift gift) {
    }

    @Override
    public void onBossSeatUpdate(ProomBossSeatBean bean) {
    }

    @Override
    public void onJoinQuit(IJoinQuit quit) {
    }

}
