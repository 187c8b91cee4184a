// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): a message element of the app's own bytes.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private final byte[] data;

    TIMCustomElem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
