/*
 * Opens the noble H5 pages when the indicator above the gift area is tapped, and cycles its images
 * on a timer. Each handled message shows the next image and schedules the next one 5 seconds
 * later, so the cycle runs until cancelRefresh removes the pending message. The handler runs on
 * the main looper, so showNext is always called on the UI thread.
 */
package com.bralefen.detail.gift;

import android.os.Looper;
import android.os.Message;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.detail.gift.views.NobleChangeImageView;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

/**
 * 处理 GiftView 礼物区域上方贵族等级的显示变更逻辑,包括定时切换贵族Image
 */
class NobleIndicatorChangeHelper implements WeakHandler.IHandler {
    /**
     * The only message id this helper posts; removeMessages uses it to keep at most one refresh
     * pending.
     */
    static final int MESSAGE_REFRESH = 288;
    private final NobleChangeImageView changeImageView;
    /**
     * Built with the main looper, so messages are handled on the UI thread whichever thread
     * schedules them.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    NobleIndicatorChangeHelper(NobleChangeImageView changeImageView) {
        this.changeImageView = changeImageView;
    }

    /**
     * The renewal image and noble users open PATRICIAN_URL. The privilege image opens the noble H5
     * page. A non-noble user with neither image shown gets that page with a history link on the
     * right.
     */
    void onNobleClick(String noblePrivilege, String nobleUrl) {
        if (changeImageView.isShowingRenewal()) {
            openH5(H5UrlConstants.PATRICIAN_URL, noblePrivilege, nobleUrl);
        } else if (changeImageView.isShowingPrivilege()) {
            openH5(StringUtils.getNobleUrl(), noblePrivilege, nobleUrl);
        } else {
            if (AuthorBeanHelper.hasNoble(UserUtils.getUserBean())) {
                openH5(H5UrlConstants.PATRICIAN_URL, noblePrivilege, nobleUrl);
            } else {
                JumpUtils.H5Inner.create(StringUtils.getNobleUrl())
                        .title(StringUtils.getString(R.string.gift_noble_privilege, new Object[]{}))
                        .showShare(false)
                        .setRightText(StringUtils.getString(R.string.gift_history, new Object[]{}))
                        .setRightTextColor("#979393")
                        .setRightUrl("https://h.example/static/html/noble/history.html")
                        .start();
            }
        }
    }

    private void openH5(String url, String noblePrivilege, String nobleUrl) {
        // Each page opened through here gets the same confirmation title and no share button.
        JumpUtils.H5Inner.create(url)
                .showShare(false)
                .title(StringUtils.getString(R.string.gift_order_confirm, new Object[]{}))
                .start();
    }

    void scheduleRefresh(boolean immediately) {
        // Any pending refresh is dropped first, so repeated calls never stack timers.
        handler.removeMessages(MESSAGE_REFRESH);
        if (immediately) {
            handler.sendEmptyMessage(MESSAGE_REFRESH);
        } else {
            // Delay in milliseconds, giving 5 seconds between image changes.
            handler.sendEmptyMessageDelayed(MESSAGE_REFRESH, 5000L);
        }
    }

    void cancelRefresh() {
        // The only way to stop the cycle, since each handled message schedules the next one.
        handler.removeMessages(MESSAGE_REFRESH);
    }

    @Override
    public void handleMessage(Message msg) {
        // Advances the image and then re-arms the 5-second delay. Message contents are not
        // checked.
        changeImageView.showNext();
        scheduleRefresh(false);
    }
}
