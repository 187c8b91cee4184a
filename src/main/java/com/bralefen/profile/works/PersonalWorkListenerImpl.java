/*
 * Default tap handling for every profile work cell, with one onItemClick overload per item type.
 * ID videos open in IDVideoPlayActivity and image posts in a photo browser dialog. Live feeds go
 * through ActivityJumpUtils with the tags given at construction, and replay collections open the
 * author's collection screen. The class is abstract, so callers use a subclass, which may also
 * override shouldShowPageIndex.
 */
package com.bralefen.profile.works;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.bean.IDVideoFeed;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.main.feed.photobrowse.PhotoBrowseDialog;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;
import com.bralefen.main.pengpeng.IDVideoPlayActivity;
import com.bralefen.profile.me.ReplayCollectionActivity;
import com.bralefen.utils.ActivityJumpUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PersonalWorkListenerImpl implements PersonalWorkListener {

    /**
     * Used, together with pageTag, only when a live feed is tapped.
     */
    private String sourceTag;
    private String pageTag;

    public PersonalWorkListenerImpl(String sourceTag, String pageTag) {
        this.sourceTag = sourceTag;
        this.pageTag = pageTag;
    }

    @Override
    public void onItemClick(IDVideoFeed feed, View view) {
        IDVideoPlayActivity.startFromIdFeed(feed, view.getContext());
    }

    @Override
    public void onItemClick(ImageFeed feed, View view) {
        List<Image> list = feed.images;
        List<String> imageURLs = new ArrayList<>();
        // The view passed here is the cover drawee of PersonalImageWorkView, which is an
        // ImageView; its on-screen rectangle becomes the opening bounds.
        ImageView child = (ImageView) view;
        Rect bounds = new Rect();
        child.getGlobalVisibleRect(bounds);
        // every image opens from the bounds of the clicked cover
        List<Rect> boundsList = new ArrayList<>();
        for (Image i : list) {
            imageURLs.add(i.image);
            boundsList.add(bounds);
        }
        // Index 0 opens the browser at the first image. For example, a post with three images
        // gives three URLs and three references to the same Rect.
        PhotoBrowseInfo info = PhotoBrowseInfo.create(imageURLs, boundsList, 0);
        boolean showPageIndicator = shouldShowPageIndex();
        // view.getContext() must be an Activity for this cast to succeed, and the bitmap callback
        // returns null for every position.
        PhotoBrowseDialog dialog = PhotoBrowseDialog.showPhotoBrowseWithShare((Activity)view.getContext(), feed, info, showPageIndicator, new PhotoBrowseView.LoadingBitmapCallback() {
            @Override
            public Bitmap loadBitmap(int position) {
                return null;
            }
        });
        dialog.show();
    }

    /**
     * Hook for subclasses; by default the page indicator is shown.
     */
    protected boolean shouldShowPageIndex() {
        return true;
    }

    @Override
    public void onItemClick(LiveFeed feed, View view) {
        // pageTag and sourceTag are passed in that order, the reverse of the constructor's order.
        ActivityJumpUtils.jumpFocuse(feed, view.getContext(), pageTag, sourceTag, -1, null);
    }

    @Override
    public void onItemClick(ReplayCollectionInfo info, View view) {
        // Without an author there is no collection to open, so the tap is ignored.
        if (info == null || info.author == null) {
            return;
        }
        ReplayCollectionActivity.start(view.getContext(), info.author);
    }
}
