/*
 * Holds the options for one image-viewer launch. These are the item list, the start index,
 * optional highlight rectangles and jump info, and the visibility flags, each set through a
 * chained setter. The static pendingBuilder carries one instance from
 * ImageNewScanActivity.Builder.start to the activity's onCreate within the same process.
 */
package com.bralefen.main.media.scan;

import android.graphics.Rect;

import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageScanBuilder implements Serializable {

    public List<LocalMediaData> items;

    /**
     * Off by default. When set, the holder shows a confirm button labelled with the item count.
     */
    boolean showConfirm;
    public boolean showHeader = true;
    public boolean showFooter = true;
    public boolean showPageNumber = true;
    public boolean showControls = true;
    public int position;
    public List<Rect> highlightRects;
    public AnchorSkillDetailBean.JumpToPRoomBean jumpInfo;

    /**
     * Wraps a single item in a new mutable list, so the only valid position is 0.
     */
    public ImageScanBuilder(LocalMediaData data) {
        this.items = new ArrayList<>();
        items.add(data);
    }

    /**
     * The given list is stored as is, not copied.
     */
    public ImageScanBuilder(List<LocalMediaData> items) {
        this.items = items;
    }

    public ImageScanBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public ImageScanBuilder setHighlightRects(List<Rect> rects) {
        this.highlightRects = rects;
        return this;
    }

    public ImageScanBuilder setJumpInfo(AnchorSkillDetailBean.JumpToPRoomBean info) {
        this.jumpInfo = info;
        return this;
    }

    public ImageScanBuilder setShowControls(boolean showControls) {
        this.showControls = showControls;
        return this;
    }

    public ImageScanBuilder setShowConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        return this;
    }

    public ImageScanBuilder setShowPageNumber(boolean showPageNumber) {
        this.showPageNumber = showPageNumber;
        return this;
    }

    public ImageScanBuilder setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        return this;
    }

    public ImageScanBuilder setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        return this;
    }

    /**
     * Written by the launcher and read in onCreate, but not cleared there, so it keeps holding the
     * last builder.
     */
    static ImageScanBuilder pendingBuilder;
}
