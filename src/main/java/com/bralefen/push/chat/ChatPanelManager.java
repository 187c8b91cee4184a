package com.bralefen.push.chat;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.proom.holder.ChatPanelHolder;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.chatpanel.ChatPanelRecycleView;

/**
 * 派对房聊天面板的消息列表：新消息追加到列表末尾。列表未暂停滚动时滚到最新一条，
 * 暂停时（用户在看旧消息）计入面板的未读数。历史消息不计未读。
 */
public class ChatPanelManager {
    private ChatPanelRecycleView listView;
    private HeaderEasyAdapter<BaseChatText> adapter;
    private ChatPanelHolder holder;

    public ChatPanelManager(ChatPanelRecycleView listView, HeaderEasyAdapter<BaseChatText> adapter, ChatPanelHolder holder) {
        this.listView = listView;
        this.adapter = adapter;
        this.holder = holder;
    }

    public void addChat(BaseChatText chat, boolean isHistory) {
        if (adapter == null || chat == null) {
            return;
        }
        adapter.addItem(chat);
        showNewest(isHistory);
    }

    /**
     * Inserts the chat at position; a position past the end appends it.
     */
    public void insertChat(BaseChatText chat, int position) {
        if (adapter == null || chat == null) {
            return;
        }
        int count = adapter.getItems().size();
        int index = position < 0 || position > count ? count : position;
        adapter.getItems().add(index, chat);
        adapter.notifyItemInserted(index);
        showNewest(false);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void release() {
        listView = null;
        adapter = null;
        holder = null;
    }

    private void showNewest(boolean isHistory) {
        if (listView == null) {
            return;
        }
        if (!listView.isPauseScroll) {
            listView.scrollToLastPosition();
        }
        if (holder != null) {
            holder.updateUnreadCount(isHistory ? 0 : 1);
        }
    }
}
