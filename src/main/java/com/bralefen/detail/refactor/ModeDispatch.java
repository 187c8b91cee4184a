/*
 * Keeps one current layout, LIVE or GAME, chosen by switchMode, and forwards other calls to it
 * when it exists. A shared ModeData flag records whether the mode is enabled. Changes made through
 * the ModeListener given to layouts, or through setPlaying, reach the layout via setModeActive
 * only when the flag actually changes. Once getMessageDispatcher has attached the listener, queues
 * from HandleMessageDispatchManager are drained into the layout in bounded batches; setHiddenState
 * and release detach it.
 */
package com.bralefen.detail.refactor;

import android.util.Log;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.detail.refactor.gamefeature.GameDispatch;
import com.bralefen.detail.refactor.livefeature.LiveDispatch;
import com.bralefen.manager.HandleMessageDispatchManager;
import com.bralefen.manager.OnDispatchListener;

import java.util.Queue;

/**
 * 直播间控制中心
 */

public class ModeDispatch {

    private static final String TAG = "ModeDispatch";
    private ModeData modeData = new ModeData();
    private ModeListener modeListener;

    private LayoutDispatchBase currentLayout;

    private HandleMessageDispatchManager messageDispatchManager = new HandleMessageDispatchManager();
    private OnDispatchListener<Queue<BaseChat>> dispatchListener;

    public ModeDispatch() {
        // Layouts report through this listener; setEnabled returns false for an unchanged value,
        // so repeated calls do not notify the layout again.
        modeListener = new ModeListener() {
            @Override
            public void onModeChanged(boolean enabled) {
                if (modeData.setEnabled(enabled)) {
                    if (currentLayout != null) {
                        currentLayout.setModeActive(modeData.getEnabled());
                    }
                }
            }

            @Override
            public boolean isModeEnabled() {
                return modeData.getEnabled();
            }
        };
        // Each dispatch method polls at most index items and returns how many it took, nulls
        // included; with no current layout it returns 0 and leaves the queue untouched. Example:
        // with five queued chats and index 3, three are polled and 3 is returned, leaving two.
        dispatchListener = new OnDispatchListener<Queue<BaseChat>>() {
            @Override
            public int onDispatchChats(Queue<BaseChat> chats, int index) {
                return dispatchChat(chats, index);
            }

            @Override
            public int onDispatchGifts(Queue<BaseChat> gifts, int index) {
                return dispatchGift(gifts, index);
            }

            @Override
            public int onDispatchJoinQuits(Queue<BaseChat> joinQuits, int index) {
                return dispatchJoinQuit(joinQuits, index);
            }

            @Override
            public int onDispatchTexts(Queue<BaseChat> messages, int index) {
                return dispatchText(messages, index);
            }

            // Needs at least two values, server time then bump; the result is 1 even when nothing
            // was forwarded.
            @Override
            public int onDispatchSyncTime(long[] i) {
                if (currentLayout != null && i != null && i.length >= 2) {
                    currentLayout.onSyncTimeWithFlag(i[0], i[1], 1);
                }
                return 1;
            }

            // An idle dispatcher resumes the current layout.
            @Override
            public void onDispatchIdle() {
                if (currentLayout != null) {
                    currentLayout.onResume();
                }
            }

            public int dispatchText(Queue<BaseChat> chats, int index) {
                int dispatchCount = 0;
                if (currentLayout != null) {
                    while (chats != null && chats.size() > 0 && dispatchCount < index) {
                        // The queue must hold only BaseChatText items here, as the cast fails
                        // otherwise; the same holds for IJoinQuit and ChatGift below.
                        BaseChatText chat = (BaseChatText) chats.poll();
                        dispatchCount++;
                        if (chat != null) {
                            currentLayout.onChatText(chat);
                        }
                    }
                }
                return dispatchCount;
            }

            public int dispatchJoinQuit(Queue<BaseChat> quits, int index) {
                int dispatchCount = 0;
                if (currentLayout != null) {
                    while (quits != null && quits.size() > 0 && dispatchCount < index) {
                        IJoinQuit quit = (IJoinQuit) quits.poll();
                        dispatchCount++;
                        if (quit != null) {
                            currentLayout.onJoinQuit(quit);
                        }
                    }
                }
                return dispatchCount;
            }

            public int dispatchGift(Queue<BaseChat> gifts, int index) {
                int dispatchCount = 0;
                if (currentLayout != null) {
                    while (gifts != null && gifts.size() > 0 && dispatchCount < index) {
                        ChatGift gift = (ChatGift) gifts.poll();
                        dispatchCount++;
                        currentLayout.onGiftMessage(gift);
                    }
                }
                return dispatchCount;
            }

            public int dispatchChat(Queue<BaseChat> messages, int index) {
                int dispatchCount = 0;
                if (currentLayout != null) {
                    while (messages != null && messages.size() > 0 && dispatchCount < index) {
                        BaseChat chat = messages.poll();
                        dispatchCount++;
                        if (chat != null) {
                            currentLayout.onChatMessage(chat);
                        }
                    }
                }
                return dispatchCount;
            }
        };
    }
    /**
     * An existing layout of the requested kind is kept; otherwise a new one is built and given the
     * current enabled flag, since it starts without it.
     */
    public void switchMode(boolean isGame) {
        if (isGame) {
            if (currentLayout == null || currentLayout.getState() != ModeStateMatch.State.GAME) {
                currentLayout = new GameDispatch(modeListener);
                if (modeData != null) {
                    currentLayout.setModeActive(modeData.getEnabled());
                }
            }
        } else {
            if (currentLayout == null || currentLayout.getState() != ModeStateMatch.State.LIVE) {
                currentLayout = new LiveDispatch(modeListener);
                if (modeData != null) {
                    currentLayout.setModeActive(modeData.getEnabled());
                }
            }
        }
    }

