package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.List;

/**
 * Ends the chain: it never calls chain.proceed, so no processor after it runs.
 */
public class CommonGiftSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;

        // The red packet is opened only when an anchor is set, but sending is disabled either way.
        if (request.gift.isRedPacket()) {
            if (request.giftView.anchor != null) {
                request.giftView.hideGift(true);
                request.giftView.openRedPacket(request.giftView.anchor);
            }

            if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                request.giftView.sendView.setSendEnabled(false);
            } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                request.giftView.sendButton.setSendEnabled(false);
            }
        } else if (!(request.gift.isGift() ||
                request.gift.isSunGift() || request.gift.isWelfare())) {
            // Anything that is not a gift, sun gift or welfare item is rejected, and the grid is
            // refreshed.
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_cant_send_by_edition));
            request.giftView.resetBurst();
            if (request.giftView.giftPager != null) {
                // 刷新gridView的显示
                request.giftView.giftPager.refresh(true);
            }
        } else {
            // The checks below run in order; each early return skips the burst and send-button
            // setup.
            if (request.giftView.isInvalid()) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_live_finish));
                request.giftView.hideGift(false);
                return;
            }

            if (TextUtils.isEmpty(request.giftView.feedId)) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_live_info_getfail));
                return;
            }

            // 贵族爵位礼物
            if (request.gift.isPrivilegeGift() && (request.gift.property != null && request.gift.property.level > 0)) {
                // For example, a property level of 5 rejects a user at level 4.
                if (UserUtils.getLevel() < request.gift.property.level) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_need_user_level, request.gift.property.level));
                    request.giftView.resetBurst();
                    return;
                }
            }

            // needReturn never aborts; it only stops the generic click toast at the end from
            // showing a second toast.
            boolean needReturn = false;
            if (request.gift.isActivityGift()) {
                List<String> activityGiftList = request.giftView.extraParams.get(request.giftView.anchorUid);
                String activityId = request.gift.getActivityId();
                // An activity gift passes only if the anchor's extraParams list contains its
                // activity id; otherwise the skip toast is shown and selection ends.
                if (activityGiftList != null && activityGiftList.size() > 0 && activityGiftList.contains(activityId)) {

                    String clickToast = request.gift.getClickToast();
                    if (!TextUtils.isEmpty(clickToast)) {
                        ToastUtils.showToast(BaseApplication.getContext(), clickToast);
                        needReturn = true;
                    }
                } else {
                    String activitySkipToast = request.gift.getActivitySkipToast();
                    if (!TextUtils.isEmpty(activitySkipToast)) {
                        ToastUtils.showToast(BaseApplication.getContext(), activitySkipToast);
                    }
                    request.giftView.resetBurst();
                    return;
                }
            } else if (request.gift.isInteractive()) {
                if (!request.giftView.interactive) {
                    // Falls back to the generic message when the gift has no toast of its own.
                    String not_support_toast = request.gift.getNotSupportToast();
                    if (TextUtils.isEmpty(not_support_toast)) {
                        not_support_toast = StringUtils.getString(R.string.gift_cant_aunchor);
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), not_support_toast);
                    request.giftView.resetBurst();
                    return;
                }
            }

            // Official PK only shows a tip; selection continues.
            if (request.giftView.isOfficialPk()) {
                String toast = StringUtils.getString(R.string.gift_send_to_official_tips);
                ToastUtils.showToast(BaseApplication.getContext(), toast);
                needReturn = true;
            }

            if (request.giftView.isNobleGift(request.pagePosition) && request.gift.isFaceU()) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_cant_by_game_living));
                request.giftView.resetBurst();
                return;
            }

            if (request.gift.isWelfare()) {
                if (request.gift.getSurplusNum() <= 0) {
                    // 没有剩余量
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_not_have));
                    request.giftView.resetBurst();
                    return;
                }
                // videoAnchor must be non-null when a welfare gift reaches this point.
                if (!request.gift.isWelfareAllowAuchorLevel(request.giftView.videoAnchor.authorlevel)) {
                    ToastUtils.showToast(BaseApplication.getContext(), request.gift.getNotSupportToast());
                    request.giftView.resetBurst();
                    return;
                }
            }

            if (!TextUtils.isEmpty(request.gift.getClickToast()) && !needReturn) {
                ToastUtils.showToast(BaseApplication.getContext(), request.gift.getClickToast());
            }
            // Runs before the repeat setup below, which reads burstData.giftModel.
            request.giftView.prepareBurst(request.gift);

            // Repeat rules: welfare items and repeat-disabled pages never repeat; PK pages repeat
            // only with consecutivePkEnabled and a gift that is not PK-free; other pages follow
            // consecutiveNormalEnabled. Show types other than CIRCLE and RECT change nothing.
            if (request.gift.isWelfare() || request.pagePosition == GiftBaseCache.welfareType) {
                if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                    request.giftView.sendView.resetDefaultNumber(false);
                } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                    request.giftView.sendButton.setPanelVisible(false);
                }
            } else if (GiftBaseCache.isPkType(request.pagePosition)) {
                boolean repeatable = request.gift.isSupportRepeatSendGift();
                if (!request.giftView.consecutivePkEnabled || request.gift.isPKFreeGift()) {
                    if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                        request.giftView.sendView.resetDefaultNumber(false);
                    } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                        request.giftView.sendButton.setPanelVisible(false);
                    }
                } else {
                    if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                        request.giftView.sendView.resetDefaultNumber(repeatable);
                        request.giftView.sendView.setGiftModel(request.giftView.burstData.giftModel);
                    } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                        request.giftView.sendButton.setPanelVisible(repeatable);
                        request.giftView.sendButton.setGift(request.giftView.burstData.giftModel);
                    }
                }
            } else {
                // A props page with no anchor ends selection here, so the send control is never
                // enabled.
                if (request.giftView.anchor == null && GiftBaseCache.isProomType(request.pagePosition)) {
                    request.giftView.resetBurst();
                    return; // 道具礼物不展示连击了
                }
                if (request.giftView.consecutiveNormalEnabled) {
                    if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                        request.giftView.sendView.resetDefaultNumber(request.gift.isSupportRepeatSendGift());
                        request.giftView.sendView.setGiftModel(request.giftView.burstData.giftModel);
                    } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                        request.giftView.sendButton.setPanelVisible(request.gift.isSupportRepeatSendGift());
                        request.giftView.sendButton.setGift(request.giftView.burstData.giftModel);
                    }
                }
            }

            // If a PK-free gift cannot be sent, a running repeat timer is marked cancelled,
            // finished by hand and dropped, and sending is disabled.
            if (!request.gift.canSendPKFreeGift()) {
                if (request.giftView.repeatTimer != null) {
                    request.giftView.timerCancelled = true;
                    request.giftView.repeatTimer.onFinish();
                    request.giftView.repeatTimer.cancel();
                    request.giftView.repeatTimer = null;
                }
                if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                    request.giftView.sendView.setSendEnabled(false);
                } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                    request.giftView.sendButton.setSendEnabled(false);
                }
                return;
            }

            // Sending is enabled only once the countdown is at or below zero; otherwise it stays
            // as it was.
            if (request.giftView.countdown <= 0) {
                if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                    request.giftView.sendView.setSendEnabled(true);
                } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                    request.giftView.sendButton.setSendEnabled(true);
                }
            }
        }
    }
}
