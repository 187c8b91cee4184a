package com.bralefen.payment;

import android.text.TextUtils;

/**
 * 支付宝返回结果: the status code out of the client's answer, "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

    private static final String STATUS_PREFIX = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            int end = resultParam.lastIndexOf("}");
            if (resultParam.startsWith(STATUS_PREFIX) && end >= STATUS_PREFIX.length()) {
                resultStatus = resultParam.substring(STATUS_PREFIX.length(), end);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
