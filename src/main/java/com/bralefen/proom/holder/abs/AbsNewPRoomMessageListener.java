/*
 * Default implementation of BaseStateBean.OnNewPRoomMessageListener that a screen can use as is or
 * subclass, overriding only the message types it handles. The H5, noble, push-active, card and
 * link callbacks, and updatePRoomIncome, only write a debug log line. The tick, refresh, chat,
 * text, gift, boss-seat and join/quit callbacks do nothing at all. It keeps no per-instance state.
 */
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
 * Not abstract, so it can be created directly as an empty listener.
 */
public class AbsNewPRoomMessageListener implements BaseStateBean.OnNewPRoomMessageListener {
    private static final String TAG = "AbsNewPRoomMessageListe";


    @Override
    public void onPRoomH5(PRoomH5Message msg) {
        Log.d(TAG, "h5MessageControl: ");
    }

    @Override
    public void onPRoomNoble(NoblePushBean bean) {
        Log.d(TAG, "nobleMessageControl: ");
    }

    @Override
    public void onPRoomPushActive(PushActiveDialogBean data) {
        Log.d(TAG, "updateActiveDialog: ");
    }

    public void updatePRoomIncome(long score) {
        Log.d(TAG, "updatePRoomIncome: ");
    }

    @Override
    public void onPRoomTick(long time) {
    }

    @Override
    public void onPRoomCardMessage(PRoomCardBean data) {
        Log.d(TAG, "showCardDialog: ");
    }

    @Override
    public void onPRoomLinkMessage(PRoomLinkBean data) {
        Log.d(TAG, "updatePRoomLink: ");
    }

    @Override
    public void onPRoomRefresh() {
    }

    /**
     * Chat, text, gift, boss-seat and join/quit messages are dropped without logging, so a
     * subclass must override each one it needs.
     */
    @Override
    public void onPRoomChat(BaseChat chat) {
    }

    @Override
    public void onPRoomText(BaseChatText text) {
    }

    @Override
    public void onPRoomGift(ChatGift gift) {
    }

    @Override
    public void onPRoomBossSeat(ProomBossSeatBean bean) {
    }

    @Override
    public void onPRoomJoinQuit(IJoinQuit quit) {
    }

}
