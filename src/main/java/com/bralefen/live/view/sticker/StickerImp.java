/*
 * Shared base for the two sticker kinds: a factory picks the text or image subclass, and
 * layoutSticker sizes each sticker from its config, scaled to the screen width.
 */
package com.bralefen.live.view.sticker;

import android.graphics.RectF;

import com.bralefen.utils.DisplayUtils;

public abstract class StickerImp extends Sticker {

    public StickerImp(int type) {
        super(type);
    }

    /**
     * A text item gets a StickerText holding the given text; any other item gets a StickerImage,
     * and the text is dropped.
     */
    public static StickerImp create(boolean isText, String text) {
        if (isText) {
            return new StickerText(text);
        } else {
            return new StickerImage();
        }
    }

    /**
     * The given point becomes the top-left corner of the rectangle, and mThirdHeight keeps a third
     * of the scaled height.
     */
    public void layoutSticker(int centerX, int centerY) {
        // Scale is DisplayUtils.getScreenWidth() / baseX. For example, 1080 / 720 = 1.5, so a size_x of 200
        // gives a width of 300.
        float px = (float) DisplayUtils.getScreenWidth()  / (float) mConfig.baseX * 1.0f;
        float width = px * (float) mConfig.size_x;
        float height = px * (float) mConfig.size_y;
        mThirdHeight = height / 3;
        mRect.set(centerX, centerY, centerX + width, centerY + height);
    }
}
