package com.bralefen.manager;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.i.IJoinQuit;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues a room's incoming messages by kind (joins and quits, gifts, texts, others) and hands them
 * to the listener on the main thread in rounds, at most BATCH of each kind per round, so a burst of
 * messages doesn't flood the screen. Rounds run while a listener is set.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class HandleMessageDispatchManager {
    private static final long INTERVAL_MS = 200;
    private static final int BATCH = 10;

    private final Queue joinQuits = new ConcurrentLinkedQueue();
    private final Queue gifts = new ConcurrentLinkedQueue();
    private final Queue texts = new ConcurrentLinkedQueue();
    private final Queue others = new ConcurrentLinkedQueue();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDispatchListener<Queue<BaseChat>> listener;
    private boolean audienceChanged;

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            OnDispatchListener<Queue<BaseChat>> l = listener;
            if (l == null) {
                return;
            }
            if (joinQuits.isEmpty() && gifts.isEmpty() && texts.isEmpty() && others.isEmpty()) {
                l.onDispatchIdle();
            } else {
                if (!joinQuits.isEmpty()) {
                    l.onDispatchJoinQuit(joinQuits, BATCH);
                }
                if (!gifts.isEmpty()) {
                    l.onDispatchGift(gifts, BATCH);
                }
                if (!texts.isEmpty()) {
                    l.onDispatchChatText(texts, BATCH);
                }
                if (!others.isEmpty()) {
                    l.onDispatchOther(others, BATCH);
                }
                l.onDispatchComplete();
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    /** Sets the listener and starts the rounds; null stops them (queued messages stay). */
    public void setDispatchListener(OnDispatchListener<Queue<BaseChat>> listener) {
        this.listener = listener;
        handler.removeCallbacks(round);
        if (listener != null) {
            handler.post(round);
        }
    }

    /** Queues a message by its kind: a join or quit, else a text, else another message. */
    public void dispatch(BaseChat chat) {
        if (chat instanceof IJoinQuit) {
            dispatchJoinQuit((IJoinQuit) chat);
        } else if (chat instanceof BaseChatText) {
            dispatchChatText((BaseChatText) chat);
        } else {
            dispatchChat(chat);
        }
    }

    public void dispatch(BaseChatText chat) {
        dispatchChatText(chat);
    }

    public void dispatch(IJoinQuit joinQuit) {
        dispatchJoinQuit(joinQuit);
    }

    public void dispatchChat(BaseChat chat) {
        if (chat != null) {
            others.add(chat);
        }
    }

    public void dispatchChatText(BaseChatText chat) {
        if (chat != null) {
            texts.add(chat);
        }
    }

    public void dispatchGift(BaseChat gift) {
        if (gift != null) {
            gifts.add(gift);
        }
    }

    public void dispatchJoinQuit(IJoinQuit joinQuit) {
        if (joinQuit != null) {
            joinQuits.add(joinQuit);
        }
    }

    public void notifyAudienceChanged(boolean changed) {
        audienceChanged = changed;
    }

    public void setAudienceChanged(boolean changed) {
        audienceChanged = changed;
    }

    public boolean isAudienceChanged() {
        return audienceChanged;
    }
}
