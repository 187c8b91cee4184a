// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): told of group events.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
