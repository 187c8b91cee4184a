// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): the kind of a conversation.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C,
    Group
}
