// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): a read receipt.
package com.tencent.imsdk.ext.message;

public class TIMMessageReceipt {
}
