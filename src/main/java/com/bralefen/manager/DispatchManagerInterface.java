/*
 * Package-private contract for dispatching chat events by kind: general chat, text, gifts, praise
 * and join or quit. It also declares start, stop and reset hooks, but sets no order of calls.
 */
package com.bralefen.manager;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatParise;
import com.bralefen.bean.chat.i.IJoinQuit;

/**
 * 聊天消息分发接口
 *
 */
interface DispatchManagerInterface {

    void onStart();

    void onStop();

    void dispatchReset();

    void dispatchChat(BaseChat chat);

    void dispatchChatText(BaseChatText chatText);

    void dispatchGift(ChatGift gift);

    void dispatchPraise(ChatParise praise);

    void dispatchJoinQuit(IJoinQuit joinQuit);
}
