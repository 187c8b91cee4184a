/*
 * Connects a room page to its IM: start wires the IM support, the mic-queue manager and the
 * message dispatch manager together and joins the room, and release undoes this. The dispatch
 * listener drains each message queue into the message handler of the room state, a bounded number
 * per call, and flushes the handler when a round completes. setRoomData must be called before
 * start, because initIm and every callback read getRoomData() without a null check.
 */
package com.bralefen.proom.model;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.im.wrapper.ProomImSupport;
import com.bralefen.manager.HandleMessageDispatchManager;
import com.bralefen.manager.OnDispatchListener;
import com.prinono.zego.MaixuManager;

import java.util.Queue;

public class ImModel extends BaseModel {
    public static String pageTag = "ProomItemPage";
    private ProomImSupport imSupport;
    private MaixuManager maixuManager;
    private HandleMessageDispatchManager dispatchManager;
    private OnDispatchListener<Queue<BaseChat>> dispatchListener;

    public ImModel(){
        imSupport = new ProomImSupport();
        maixuManager = new MaixuManager();
        dispatchManager = new HandleMessageDispatchManager();
        // Each queue callback polls at most count messages and returns how many it polled.
        // Messages that are null, or that arrive while the state or handler is missing, are still
        // counted and are lost.
        dispatchListener = new OnDispatchListener<Queue<BaseChat>>() {
            @Override
            public int onDispatchJoinQuit(Queue<BaseChat> iJoinQuits, int count) {
                int total = 0;

                // Example: with five queued and count 3, three are polled, 3 is returned and two
                // stay for the next call. The cast below requires this queue to hold only
                // IJoinQuit messages.
                while(iJoinQuits != null && iJoinQuits.size() > 0 && total < count) {
                    IJoinQuit msg = (IJoinQuit)iJoinQuits.poll();
                    ++total;
                    if (msg != null && getRoomData().stateBean != null && getRoomData().stateBean.getMessageHandler() != null) {
                        getRoomData().stateBean.getMessageHandler().addMessage(msg);
                    }
                }

                return total;
            }

            @Override
            public int onDispatchGift(Queue<BaseChat> chatGifts, int count) {
                int total = 0;

                while(chatGifts != null && chatGifts.size() > 0 && total < count) {
                    ChatGift msg = (ChatGift)chatGifts.poll();
                    ++total;
                    if (msg != null && getRoomData().stateBean != null && getRoomData().stateBean.getMessageHandler() != null) {
                        getRoomData().stateBean.getMessageHandler().addMessage(msg);
                    }
                }

                return total;
            }

            @Override
            public int onDispatchChatText(Queue<BaseChat> baseChatTexts, int count) {
                int total = 0;

                while(baseChatTexts != null && baseChatTexts.size() > 0 && total < count) {
                    BaseChatText msg = (BaseChatText)baseChatTexts.poll();
                    ++total;
                    if (msg != null && getRoomData().stateBean != null && getRoomData().stateBean.getMessageHandler() != null) {
                        getRoomData().stateBean.getMessageHandler().addMessage(msg);
                    }
                }

                return total;
            }

            @Override
            public int onDispatchOther(Queue<BaseChat> qita, int count) {
                int total = 0;

                while(qita != null && qita.size() > 0 && total < count) {
                    BaseChat msg = qita.poll();
                    ++total;
                    if (msg != null && getRoomData().stateBean != null && getRoomData().stateBean.getMessageHandler() != null) {
                        getRoomData().stateBean.getMessageHandler().addMessage(msg);
                    }
                }

                return total;
            }

            @Override
            public int onDispatchMessageIds(long[] msgIds) {
                // The ids are not read; 1 is reported for every call.
                return 1;
            }

            @Override
            public void onDispatchComplete() {
                // Messages added during the round are flushed in one step here, not one by one.
                if (getRoomData().stateBean != null && getRoomData().stateBean.getMessageHandler() != null) {
                    getRoomData().stateBean.getMessageHandler().flushMessages();
                }

            }
        };
    }

    /**
     * The room's data is loaded: its IM starts (without the loading dialog the base start shows).
     */
    @Override
    public void start() {
        // The base start is not called, so the listener's onStart does not run.
        initIm();
    }

    public void initIm() {
        dispatchManager.setDispatchListener(dispatchListener);
        if (imSupport != null) {
            imSupport.setMaixuManager(maixuManager);
            imSupport.setDispatchManager(dispatchManager);
            imSupport.setStateBean(getRoomData().stateBean);
            imSupport.registerEventBus();
            imSupport.joinLiveRoom();
        }

        // The manager checks whether it is allowed at each query, so a room that becomes inactive
        // stops it without a new listener.
        maixuManager.setListener(new MaixuManager.MyListener() {
            @Override
            public boolean isAllowed() {
                return getRoomData().isActive();
            }
        });
        // Without room info the manager is never started, while the IM join above still happens.
        if (getRoomData().roomInfo != null) {
            maixuManager.start(getRoomData().roomId, 0L, "public_room", getRoomData().roomInfo.publicroom);
        }
    }

    public void pause(){
        if (imSupport != null) {
            imSupport.joinRoomIfValid();
        }
    }

    /**
     * Leaves the room before detaching the dispatch listener, then stops and releases the manager.
     * Because imSupport becomes null, a second release or a later initIm skips every imSupport
     * step, but it calls the manager's stop and release again.
     */
    public void release(){
        if (imSupport != null){
            imSupport.unregisterEventBus();
            imSupport.leaveRoom();
        }
        if (dispatchManager != null){
            dispatchManager.setDispatchListener(null);
        }
        if (maixuManager != null){
            maixuManager.stop();
            maixuManager.release();
        }
        if (imSupport != null) {
            imSupport.unregisterNetworkListener();
            imSupport = null;
        }
    }
}
