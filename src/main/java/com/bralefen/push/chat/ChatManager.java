package com.bralefen.push.chat;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.ParseFullScreenJson;
import com.bralefen.user.UserUtils;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.gradual.GradualRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat list shown in a GradualRecycleView. It trims old entries, merges bursts of type
 * 10/193 entries while the room is busy, and times pauses of auto-scroll through handler messages.
 */
public class ChatManager implements WeakHandler.IHandler {
    private static final int MSG_UNPAUSE = 2;
    private static final int MSG_SPECIAL_PAUSE = 0xc9;
    private static final int MSG_LONG_PAUSE = 2001;

    /**
     * A type 99999 entry keeps the list paused for 20000 ms, unless requestResume ends the pause
     * sooner.
     */
    private static final int DEFAULT_PAUSE_DELAY = 20000;

    private List<BaseChatText> chatList = new ArrayList<BaseChatText>();
    private ChatAdapter adapter;
    private List<String> noticeQueue;
    private boolean memberJoinEnabled = false;
    private String currentUserId;
    //人满时的设定个数
    private int busyThreshold = 5;

    private GradualLayout layout;
    private GradualRecycleView listView;
    private int watchCount = 0;
    private int maxChatCount = 1000;
    private int listHeight = 0;
    private List<BaseChatText> pendingChats = new ArrayList<>();
    private AuchorBean anchor;
    private ChatBeanListener chatListener;
    private boolean tipsShown = false;
    private final int noticeDelay = 3000;
    private final int tipDelay = 1000;
    private ParseFullScreenJson fullScreenParser;
    WeakHandler handler;
    private boolean fullScreen;
    //统计周期内的消息条数
    private int recentMessageCount = 0;
    //是否为满人状态
    private boolean isBusy = false;
    /**
     * Length of one busy-counting window: 10 * 1000 = 10000 ms.
     */
    private int tipIntervalMs = 10*1000;
    public static final int DEFAULT_TIP_LIMIT = 30;

    public ChatManager(Context context, GradualLayout layout, boolean fullScreen) {
        handler = new WeakHandler(this);
        this.layout = layout;
        this.fullScreen = fullScreen;
        initView(context, layout.getListView());
    }

    public List<BaseChatText> getPendingChats() {
        return this.pendingChats;
    }

    public void addPendingChat(BaseChatText chatbase) {
        if (null == pendingChats) {
            pendingChats = new ArrayList<>();
        }

        this.pendingChats.add(chatbase);
    }

    /**
     * After this, getPendingChats returns null until addPendingChat creates a new list.
     */
    public void clearPendingChats() {
        if (null == this.pendingChats) {
            return;
        }
        this.pendingChats.clear();
        this.pendingChats = null;
    }

    private void initView(Context context, GradualRecycleView listView) {
        this.listView = listView;
        currentUserId = UserUtils.getUserId();

        listHeight = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.live_gradual_list_height);
        adapter = new ChatAdapter(context, chatList);
        this.listView.setAdapter(adapter);

