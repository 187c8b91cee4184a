package com.bralefen.main.media.scan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gesture.ImageRefreshEvent;
import com.bralefen.main.media.gesture.OnAlphaChangeListener;
import com.bralefen.main.media.gesture.SmoothGestController;
import com.bralefen.main.media.gesture.SmoothPhotoView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.prinono.zego.uitl.PlayViewUtil;

/**
 * Pager item that shows one local image full width. Closing the viewer returns the stored position
 * as "param1" with RESULT_OK.
 */
public class PhotoViewHolder extends ItemViewHolder {
    public SmoothPhotoView photoView;
    private LocalMediaData mediaData;
    private float maxScale = 2.0f;

    private int position;
    private ImageScanBuilder builder;

    @Override
    public void onSetValues(Object obj, PositionInfo positionInfo) {
        LocalMediaData data = (LocalMediaData) obj;
        bindImage(data, positionInfo);
    }

    @Override
    public void onSetValues(Object obj, PositionInfo positionInfo, Object objx) {
        LocalMediaData data = (LocalMediaData) obj;
        refresh(data, positionInfo, objx);
    }

    public PhotoViewHolder(ImageScanBuilder builder) {
        super();
        this.builder = builder;
    }

    /**
     * setResult must come before finish() so the caller receives the position.
     */
    private void setResultAndFinish(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("param1", position);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * The result carries the holder's stored position field, not this argument.
     */
    public void finishAtPosition(int position) {
        setResultAndFinish((Activity) getContext());
    }


    @Override
    public void onCreate(int position) {
        photoView = (SmoothPhotoView) getView().findViewById(R.id.th);
        // Taps are forwarded to the item root so click handling set on the item also sees taps on
        // the image.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().performClick();
            }
        });

        photoView.setDrawingCacheEnabled(false);

        photoView.setOnAlphaChangeListener(new OnAlphaChangeListener() {
            @Override
            public void onAlphaChange(float alpha) {

            }
        });


        // Finishing a gesture (STATE_END) closes the viewer. The context check avoids casting a
        // null after the holder is detached.
        photoView.setOnTransformListener(new SmoothGestController.onTransformListener() {
            @Override
            public void onTransform(SmoothGestController.Status status) {
                if (status == SmoothGestController.Status.STATE_END) {
                    if (getContext() != null) {
                        setResultAndFinish((Activity) getContext());
                    }
                }
            }
        });
    }

    /**
     * Position and data are stored before any early return, so a finish triggered by the payload
     * reports the latest position. shouldFinish closes the viewer and shouldIgnore keeps the
     * current image. Any other payload, including null, rebinds.
     */
    public void refresh(LocalMediaData data, PositionInfo positionInfo, Object payload) {
        position = positionInfo.getPosition();
        this.mediaData = data;
        if (payload != null && payload instanceof ImageRefreshEvent) {
            ImageRefreshEvent ie = (ImageRefreshEvent) payload;
            if (ie.shouldFinish) {
                finishAtPosition(positionInfo.getPosition());
                return;
            } else if (ie.shouldIgnore) {
                return;
            }
        }
        bindImage(data, positionInfo);
    }

    public void bindImage(LocalMediaData data, PositionInfo positionInfo) {
        position = positionInfo.getPosition();
        this.mediaData = data;
        if (builder.mediaList != null) {
            positionInfo.getPosition();
            builder.mediaList.size();
        }

        // When either dimension is zero or unknown, the existing layout params and size are kept.
        if (data.width > 0 && data.height > 0) {
            int maxWidth = DisplayUtils.getScreenWidth();
            int maxHeight = PlayViewUtil.getMaxHeight();

            // fit to screen width, keeping the aspect ratio, capped at the maximum height
            int newWidth = maxWidth;
            // Only the height is clamped, and the width stays at screen width. For example, screen
            // 1080, image 800x600 gives 1080/800*600 = 810. With a max height of 700 this becomes
            // 700.
            int newHeight = (int) ((float) newWidth / data.width * data.height);
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
            }
            ViewGroup.LayoutParams lp = photoView.getLayoutParams();

            // Params are reassigned only on change, so rebinding an image of the same size does
            // not request a new layout.
            if (lp.width != newWidth || lp.height != newHeight) {
                lp.width = newWidth;
                lp.height = newHeight;
                photoView.setLayoutParams(lp);
            }
        }

        final String url = FrescoImageLoader.toFileUrl(data.path);

        FrescoImageLoader.getInstance().loadImage(photoView, url);


    }

    @Override
    public int getLayoutId() {
        return R.layout.fC;
    }
}
