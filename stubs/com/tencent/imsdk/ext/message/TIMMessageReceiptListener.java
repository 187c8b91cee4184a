// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): told of read receipts.
package com.tencent.imsdk.ext.message;

import java.util.List;

public interface TIMMessageReceiptListener {
    void onRecvReceipt(List<TIMMessageReceipt> receipts);
}
