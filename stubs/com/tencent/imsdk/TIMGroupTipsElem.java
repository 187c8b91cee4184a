// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): a group event element.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    private final int tipsType;

    TIMGroupTipsElem(int tipsType) {
        this.tipsType = tipsType;
    }

    public int getTipsType() {
        return tipsType;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
