/*
 * Shows a list of BarBaseChat items in a RecyclerView with a single text-bubble view type. The
 * list passed in is stored by reference, not copied, so the caller's changes appear after the
 * adapter is notified. Each row's text comes from the chat's getChatText, given the current suid
 * from BarStateManager.
 */
package com.bralefen.bar.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarBaseChat;

import java.util.List;

public class BarChatAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_CHAT = 1;  //聊天气泡
    private LayoutInflater inflater;
    private List<BarBaseChat> chats;

    public BarChatAdapter(Context context, List<BarBaseChat> messages) {
        inflater = LayoutInflater.from(context);
        this.chats = messages;
    }

    /**
     * The position parameter actually receives the viewType from onCreateViewHolder. Any type
     * other than VIEW_TYPE_CHAT gives null, but getItemViewType only returns VIEW_TYPE_CHAT.
     */
    @NonNull
    public ChatHolder createChatHolder(@NonNull ViewGroup parent, int position) {
        final ChatHolder holder;
        if (position == VIEW_TYPE_CHAT) {
            View view = inflater.inflate(R.layout.list_item_bar_chat, null, false);
            holder = new ChatHolder(view);
        } else {
            holder = null;
        }
        return holder;
    }

    public void bindChatHolder(@NonNull ChatHolder holder, int position) {
        // Returns without binding if the list is null, the position is past its end, or the holder
        // has no text view.
        if (chats == null || chats.size() <= position) {
            return;
        }
        if (holder == null || holder.textView == null) {
            return;
        }
        // setBreakStrategy exists only from API 23, so older devices keep the default wrapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.textView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        BarBaseChat chat = chats.get(position);
        // The text is built again on each bind using the current suid, so the same chat can read
        // differently as that id changes.
        holder.textView.setText(chat.getChatText(BarStateManager.getInstance().getSuid()));
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return chats != null ? chats.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindChatHolder((ChatHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChatHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CHAT;
    }


    static class ChatHolder extends RecyclerView.ViewHolder {
        /**
         * Found once in the constructor and reused on each bind.
         */
        private TextView textView;

        public ChatHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.bar_chat_comment);
        }
    }

}
