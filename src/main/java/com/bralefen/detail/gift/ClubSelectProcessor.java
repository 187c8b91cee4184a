/*
 * Gift-select step that gates fans-club gifts on the user's cached club for the anchor. Without a
 * cached club, or with a member level below the gift's minimum, it shows a toast, resets the burst
 * and stops the chain. Gifts that are not club gifts, and members who qualify, go on to the next
 * processor.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.ClubBean;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

public class ClubSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;
        ClubBean cachedClub = FansGroupManager.getInstance().getCachedClub(request.giftView.anchorUid);
        if (request.gift.isClubGift()) {
            if (cachedClub == null) {
                ToastUtils.showToast(BaseApplication.getContext(),StringUtils.getString(R.string.gift_need_fans_team) );
                request.giftView.resetBurst();
                return;
            }else if (cachedClub.member_level < request.gift.getMinClubMemberLevel()) {
                // The gift's own not_support_toast wins when it is present; the generic fans-level
                // string is the fallback.
                String toast = null;
                boolean hasExclusiveToast = false;
                if (request.gift.property != null && !TextUtils.isEmpty(request.gift.property.not_support_toast)) {
                    hasExclusiveToast = true;
                    toast = request.gift.property.not_support_toast;
                }
                if (!hasExclusiveToast) {
                    toast = StringUtils.getString(R.string.gift_need_fans_level);
                }
                ToastUtils.showToast(BaseApplication.getContext(),toast );
                request.giftView.resetBurst();
                return;
            }
        }

        chain.proceed(request);
    }
}