        this.listView.addItemDecoration(new ChatAdapterDecoration(context));
        this.listView.setPausedSafeTips(true);
        // Settings are read once here, so later changes apply only to a new ChatManager. The busy
        // window runs only when the member-join switch is on.
        memberJoinEnabled = isMemberJoinSwitchOn();
        busyThreshold = PreferenceManager.getMemberJoinBusyThreshold();
        maxChatCount = PreferenceManager.getMaxChatCount();
        fullScreenParser = new ParseFullScreenJson(PreferenceManager.getFullScreenConfig());
        if (memberJoinEnabled) {
            scheduleBusyReset();
        }
    }

    /**
     * Removing the message first keeps only one cycle pending. Calling this again restarts the
     * window instead of adding a second timer.
     */
    public void scheduleBusyReset() {
        handler.removeMessages(MSG_BUSY_RESET);
        handler.sendEmptyMessageDelayed(MSG_BUSY_RESET, tipIntervalMs);
    }

    public void clearChats() {
        watchCount = 0;
        chatList.clear();
        listView.setPausedSafeTips(true);
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public void refreshChatList(List<BaseChatText> list) {
        adapter.notifyDataSetChanged();
    }

    public void refreshChatAdapter(){
        adapter.notifyDataSetChanged();
    }

    public void addChat(BaseChatText chatbase) {
        if(null == chatbase){
            return;
        }
        // Entries whose author is marked isYouke are dropped before anything is counted or shown.
        if (chatbase.mAuthorBean != null && chatbase.mAuthorBean.isYouke) {
            return;
        }
        // Fans-group level entries show only when show_notice is 1 and notice_text is non-empty.
        if (chatbase instanceof ChatFansGroupMemberLevel) {
            ChatFansGroupMemberLevel fansGroupMemberLevel = (ChatFansGroupMemberLevel) chatbase;
            if (fansGroupMemberLevel.show_notice != 1 || TextUtils.isEmpty(fansGroupMemberLevel.notice_text)) {
                return;
            }
        }
        boolean isNew = false;
        int position = 0;
        if (chatList.size() > 0) {
            //删除过多的聊天项
                int chatShowMax = maxChatCount;
                // Trimming runs before the new entry is added, so the list may hold maxChatCount +
                // 1 items. With max 1000 and 1001 items, the oldest 500 go and 501 stay. Max 600
                // drops 100, max 10 drops 5 and max 50 drops 10. A max of 0 or less turns trimming
                // off.
                if (chatList.size() > chatShowMax && chatShowMax > 0) {
                    int remove;
                    if (chatShowMax >= 1000) {
                        remove = 500;
                    } else if (chatShowMax >= 500) {
                        remove = 100;
                    } else if (10 >= chatShowMax) {
                        remove = chatShowMax / 2;
                    } else {
                        remove = 10;
                    }

                    int size = chatList.size();
                    List<BaseChatText> chats = new ArrayList<BaseChatText>(size - remove + 1);
                    chats.addAll(chatList.subList(remove, size));
                    chatList.clear();
                    chatList.addAll(chats);
                }

                //要判断是替换最后一条,还是新加
                BaseChatText recentLastChat = chatList.get(chatList.size() - 1);
                // While busy, a type 10/193 entry that follows another one replaces it in the same
                // row: isNew stays false and position points at that row. This collapses bursts
                // into one line. Otherwise the entry is appended.
                if (memberJoinEnabled && (recentLastChat.type == 10 || recentLastChat.type == 193)) {
                    if (chatbase.type == 10 ||
                            chatbase.type == 193) {
                        // Every entry added to a non-empty list counts toward the busy window,
                        // whatever its type.
                        recentMessageCount++;
                        if (isBusy) {
                            //如果人满了先清掉以前的tips显示
                            chatList.remove(recentLastChat);
                            chatList.add(chatbase);
                            position = chatList.size() - 1;
                        } else {
                            //如果没满直接加
                            chatList.add(chatbase);
                            position = chatList.size() - 1;
                            isNew = true;
                        }

                    } else {
                        //插入聊天项
                        recentMessageCount++;
                        chatList.add(chatbase);
                        position = chatList.size() - 1;
                        isNew = true;
                    }
                } else {
                    //插入聊天项
                    recentMessageCount++;
                    chatList.add(chatbase);
                    position = chatList.size() - 1;
                    isNew = true;
                }

        } else {
            // On an empty list, a type 10 entry from the anchor's own uid is not added, yet isNew
            // is still reported with position 0.
            if (anchor != null && chatbase.mAuthorBean != null && chatbase.type == 10) {
                if (!TextUtils.equals(anchor.uid, chatbase.mAuthorBean.getUid())) {
                    chatList.add(chatbase);
                }
            } else {
                chatList.add(chatbase);
            }
            isNew = true;
        }

        // Types 10 and 193 need a non-null mAuthorBean.
        if (chatbase.type == 10 || chatbase.type == 193) {
            updateWatchCount(chatbase);
        }

        if (layout != null) {
            // Types not listed here keep the current gradual style.
            switch (chatbase.type) {
                case 11:
                case 17:
                case 18:
                    layout.setGradualStyle(0);
                    break;
                case 9:
                case 30:
                case 35:
                    layout.setGradualStyle(1);
                    break;
            }
        }

        if (chatbase.type == 9) {
            // Only type 9 text is matched, and a non-empty match goes to the listener.
            String hit = fullScreenParser.matchKeyword(chatbase.text);
            if (!TextUtils.isEmpty(hit) && chatListener != null) {
                chatListener.onFullScreenText(hit);
            }
        }

        adapter.refreshItem(isNew, position);

        // Scrolls to the newest row only when the list is not paused and auto-scroll is on.
        if (!listView.isPaused() && listView.isAutoScroll()) {
            listView.scrollToPosition(chatList.size() - 1);
        }

        // Each pause below first removes its pending resume, so a repeat restarts the timer. -101
        // resumes after 5000 ms, -103 after 3*2*1000 = 6000 ms and 99999 after
        // DEFAULT_PAUSE_DELAY.
        if (chatbase.type == -101) {
            handler.removeMessages(MSG_UNPAUSE);
            listView.setPausedSafeTips(true);
            handler.sendEmptyMessageDelayed(MSG_UNPAUSE, 5000L);
        }

        if(chatbase.type == -103){
            handler.removeMessages(MSG_LONG_PAUSE);
            listView.setPaused(true);
            handler.sendEmptyMessageDelayed(MSG_LONG_PAUSE, 3*2*1000l);
        }

        if (null != chatbase && chatbase.type == 99999) {
            handler.removeMessages(MSG_SPECIAL_PAUSE);
            listView.setPaused(true);
            handler.sendEmptyMessageDelayed(MSG_SPECIAL_PAUSE, DEFAULT_PAUSE_DELAY);
        }
    }

    /**
     * Sends the 99999 resume message at once. The delayed one still fires later and only unpauses
     * again.
     */
    public void requestResume(){
        if(handler != null){
            handler.sendEmptyMessage(MSG_SPECIAL_PAUSE);
        }
    }

    private void updateWatchCount(BaseChatText chatbase) {
        // watchCount only grows. A tip is added only on an exact hit: 50, 100, 500, 1000 or a
        // multiple of 10000 such as 20000. A jump from 49 to 51 shows no tip. The tip goes after
        // the entry that raised the count.
        if (watchCount < chatbase.mAuthorBean.watches) {
            watchCount = chatbase.mAuthorBean.watches;
            boolean needShowWatchTips = watchCount == 50
                    || watchCount == 100
                    || watchCount == 500
                    || watchCount == 1000
                    || (watchCount >= 10000 && watchCount % 10000 == 0);
            if (needShowWatchTips) {
                BaseChatText watchTip = ChatLocalTips.createPeopleUp(watchCount);
                chatList.add(watchTip);
            }
        }
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
        this.adapter.setAnchor(anchor);
    }

    public void setFollowed(boolean followed) {
        if (this.anchor != null) {
            anchor.followed = followed;
            adapter.notifyDataSetChanged();
        }
    }

    public void setNoticeQueue(List<String> noticeQueue) {
        this.noticeQueue = noticeQueue;
    }

    private final static int MSG_BUSY_RESET = 1;


    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 0:
                // Each message 0 shows one notice. While notices remain, it reschedules itself
                // tipDelay (1000 ms) later, so queued notices come out one per second. Empty
                // strings are skipped but still use up a step.
                if (noticeQueue != null && noticeQueue.size() > 0) {
                    String notice = noticeQueue.get(0);
                    noticeQueue.remove(0);
                    if (!TextUtils.isEmpty(notice)) {
                        addChat(ChatLocalTips.createNoticeTip(notice));
                    }
                    if (noticeQueue != null && noticeQueue.size() > 0) {
                        handler.sendEmptyMessageDelayed(0, tipDelay);
                    }
                }
                break;
            case MSG_BUSY_RESET:
                //统计周期内的消息数超过配置值则判断为满人
                if (recentMessageCount > busyThreshold) {
                    isBusy = true;
                } else {
                    isBusy = false;
                }
                recentMessageCount = 0;
                // The count restarts every window, and the cycle reschedules itself until reset
                // removes it.
                handler.sendEmptyMessageDelayed(MSG_BUSY_RESET, tipIntervalMs);
                break;
            case MSG_UNPAUSE:
                handler.removeMessages(MSG_UNPAUSE);
                listView.setPaused(false);
                break;
            case MSG_SPECIAL_PAUSE:
                listView.setPaused(false);
                break;
            case MSG_LONG_PAUSE:
                handler.removeMessages(MSG_LONG_PAUSE);
                listView.setPaused(false);
                break;
        }
    }

    public void setChatListener(ChatBeanListener listener) {
        chatListener = listener;
    }

    public void setCommentClickListener(OnItemCommentClickListener listener){
        this.adapter.setOnItemCommentClickListener(listener);
    }

    /**
     * Stops the notice cycle and the busy window, which starts again only through
     * scheduleBusyReset. Pending chats become null and the list height goes back to WRAP_CONTENT.
     */
    public void reset() {
        handler.removeMessages(0);
        if (noticeQueue != null) {
            noticeQueue.clear();
        }
        chatList.clear();
        clearPendingChats();
        adapter.notifyDataSetChanged();
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listView.setLayoutParams(lp);
        this.tipsShown = false;
        recentMessageCount = 0;
        handler.removeMessages(MSG_BUSY_RESET);
        handler.removeMessages(MSG_UNPAUSE);
        handler.removeMessages(MSG_SPECIAL_PAUSE);
    }

    /**
     * Also drops the listener and releases the adapter.
     */
    public void release() {
        reset();
        chatListener = null;
        if (adapter != null) {
            adapter.release();
        }
    }

    private boolean isMemberJoinSwitchOn(){
        // Only the exact value "1" turns the switch on; a missing or different value leaves it
        // off.
        String str = PreferenceManager.getStringValue("chat_member_join_switch");
        if ("1".equals(str)){
            return true;
        }
        return false;
    }


    //**********回调接口区*************
    public interface ChatBeanListener {
        void onFullScreenText(String text);
    }

    public interface OnItemCommentClickListener{
        void onCommentClick(BaseChatText chatBaseText);
        void onCommentLongClick(BaseChatText chatBaseText);
    }
}
