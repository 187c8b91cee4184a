// Stand-in for the ipaynow payment plugin (not served by any registry here): a payment never goes through; it answers failed (unpaid).
package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public void unCkeckEnvironment() {
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /** No payment service here: the receiver is told the payment failed. */
    public void pay(String payParams) {
        if (receiver != null) {
            ResponseParams params = new ResponseParams();
            params.respCode = "01";
            params.errorCode = "unavailable";
            params.respMsg = "payment service not available";
            receiver.onIpaynowTransResult(params);
        }
    }
}
