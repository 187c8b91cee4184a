/*
 * Gift-send interceptor that passes the request down the chain only when the GiftView has both a
 * burst gift id and a burst model; otherwise it shows the select-a-gift toast and ends the chain
 * by not calling proceed.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

public class BurstVerifyInterceptor implements GiftSendInterceptor {

    @Override
    public void intercept(GiftSendRequestChain chain) {

        GiftSendRequest request = chain.request;
        GiftView giftView = request.giftView;

        if (TextUtils.isEmpty(giftView.burstData.giftId) || giftView.burstData.giftModel == null) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_selected_gift));
            return;
        }

        chain.proceed(request);
    }
}
