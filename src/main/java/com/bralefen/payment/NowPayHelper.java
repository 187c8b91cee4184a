/*
 * Wraps the NowPay plugin for one payment at a time. payNow stores the channel name and listener,
 * then, on the UI thread, creates the plugin once and starts the payment with itself as result
 * receiver. onIpaynowTransResult forwards the plugin's result with the stored channel to the
 * stored listener. Each payNow overwrites both fields, and destroy clears them.
 */
package com.bralefen.payment;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.cache.MessageCache;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

/**
 * 现在支付
 */

public class NowPayHelper implements ReceivePayResult {

    private String payChannelType;
    private OnIpayNowListener mOnIpayNowListener;
    private IpaynowPlugin mIpaynowplugin;

    /**
     * currentPayChannel 仅用于支付回调
     */
    public void payNow(final String payParams, String currentPayChannel, OnIpayNowListener onIpayNowListener) {
        // Empty parameters only show a toast; the listener is not stored and no callback follows.
        if (TextUtils.isEmpty(payParams)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.pay_params_empty));
            return;
        }
        payChannelType = currentPayChannel;
        mOnIpayNowListener = onIpayNowListener;

        // JobWorker is asked to run the plugin call on the UI thread, and onComplete holds that
        // work.
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object result) {
                LivingLog.logWarn("nowpay_debug", "payParams=====" + payParams);
                // Created on first use and reused by later payments until destroy clears it.
                if (mIpaynowplugin == null) {
                    mIpaynowplugin = IpaynowPlugin.getInstance().init(BaseApplication.getContext());
                    mIpaynowplugin.unCkeckEnvironment();
                }
                mIpaynowplugin.setCallResultReceiver(NowPayHelper.this)
                        .pay(payParams);
            }
        });
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // A result that arrives after destroy is dropped, because the listener is null by then.
        if (mOnIpayNowListener != null) {
            mOnIpayNowListener.onIpayNowCallBack(payChannelType, responseParams);
        }
    }

    public interface OnIpayNowListener {
        void onIpayNowCallBack(String payChannelType, ResponseParams responseParams);
    }

    public void destroy() {
        MessageCache.a().F();
        mOnIpayNowListener = null;
        mIpaynowplugin = null;
    }
}
