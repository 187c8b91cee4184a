/*
 * Gift-select step that refuses 3D gifts when the GiftView does not support them, clearing
 * selectedGift, showing a toast and resetting the burst without proceeding; all other gifts pass
 * on.
 */
package com.bralefen.detail.gift;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

public class Gift3DSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {

        GiftSelectRequest request = chain.request;
        if (request.gift.is3DGift() && !request.giftView.support3D) {
            request.giftView.selectedGift = null;
            ToastUtils.showToast(request.giftView.getContext(), StringUtils.getString(R.string.gift_cant_3dgift_by_aunchor));
            request.giftView.resetBurst();
            return;
        }
        chain.proceed(request);
    }
}
