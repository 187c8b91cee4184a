/*
 * Shows a web page for the room inside a frame container. The first updateData creates a
 * CommonH5Holder that loads the bean's URL and room into the container. Later calls only hand it
 * the new room bean, and every call makes the container visible.
 */
package com.bralefen.proom.holder;

import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.R;
import com.bralefen.h5Dialog.CommonH5Holder;
import com.bralefen.h5Dialog.H5DialogManager;
import com.bralefen.h5Dialog.PRoomH5Bean;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.view.ShowGiftPannelParams;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.rx.RxUtils;

public class H5LiveHolder extends BaseViewHolder {
    
    private CommonH5Holder commonHolder;
    private FrameLayout container;
    private IH5LiveListener listener;

    public String webUrl;
    public PRoomH5Bean h5Bean;

    public H5LiveHolder(IH5LiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(int result) {
        // Must be found here before updateData runs, since updateData attaches to and shows this
        // container.
        container = (FrameLayout) findView(R.id.wr);

    }

    @Override
    public void onEvent(int eventType, EventData eventData) {

    }

    private void createCommonHolder() {
        commonHolder = new CommonH5Holder(new CommonH5Holder.IH5Listener() {
            @Override
            public void onClose() {
                // INVISIBLE keeps the container's layout space; the next updateData makes it
                // visible again.
                container.setVisibility(View.INVISIBLE);
            }

        });
        commonHolder.setLiveListener(listener);
        commonHolder.load(getContext(), webUrl);
        commonHolder.attachTo(container);
        commonHolder.loadRoom(h5Bean);
    }

    public void updateData(final PRoomH5Bean bean) {
        // Posted to the main thread because it touches views. A later bean's web_url is stored in
        // webUrl, but once the holder exists no new URL is loaded.
        RxUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webUrl = bean.web_url;
                h5Bean = bean;
                if (commonHolder == null) {
                    createCommonHolder();
                } else {
                    commonHolder.loadRoom(h5Bean);
                }
                container.setVisibility(View.VISIBLE);
                LivingLog.e(H5DialogManager.TAG, "H5LiveHolder-->updateData--" + bean.toString());
            }
        });

    }

    public interface IH5LiveListener {
        void onClose();

        void onUserProfile(H5Holder.UserProfileEvent event);

        void onGiftPanel(ShowGiftPannelParams giftParams);
    }
}
