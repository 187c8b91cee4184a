package com.bralefen.main.feed.photobrowse.model;

import android.graphics.Rect;

import java.util.List;

/**
 * The photos to browse, the screen bounds each opens from and closes to, and the photo to open
 * at.
 */
public class PhotoBrowseInfo {

    private final List<String> photoUrls;
    private final List<Rect> viewLocalRects;
    private final int currentPhotoPosition;

    private PhotoBrowseInfo(List<String> photoUrls, List<Rect> viewLocalRects, int currentPhotoPosition) {
        this.photoUrls = photoUrls;
        this.viewLocalRects = viewLocalRects;
        this.currentPhotoPosition = currentPhotoPosition;
    }

    /**
     * viewLocalRects holds a Rect per photo, or nothing when there are no bounds to animate from.
     */
    @SuppressWarnings("unchecked")
    public static PhotoBrowseInfo create(List<String> photoUrls, List viewLocalRects, int currentPhotoPosition) {
        return new PhotoBrowseInfo(photoUrls, (List<Rect>) viewLocalRects, currentPhotoPosition);
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public List<Rect> getViewLocalRects() {
        return viewLocalRects;
    }

    public int getCurrentPhotoPosition() {
        return currentPhotoPosition;
    }

    public int getPhotosCount() {
        return photoUrls == null ? 0 : photoUrls.size();
    }

    /**
     * True when there is a photo at the position to open at.
     */
    public boolean isValided() {
        return currentPhotoPosition >= 0 && currentPhotoPosition < getPhotosCount();
    }
}
