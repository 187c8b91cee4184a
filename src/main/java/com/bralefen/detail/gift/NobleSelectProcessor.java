/*
 * A step in the gift-selection chain that enforces noble rules. It rejects voucher gifts for users
 * without a noble title, opens red packets directly under noble voucher payment, and blocks gifts
 * that need a higher noble level than the user has. Each rejection shows a toast and resets the
 * burst control. Only a gift that passes every check goes on to the next processor.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

/**
 * 处理贵族权限相关的选中礼物逻辑
 */
public class NobleSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest req = chain.request;

        NobilityManager nobilityManager = NobilityManager.getInstance();

        // 非贵族用户不能送券类礼物
        if ((req.gift.isVoucherGift() && !AuthorBeanHelper.hasNoble(req.anchor))) {
            // The selection is cleared only in this rejection, not in the level check below.
            req.giftView.selectedGift = null;
            if (req.gift.isBuffGift()) {
                // Buff gifts show the property's own not_support_toast when it is non-empty, and
                // otherwise a default level message. Other voucher gifts always get the need-noble
                // message.
                boolean isNoblePrivilegeNotSupport = (req.gift.property != null && !TextUtils.isEmpty(req.gift.property.not_support_toast));
                String toast = isNoblePrivilegeNotSupport ? req.gift.property.not_support_toast : StringUtils.getString(R.string.gift_cant_send_bynoble_level, new Object[]{});
                ToastUtils.showToast(BaseApplication.getContext(),
                        toast);
            } else {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_need_noble, new Object[]{}));
            }
            req.giftView.resetBurst();
            return;
        }

        // 贵族支付方式下选中红包礼物单独处理
        boolean isNoblePayment = AuthorBeanHelper.hasNoble(req.anchor)
                && PaymentMethod.isVoucherPayment();

        if (isNoblePayment && req.gift.isRedPacket()) {
            // A noble red packet paid by noble payment is opened here, as any red packet is, and
            // ends the chain.
            if (req.giftView.anchor != null) {
                // When the view has no anchor, nothing opens but the chain still ends here.
                req.giftView.hideGift(true);
                req.giftView.openRedPacket(req.giftView.anchor);
            }
            return;
        }

        // The user's level and the gift's required level both go through NobilityManager. A lower
        // user level blocks the gift; an equal or higher one, or a gift with no property,
        // continues. req.anchor must be non-null here.
        if (req.gift.property != null
                && nobilityManager.getNobleLevel(req.anchor.getNobleId()) < nobilityManager.getNobleLevel(String.valueOf(req.gift.property.noble_id))) {
            boolean isNoblePrivilegeNotSupport = (req.gift.property != null && !TextUtils.isEmpty(req.gift.property.not_support_toast));
            String toast = isNoblePrivilegeNotSupport ? req.gift.property.not_support_toast : StringUtils.getString(R.string.gift_cant_send_bynoble_level, new Object[]{});
            ToastUtils.showToast(BaseApplication.getContext(),
                    toast);
            req.giftView.resetBurst();
        } else {
            chain.proceed(req);
        }
    }
}
