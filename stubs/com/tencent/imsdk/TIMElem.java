// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): one element of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
