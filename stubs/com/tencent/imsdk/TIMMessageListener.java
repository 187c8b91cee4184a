// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): told of new messages.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true when the messages are handled. */
    boolean onNewMessages(List<TIMMessage> messages);
}
