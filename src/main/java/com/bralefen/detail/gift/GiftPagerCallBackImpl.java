/*
 * Relays events from the gift pager, the experience facade and the title loader into the owning
 * GiftView by reading and writing its fields directly. Sending builds a GiftSelectRequest and runs
 * it through the view's selectProcessors chain from index 0. Showing the pager clears selection
 * and send controls according to the static GiftView.showType, and page changes update the dot
 * indicator and the recharge bar. Closing the pager reloads the welfare list. Several handlers
 * forward to giftView.giftCallBack only when it is non-null.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.detail.gift.callback.GiftPagerCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftTitleBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.gifttop.GiftTitleManager;
import com.bralefen.user.UserUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

class GiftPagerCallBackImpl implements
		ExpFacade.ExpEventCallback, GiftPagerCallBack, GiftTitleManager.OnGiftTitleInfoListener {
	/**
	 * The view every handler reads and mutates, set once by the constructor.
	 */
	GiftView giftView;

	GiftPagerCallBackImpl(GiftView giftView) {
		this.giftView = giftView;
	}
	@Override
	public void onGiftSent(GiftModel giftModel, int repeatTimes, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo) {

        // A null gift is ignored and no request is built.
        if (giftModel == null) {
            return;
        }
        // The user id is read at send time, so the request carries whoever is logged in at that
        // moment.
        GiftSelectRequest request = new GiftSelectRequest.Builder().setGiftView(giftView).setGiftModel(giftModel).setRepeatTimes(repeatTimes).setUserId(
                UserUtils.getUserId()).setPkInfo(pkInfo).
                build();
        // Starting at index 0 passes the request through the processors in list order, as far as
        // each one lets it continue.
        GiftSelectRequestChain chain = new GiftSelectRequestChain(0, giftView.selectProcessors, request);
        chain.proceed(request);
			
	}
	
	@Override
	public void onPagerShown() {
		// Both show types clear the experience state, drop the selection, hide the payment icon
		// outside special rooms, reset the top container and cancel the repeat timer. CIRCLE
		// resets sendView and RECT resets sendButton; any other type changes nothing.
		if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
			ExpFacade.getInstance().clear();
			giftView.selectedGift = null;
			giftView.sendView.resetDefaultNumber(false);
			giftView.sendView.setSendEnabled(false);
			if (!giftView.isSpecialRoom()) {
				giftView.changePaymentIcon.setVisibility(View.GONE);
			}
			giftView.topContainer.reset();
			giftView.cancelRepeatTimer();
		} else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
			ExpFacade.getInstance().clear();
			giftView.selectedGift = null;
			giftView.sendButton.setPanelVisible(false);
			giftView.sendButton.setSendEnabled(false);
			if (!giftView.isSpecialRoom()) {
				giftView.changePaymentIcon.setVisibility(View.GONE);
			}
			giftView.topContainer.reset();
			giftView.cancelRepeatTimer();
		}
	}

	@Override
	public void onPagerHidden() {
		giftView.resetBurst();
	}

	@Override
	public void onGiftPageChanged(int currentPage, int totalPages,
			boolean isSunRoom) {
		// The update is skipped while the view is invalid or has no indicator.
		if (giftView.isInvalid())
			return;

		if (giftView.giftIndicator == null)
			return;

		giftView.updateDotIndicator(currentPage, totalPages, false);
		// Sun rooms show their own recharge bar in place of the normal one.
		if (isSunRoom) {
			giftView.rechargeSunLayout.setVisibility(View.VISIBLE);
			giftView.rechargeLayout.setVisibility(View.GONE);
		} else {
			giftView.rechargeSunLayout.setVisibility(View.GONE);
			giftView.rechargeLayout.setVisibility(View.VISIBLE);
		}
		giftView.topContainer.reset();
	}

	@Override
	public void onPagerRefresh() {
		giftView.gotoLogin();
	}

	@Override
	public void onSelectionChanged(String address, String nickname) {
		if (giftView.giftCallBack != null) {
			giftView.giftCallBack.onJumpUrl(address, nickname);
		}
	}

	@Override
	public void onPkInfoUpdated(LinkPkGetPkInfoBean.ContextBean.PkinfoBean updatedPkInfo) {
		giftView.selectedPkInfo = updatedPkInfo;
		if (giftView.giftCallBack != null) {
			giftView.giftCallBack.onPkInfoUpdated(updatedPkInfo);
		}
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		// The loading flag is stored as newTipsShown and then forwarded as the tab-changed flag.
		giftView.newTipsShown = isLoading;
		if (giftView.giftCallBack != null) {
			giftView.giftCallBack.onSelectTabChanged(isLoading);
		}
	}

	@Override
	public void onPagerClosed() {
		// The fetched welfare list is applied only when the room type has no gift list of its own;
		// on failure the list is cleared with null, unless the view is invalid.
		GiftManagerCache.getInstance().getWelfareList(new GiftManagerCache.GetGiftWelfareBeanCallBack() {
			@Override
			public void onSuccess(GiftListBean giftListBean) {
				if (!GiftBaseCache.hasOwnGiftList(giftView.roomType)) {
					giftView.giftPager.updateWelfareList(giftListBean, giftView.horizontal);
					if (giftView.giftCallBack != null && giftListBean != null) {
						// The new-tips flag comes from the fetched list, not from a loading state.
						giftView.newTipsShown = giftListBean.showGiftNewTips();
						giftView.giftCallBack.onSelectTabChanged(giftView.newTipsShown);
					}
				}
			}

			@Override
			public void onFailure() {
				if (giftView.isInvalid())
					return;
				giftView.giftPager.updateWelfareList(null, giftView.horizontal);
			}
		});

	}

	@Override
	public void onExpEvent() {
		if (giftView == null) return;
		if (giftView.sendButton == null) return;
		GiftCustomRepeatBean customBean = giftView.sendButton.getSelectedBean();
		// The experience is recalculated only when both a custom repeat choice and a selected gift
		// exist.
		if (customBean != null && giftView.selectedGift != null) {
			ExpFacade.getInstance().updateExp(customBean, giftView.selectedGift);
		}
	}

    @Override
    public void onGiftTitleLoaded(GiftTitleBean result) {
        // A title is applied only if it matches the gift still selected, so a late reply for an
        // earlier selection is dropped.
        if (giftView != null && giftView.selectedGift != null && result!= null &&
                TextUtils.equals(giftView.selectedGift.giftid, result.giftid)) {

            giftView.topContainer.titleView.setTitleInfo(result);
        }
    }

    /**
     * Without a title the title strip stays as it is.
     */
    @Override
    public void onLoadError() {
    }

	public void hideGiftView() {
		if (giftView != null) {
			// Hides the gift view, passing false to hideGift.
			giftView.hideGift(false);
		}
	}
}
