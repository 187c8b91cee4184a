// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): IM cloud service; answers through the callbacks passed in.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
}
