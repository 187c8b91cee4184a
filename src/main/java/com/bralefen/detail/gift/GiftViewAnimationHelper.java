/*
 * Builds the animation listeners that drive GiftView's show and hide transitions. The show
 * listener makes the panel visible when the animation starts and again when it ends, then shows
 * the experience indicator. The hide listener locks touches while the animation runs. At the end
 * it hides the panel and notifies the cache, the callback, the room author views and the popup
 * observer, then unlocks touches.
 */
package com.bralefen.detail.gift;

import android.view.View;
import android.view.animation.Animation;

class GiftViewAnimationHelper {

    GiftView giftView;

    GiftViewAnimationHelper(GiftView giftView) {
        this.giftView = giftView;
    }

    /**
     * 展示动画监听器
     *
     * @return 动画监听器
     */
    public Animation.AnimationListener createShowListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                giftView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An invalid view skips the indicator and the final visibility call.
                if (giftView.isInvalid()) {
                    return;
                }
                //展示的时候显示出来
                giftView.setVisibility(View.VISIBLE);
                ExpFacade.getInstance().showIndicator();
            }
        };
    }


    public Animation.AnimationListener createHideListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                giftView.touchLocked = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (giftView.isInvalid()) {
                    return;
                }
                // INVISIBLE hides the panel but keeps its layout space; the notifications below
                // run only after that.
                giftView.setVisibility(View.INVISIBLE);
                GiftManagerCache.getInstance().onGiftViewClose(giftView.roomType, giftView.closeUpdateListener);
                if (giftView.giftCallBack != null) {
                    giftView.giftCallBack.onDismiss();
                }
                if (giftView.proomAuchorListView != null) {
                    giftView.proomAuchorListView.onGiftViewHide();
                }
                if (giftView.proomAuthorListener != null) {
                    giftView.proomAuthorListener.onGiftHidden();
                }
                if (giftView.popupObserver != null) {
                    giftView.popupObserver.hidePopup("gift");
                }
                giftView.touchLocked = false;
                // Clearing the animation last leaves none attached for the next show.
                giftView.clearAnimation();
            }
        };
    }
}
