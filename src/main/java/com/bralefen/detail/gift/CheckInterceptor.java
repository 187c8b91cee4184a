/*
 * Gift-send interceptor that stops the chain with a toast when the GiftView has no feedId and
 * passes the request on otherwise.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

class CheckInterceptor implements GiftSendInterceptor {

    @Override
    public void intercept(GiftSendRequestChain chain) {
        /**
         * 是否有feedId
         */
        GiftSendRequest request = chain.request;
        if(TextUtils.isEmpty(request.giftView.feedId)){
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_live_info_getfail));
            return;
        }
        // Returning without proceed above means no later interceptor sees the request.
        chain.proceed(request);
    }

}
