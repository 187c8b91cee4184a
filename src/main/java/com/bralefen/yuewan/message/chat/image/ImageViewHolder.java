/*
 * Renders an image chat message inside the shared ChatViewHolder frame. initConetentView finds the
 * image, progress and root views. On each bind, setContentValue sizes the root and image through
 * getSingleContentSize and setRootViewLayout, then loads the message URL with Fresco.
 */
package com.bralefen.yuewan.message.chat.image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.newVersion.message.ImageMessage;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.yuewan.message.chat.ChatViewHolder;

public class ImageViewHolder extends ChatViewHolder<ImageMessage> {

    public SimpleDraweeView image;
    public TextView progress;
    public ViewGroup myRoot;

    public ImageViewHolder() {
        super();
    }

    /**
     * Element 0 of the result is the display width and element 1 the display height, as
     * setRootViewLayout uses them. Both sides are kept between 80dp and 120dp in pixels, and the
     * aspect ratio holds inside that range. For example, with 1dp = 2px (min 160, max 240), a
     * 1000x500 image gives realH 240 and realW 240*500/1000 = 120, which rises to 160, so the
     * result is [240, 160].
     */
    public static int[] getSingleContentSize(int maxW, int imageW, int imageH) {
        int[] size = new int[2];
        int maxWidth = DisplayUtils.getScreenWidth();
        maxWidth = DensityUtil.dip2px(BaseApplication.getContext(), 120);
        int MIN_WIDTH = DensityUtil.dip2px(BaseApplication.getContext(), 80);
        // Raising tiny sides to the minimum first also keeps the divisions below from dividing by
        // zero.
        imageW = Math.max(MIN_WIDTH, imageW);
        imageH = Math.max(MIN_WIDTH, imageH);

        int realW;
        int realH;
        if (imageW > imageH) {
            realH = imageW > maxWidth ? maxWidth : imageW;
            // Integer division truncates. The scaled side can then fall under the minimum, so the
            // clamp below lifts it back.
            realW = realH * imageH / imageW;
            if (realW > maxWidth) {
                realW = maxWidth;
            } else if (realW < MIN_WIDTH) {
                realW = MIN_WIDTH;
            }
        } else {
            realW = imageH > maxWidth ? maxWidth : imageH;
            realH = realW * imageW / imageH;
            if (realH > maxWidth) {
                realH = maxWidth;
            } else if (realH < MIN_WIDTH) {
                realH = MIN_WIDTH;
            }
        }
        size[0] = realH;
        size[1] = realW;
        return size;
    }

    @Override
    protected void setContentValue(ImageMessage message, int position) {
        int screenW = DisplayUtils.getScreenWidth();
        int[] rootSize = getSingleContentSize(screenW - DensityUtil.dp2px(140), message.width, message.height);

        String loadImage = message.url;

        setRootViewLayout(rootSize[0], rootSize[1]);
        FrescoImageLoader.getInstance().loadImage(image, FrescoImageLoader.addFileScheme(loadImage));
        updateState(message);
    }
    /**
     * New params are set only when the size has changed, which avoids a fresh layout pass on every
     * rebind. Views that have no params yet are left alone.
     */
    private void setRootViewLayout(int w, int h) {
        ViewGroup.LayoutParams layoutParams;
        layoutParams = myRoot.getLayoutParams();
        if (layoutParams != null && (layoutParams.width != w || layoutParams.height != h)) {
            layoutParams.width = w;
            layoutParams.height = h;
            myRoot.setLayoutParams(layoutParams);
        }

        layoutParams = image.getLayoutParams();
        if (layoutParams != null && (layoutParams.width != w || layoutParams.height != h)) {
            layoutParams.width = w;
            layoutParams.height = h;
            image.setLayoutParams(layoutParams);
        }
    }
    private void updateState(XMessage message) {
    }

    @Override
    protected void initConetentView(View contentView) {
        image = (SimpleDraweeView) contentView.findViewById(R.id.sc);
        progress = (TextView) contentView.findViewById(R.id.GA);
        myRoot = (ViewGroup) contentView.findViewById(R.id.se);
        // Clears the contentRootNeedBg flag inherited from ChatViewHolder for image messages.
        contentRootNeedBg = false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fL;
    }

}
