// Stand-in for the Alipay payment SDK (not served by any registry here): no payment can be made, so pay answers unpaid (result status 4000, payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Alipay's status for an order that was not paid. */
    public static final String RESULT_STATUS_UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result format: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + RESULT_STATUS_UNPAID + "};memo={Alipay is not available};result={}";
    }
}
