/*
 * Contract for a chat-row holder. It exposes its view and the ids of its time views, accepts the
 * adapter's click and long-click listeners and the author, and binds a MessageChatEntry at a list
 * position.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;

public interface ChatBaseHolder {

    public int getChatType();

    public int getHolderId();

    public int getTimeLayoutId();

    public View getView(int type);

    public void setListeners(ChatAdapter.ChatAdapterOnclickListener l, ChatAdapter.ChatAdapterOnLongclickListener longclickListener);

    public void setAuthor(AuchorBean author);

    public void bindData(MessageChatEntry bean, int pos);

    public void setAvatarInfo(AuchorBean bean);

    /**
     * The adapter's display mode the holder was built for.
     */
    public int getDisplayMode();

}
