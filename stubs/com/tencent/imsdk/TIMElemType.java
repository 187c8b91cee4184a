// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): the kind of a message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Custom,
    GroupTips
}
