/*
 * Holds the changing state of one watched room (feed, anchor, audience, timing, gift time, room
 * config) and reports changes to listeners. Setters and notify methods that matter to the UI store
 * the value first and then call the single optional dataListener; notifyInteger also reaches every
 * listener added with addDataChangeListener. Party-room events go to pRoomListener directly
 * through notify methods, or are queued in the inner MessageHandler and delivered in batches on
 * flushMessages. reset clears per-session values but keeps listeners, feed and anchor; release
 * drops the added listeners and dataListener.
 */
package com.bralefen.detail.refactor;

import com.engine.logfile.HLog;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.user.bean.UserBean;
import com.fentavex.noble.NoblePushBean;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BaseStateBean {

    public static String TAG = "BaseStateBean";

    public LiveFeed feed;
    public AuchorBean anchor;
    public String relateId;
    public String index;

    /** Watched in landscape, and the video itself landscape. */
    public boolean watchLand;
    public boolean videoLand;
    public boolean isRecording;

    public void setVideoLand(boolean videoLand) {
        this.videoLand = videoLand;
    }

    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    public boolean ready;
    public boolean paused;

    /**
     * The list object lives as long as the bean; reset and release only clear it, so anyone
     * holding this reference sees it emptied rather than replaced.
     */
    public List<AuchorBean> audiences = new ArrayList<AuchorBean>();

    private boolean loaded;

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean mLoaded) {
        this.loaded = mLoaded;
    }

    public boolean closed;
    public int state;
    public int count = 0;

    /**
     * Latest gift time accepted by updateGiftTime for the current cached day; reset sets it back
     * to 0.
     */
    public long giftTime;
    private long startTime;
    private long endTime;
    public TreeMap<String, String> extras;

    public boolean visible;

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Compares day against the static GiftConstant.cacheDay, which every bean shares. A later day
     * replaces the cached day and takes time unconditionally; the same day takes time only if it
     * is not older than giftTime; an earlier day is ignored and nothing is reported. Example:
     * cacheDay 5 and giftTime 100: (6, 50) sets cacheDay 6 and giftTime 50; (5, 80) is dropped;
     * (5, 100) is accepted and reported again.
     */
    public void updateGiftTime(long day, long time) {
        if (day > GiftConstant.cacheDay) {
            HLog.log(TAG, "gift day = today:" + day + " - cacheday:" + GiftConstant.cacheDay);
            GiftConstant.cacheDay = day;
            this.giftTime = time;
            if (dataListener != null) {
                dataListener.onGiftTime(time);
            }
        } else if (day == GiftConstant.cacheDay){
            if (time >= giftTime) {
                this.giftTime = time;
                if (dataListener != null) {
                    dataListener.onGiftTime(time);
                }
            }
        }
    }

    /**
     * Every setter and notify method checks this for null, so a bean without a listener just
     * stores values silently.
     */
    public OnDataChangeListener dataListener;

    public interface OnDataChangeListener {

        void onLiveStart();

        void onLiveStop();

        void onCardRefresh();

        void onIntegerChanged(Integer n);

        void onFollowChanged(boolean followed, UserBean user);

        void onUnfollowed(UserBean user);

        void onFollowRefresh();

        void onGiftTime(long time);

        void onRoomConfigChanged(LiveRoomConfigBean config);

        void onPushSimu(PushSimuBean n);

        void onPushActive(PushActiveDialogBean n);

        void onStartTimeChanged(long startTime);

        void onEndTimeChanged(long endTime);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Reports on every call, even when the value is unchanged.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        if (dataListener != null) {
            dataListener.onStartTimeChanged(startTime);
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        if (dataListener != null) {
            dataListener.onEndTimeChanged(endTime);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setDataListener(OnDataChangeListener l) {
        this.dataListener = l;
    }

    /**
     * Without an anchor nothing is stored and nothing is reported; the same holds for
     * notifyUnfollowed.
     */
    public void updateFollowed(boolean followed, UserBean user) {
        if (anchor != null) {
            anchor.followed = followed;
            if (dataListener != null) {
                dataListener.onFollowChanged(followed, user);
            }
        }
    }

    public void notifyUnfollowed(UserBean user) {
        if (anchor != null) {
            this.anchor.followed = false;
            if (dataListener != null) {
                dataListener.onUnfollowed(user);
            }
        }

    }

    private LiveRoomConfigBean roomConfig;

    public void setRoomConfig(LiveRoomConfigBean config) {
        this.roomConfig = config;

        if (dataListener != null) {
            dataListener.onRoomConfigChanged(config);
        }

    }

    public boolean hasAnchorAndFeed() {
        return anchor != null && feed != null;
    }

    public void notifyPushSimu(PushSimuBean n) {
        if (dataListener != null) {
            dataListener.onPushSimu(n);
        }
    }

    public void notifyCardRefresh() {
        if (dataListener != null) {
            dataListener.onCardRefresh();
        }
    }

    /**
     * dataListener hears first, then the added listeners in the order they were added. No other
     * event reaches the added listeners.
     */
    public void notifyInteger(Integer n) {
        if (dataListener != null) {
            dataListener.onIntegerChanged(n);
        }
        for (OnDataChangeListener l : dataListeners) {
            l.onIntegerChanged(n);
        }
    }

    /**
     * Works like a set: addDataChangeListener skips null and anything already present. Only
     * release empties it.
     */
    private final List<OnDataChangeListener> dataListeners = new ArrayList<OnDataChangeListener>();

    /**
     * A listener beside dataListener: told of notifyInteger.
     */
    public void addDataChangeListener(OnDataChangeListener l) {
        if (l != null && !dataListeners.contains(l)) {
            dataListeners.add(l);
        }
    }

    public void notifyFollowRefresh() {
        if (dataListener != null) {
            dataListener.onFollowRefresh();
        }
    }

    /**
     * Goes to dataListener and pRoomListener only, not to listeners added with addMessageListener.
     */
    public void notifyPushActive(PushActiveDialogBean n) {
        if (dataListener != null) {
            dataListener.onPushActive(n);
        }
        if (pRoomListener != null) {
            pRoomListener.onPRoomPushActive(n);
        }
    }

    /**
     * After the fields are zeroed, the two setters report 0 to dataListener through
     * onStartTimeChanged and onEndTimeChanged. Listeners, feed, anchor, roomConfig and ready are
     * left as they are.
     */
    public void reset() {
        startTime = endTime = 0;
        setStartTime(0);
        setEndTime(0);
        giftTime = 0;
        closed = false;
        count = 0;
        paused = false;
        audiences.clear();
        loaded = false;
    }

    /**
     * dataListener and the added listeners are dropped here. The audiences list object stays, emptied.
     */
    public void release() {
        this.audiences.clear();
        this.dataListener = null;
        this.dataListeners.clear();
        this.pRoomListeners.clear();
    }

    /**
     * Protected so that subclasses can notify the primary party-room listener directly, outside
     * the MessageHandler batches.
     */
    protected OnNewPRoomMessageListener pRoomListener;

    public interface OnNewPRoomMessageListener {
        void onPRoomRefresh();

        void onPRoomTick(long time);

        void onPRoomChat(BaseChat chat);

        void onPRoomText(BaseChatText chat);

        void onPRoomGift(ChatGift gift);

        void onPRoomBossSeat(ProomBossSeatBean card);

        void onPRoomJoinQuit(IJoinQuit item);

        void onPRoomCardMessage(PRoomCardBean card);

        void onPRoomH5(PRoomH5Message h5);

        void onPRoomLinkMessage(PRoomLinkBean linkBean);

        void onPRoomPushActive(PushActiveDialogBean n);

        void onPRoomNoble(NoblePushBean nobleBean);
    }

    public void setPRoomListener(OnNewPRoomMessageListener l) {
        pRoomListener = l;
    }

    public OnNewPRoomMessageListener getPRoomListener() {
        return pRoomListener;
    }

    /**
     * Same rules as dataListeners: no null, no duplicates, and only release clears it.
     */
    private final List<OnNewPRoomMessageListener> pRoomListeners = new ArrayList<OnNewPRoomMessageListener>();
    /**
     * One handler per bean. Because it is an inner class, it reads the current listener fields
     * each time it flushes.
     */
    private final MessageHandler messageHandler = new MessageHandler();

    /**
     * A listener beside pRoomListener: gets the room messages too.
     */
    public void addMessageListener(OnNewPRoomMessageListener l) {
        if (l != null && !pRoomListeners.contains(l)) {
            pRoomListeners.add(l);
        }
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Takes the room's messages as the IM dispatches them and, on flush, hands each to the party
     * room listeners, then tells them the round is over.
     */
    public class MessageHandler {
        /**
         * Messages queued since the last flush, kept in arrival order; addMessage drops null.
         */
        private final List<Object> pending = new ArrayList<Object>();

        public void addMessage(Object msg) {
            if (msg != null) {
                pending.add(msg);
            }
        }

        /**
         * Copies the listener list and the pending messages, and clears pending before
         * dispatching. A message or listener added during delivery therefore shows up only in the
         * next flush. Each listener gets every message in order and then one onPRoomRefresh, even
         * when the batch was empty. The type checks are separate ifs, not else-ifs, so an object
         * that matches several types reaches each matching method in the order written.
         */
        public void flushMessages() {
            List<OnNewPRoomMessageListener> listeners = new ArrayList<OnNewPRoomMessageListener>(pRoomListeners);
            if (pRoomListener != null) {
                // Index 0 puts the primary listener first. An object that is also in
                // pRoomListeners appears twice and receives each batch twice.
                listeners.add(0, pRoomListener);
            }
            List<Object> messages = new ArrayList<Object>(pending);
            pending.clear();
            for (OnNewPRoomMessageListener l : listeners) {
                for (Object msg : messages) {
                    // Each listener method takes the kinds it knows; every chat also goes to
                    // onPRoomChat, which switches on its type.
                    if (msg instanceof ChatGift) {
                        l.onPRoomGift((ChatGift) msg);
                    }
                    if (msg instanceof IJoinQuit) {
                        l.onPRoomJoinQuit((IJoinQuit) msg);
                    }
                    if (msg instanceof ProomBossSeatBean) {
                        l.onPRoomBossSeat((ProomBossSeatBean) msg);
                    }
                    if (msg instanceof BaseChatText) {
                        l.onPRoomText((BaseChatText) msg);
                    }
                    if (msg instanceof BaseChat) {
                        l.onPRoomChat((BaseChat) msg);
                    }
                }
                l.onPRoomRefresh();
            }
        }
    }
}