    /**
     * Attaches the listener on every call, so this also re-attaches it after setHiddenState; after
     * release the field is null, and null is attached.
     */
    public HandleMessageDispatchManager getMessageDispatcher() {
        messageDispatchManager.setDispatchListener(dispatchListener);
        return messageDispatchManager;
    }

    public LayoutDispatchBase getCurrentLayout() {
        return currentLayout;
    }

    public void setVideoLand(boolean isLand) {
        Log.e(TAG, "setVideoLand = " + isLand + " - " + currentLayout);
        if (currentLayout != null) {
            currentLayout.setVideoLand(isLand);
        }
    }

    public void setWatchLand(boolean isLand) {
        Log.e(TAG, "setWatchLand = " + isLand + " - " + currentLayout);
        if (currentLayout != null) {
            currentLayout.setWatchLand(isLand);
        }
    }

    /**
     * Detaches the dispatch listener whether hidden is true or false; getMessageDispatcher
     * attaches it again.
     */
    public void setHiddenState(boolean hidden) {
        if (currentLayout != null) {
            currentLayout.setHiddenState(hidden);
        }
        if (messageDispatchManager != null) {
            messageDispatchManager.setDispatchListener((OnDispatchListener<Queue<BaseChat>>) null);
        }
    }

    /**
     * onExit runs before the layout reference is cleared; the ModeData flag keeps its value.
     */
    public void release() {
        if (currentLayout != null) {
            currentLayout.onExit();
        }
        currentLayout = null;
        modeListener = null;
        dispatchListener = null;
        if (messageDispatchManager != null) {
            messageDispatchManager.setDispatchListener((OnDispatchListener<Queue<BaseChat>>) null);
        }
    }

    /**
     * Acts only when a layout is present; otherwise the flag is left unchanged. Playing turns the
     * flag on if it is off. Stopping turns it off if it is on, or, when it is already off, asks
     * the layout to refresh.
     */
    public void setPlaying(boolean playing) {
        if (currentLayout != null) {
            if (playing) {
                if (!modeData.getEnabled()) {
                    modeData.setEnabled(true);
                    currentLayout.setModeActive(modeData.getEnabled());
                }
            } else {
                if (modeData.getEnabled()) {
                    modeData.setEnabled(false);
                    currentLayout.setModeActive(modeData.getEnabled());
                } else {
                    currentLayout.onRefresh();
                }
            }
        }
    }

    public boolean isModeEnabled() {
        return modeData.getEnabled();
    }

    public void onBackPressed() {
        if (currentLayout != null) {
            currentLayout.onBackPressed();
        }
    }

    public void onTick() {
        if (currentLayout != null) {
            currentLayout.onTick();
        }
    }

    /**
     * Does nothing when there is no layout.
     */
    public void reset() {
        if (currentLayout == null) {
            return;
        }

        getCurrentLayout().onReset();
    }
}
