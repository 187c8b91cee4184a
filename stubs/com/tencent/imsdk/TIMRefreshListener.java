// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): told when conversations are refreshed.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
