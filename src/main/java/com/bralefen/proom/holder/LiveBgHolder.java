/*
 * Draws the room background: a blurred copy of the feed cover set once in onCreate, and a
 * background image loaded as events arrive from the feed or from the mic layout's extra data. A
 * close button forwards clicks to MyListener. Blur and close button are hidden while both
 * layoutEnabled and customBgShown are set and shown otherwise, rechecked on every background load.
 */
package com.bralefen.proom.holder;

import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.page.ProomData;
import com.bralefen.utils.ViewUtils;

import javax.annotation.Nullable;

public class LiveBgHolder extends BaseViewHolder {
    private SimpleDraweeView bgImage;
    private SimpleDraweeView blurImage;
    private MyListener listener;
    private Button closeButton;
    /**
     * URL of the last image that finished loading; starts empty so the first non-empty URL always
     * loads.
     */
    private String currentUrl = "";

    /**
     * Code 1, and code 50 while ProomData.isActive, take the feed's pr_bg_img; code 2 takes the
     * layout's bg_img only when layouts are enabled and extra data exists.
     */
    @Override
    public void onEvent(int eventType, EventData data) {
        if (eventType == 1) {
            if (this.getRoomData().feed != null) {
                this.loadBackground(this.getRoomData().feed.pr_bg_img);
            }
        } else if (eventType == 2) {
            if (this.getRoomData().layoutEnabled && this.getRoomData().micLayout != null && this.getRoomData().micLayout.getExtra() != null) {
                this.loadBackground(this.getRoomData().micLayout.getExtra().bg_img);
            }
            return;
        } else if (eventType == 50) {
            this.getRoomData();
            if (ProomData.isActive && this.getRoomData() != null && this.getRoomData().feed != null) {
                this.loadBackground(this.getRoomData().feed.pr_bg_img);
            }
        }

    }

    private void loadBackground(final String url) {
        final String finalUrl = url;
        // Runs before the early return, so visibility follows the room flags even when the URL
        // hasn't changed.
        this.updateVisibility();
        // currentUrl is set only after a successful load and cleared when another load starts.
        // Repeating the URL of a pending or failed load starts it again. A null URL never matches
        // and clears the image.
        if (this.currentUrl.equals(finalUrl)) {
            return;
        }
        if (TextUtils.isEmpty(finalUrl)) {
            this.bgImage.setImageURI("");
            this.currentUrl = "";
        } else {
            this.currentUrl = "";
            FrescoImageLoader.getInstance().loadImageWithListener(this.bgImage, finalUrl, new BaseControllerListener<Object>() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    LiveBgHolder.this.currentUrl = url;
                }
            });
        }

    }

    private void updateVisibility() {
        if (this.getRoomData().layoutEnabled && this.getRoomData().customBgShown) {
            ViewUtils.hideView(this.blurImage);
            ViewUtils.hideView(this.closeButton);
        } else {
            ViewUtils.showView(this.blurImage);
            ViewUtils.showView(this.closeButton);
        }

    }

    @Override
    public void onCreate(int result) {
        this.bgImage = (SimpleDraweeView) this.getView().findViewById(R.id.vW);
        this.blurImage = (SimpleDraweeView) this.getView().findViewById(R.id.wx);
        this.closeButton = (Button) this.getView().findViewById(R.id.vY);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HLog.info("LiveBgHolder", "LiveBgHolder mCloseBtn--->onClick");
                LiveBgHolder.this.notifyClose();
            }
        });
        this.loadCoverImage();
    }

    private void loadCoverImage() {
        if (this.getRoomData().feed != null) {
            // Blur radius 10; loaded only in onCreate, so a feed that arrives later gets no
            // blurred cover here.
            FrescoImageLoader.getInstance().loadBlurredWithRadius(this.blurImage, this.getRoomData().feed.image, 10);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.listener = null;
        // Reset so a later reuse reloads even the same URL.
        this.currentUrl = "";
    }

    public void notifyClose() {
        if (this.listener != null) {
            this.listener.onClose();
        }

    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    public interface MyListener {
        void onClose();
    }
}
