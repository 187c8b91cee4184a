/*
 * A mutable holder pairing an int sticker type with a sticker and two surface references, which
 * start as 0 and null.
 */
package com.bralefen.video_render.manager;

import com.bralefen.live.view.sticker.Sticker;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.WallpaperBaseSurface;

public class StickerInfo {
    public int stickerType = 0;
    public Sticker sticker = null;
    public WallpaperBaseSurface wallpaperSurface = null;
    public BitmapBaseSurface bitmapSurface = null;
}
