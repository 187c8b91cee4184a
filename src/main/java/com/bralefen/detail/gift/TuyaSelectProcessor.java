/*
 * Handles choosing a graffiti gift in the gift-select chain. A graffiti gift is checked against
 * the view's graffiti support flag, its landscape flag and the gift's cached icon, and the first
 * failed check shows a toast and stops. Any other gift is passed on through chain.proceed. When
 * all checks pass, a TuyaGiftModel is filled from the gift's id, cached icon path, price and GP
 * gift id.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.detail.gift.model.tuya.draw.TuyaGiftModel;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

/**
 * 涂鸦礼物选择 processor
 */
public class TuyaSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;
        if (request.gift.isTuyaGift()) {
            // The order of the checks decides which toast the user sees: an unsupported view wins
            // over landscape, and landscape wins over a missing icon.
            if (!request.giftView.tuyaSupported) {
                ToastUtils.showToast(request.giftView.getContext(), StringUtils.getString(R.string.gift_cant_graffiti_by_aunchor, new Object[0]));
                return;
            }
            if (request.giftView.horizontal) {
                ToastUtils.showToast(request.giftView.getContext(), StringUtils.getString(R.string.gift_cant_graffiti_by_landstate, new Object[0]));
                return;
            }
            // The cached path is what TuyaSurfaceView later decodes with BitmapFactory.decodeFile,
            // so an empty result ends selection with the loading toast instead of building a model
            // with no icon file.
            String icon = FileUtils.getCachePath(request.gift.icon);
            if (TextUtils.isEmpty(icon)) {
                ToastUtils.showToast(request.giftView.getContext(), StringUtils.getString(R.string.gift_wait_graffiti_loading, new Object[0]));
                return;
            }
            TuyaGiftModel tuyaModel = new TuyaGiftModel();
            tuyaModel.giftId = request.gift.giftid;
            tuyaModel.giftIcon = icon;
            tuyaModel.price = request.gift.getPrice();
            tuyaModel.gPGiftId = request.gift.getGPGiftId();
        } else {
            // 不是涂鸦礼物，交给下一个 processor 处理
            chain.proceed(request);
        }
    }
}
