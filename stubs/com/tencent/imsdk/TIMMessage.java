// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): a received message: its conversation, elements and send time.
package com.tencent.imsdk;

import java.util.List;

public class TIMMessage {
    private final TIMConversation conversation;
    private final List<TIMElem> elements;
    private final long timestamp;

    TIMMessage(TIMConversation conversation, List<TIMElem> elements, long timestamp) {
        this.conversation = conversation;
        this.elements = elements;
        this.timestamp = timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int index) {
        return elements.get(index);
    }

    /** Send time in seconds. */
    public long timestamp() {
        return timestamp;
    }
}
