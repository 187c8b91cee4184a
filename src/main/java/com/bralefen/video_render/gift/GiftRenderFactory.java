package com.bralefen.video_render.gift;

import com.bralefen.video_render.widget.GiftWidget;

/**
 * Creates the gift renderer for a gift type: png frames, WebM video or H.264 video.
 */
public class GiftRenderFactory {

    public static GiftRenderBase createRender(GiftWidget.GiftType type) {
        switch (type) {
            case Gift_PngList:
                return new GiftRenderPngList();
            case Gift_VideoH264:
                return new GiftRenderH264();
            default:
                return new GiftRenderVideo();
        }
    }
}
