/*
 * Conversation list that, when an item is tapped, opens PrivateMsgDialog for that conversation
 * with its target id, title, cover and sixin_from, then marks the conversation read with its type
 * widened to long.
 */
package com.bralefen.yuewan.message.chat.common;

import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;

public class ChatConversationDialogFragment extends com.bralefen.yuewan.message.conversation.MessageChatFragment {

    @Override
    protected void onItemClickEvent(Conversation conversation) {
        PrivateMsgDialog.start(getActivity(),conversation.targetId,conversation.title,conversation.cover,sixin_from, false);
        ConversationInfoProvider.getInstance().markRead((long) conversation.type,conversation.targetId);
    }

}
