/*
 * Hosts the same photo browse view inside a dialog that fills the screen, as an alternative to the
 * activity. Callers go through showPhotoBrowse or showPhotoBrowseWithShare, which return null for
 * null or invalid info. Otherwise they build the dialog, pass the loading callback and share flag
 * to the view, and show it without an activity transition. The view asks the dialog to dismiss and
 * for its decor view as share anchor. Back presses are forwarded to the view, and the view's
 * resources are released when the dialog's window detaches.
 */
package com.bralefen.main.feed.photobrowse;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;

public class PhotoBrowseDialog extends CustomBaseDialog implements PhotoBrowseView.PhotoBrowseHostCallback {

    private PhotoBrowseView browseView;

    /**
     * Private, so instances come only from the static show methods, which validate the info first.
     */
    private PhotoBrowseDialog(Activity activity, BaseFocusFeed feed, PhotoBrowseInfo photoInfo) {
        super(activity, R.style.no_anim_dialog);
        setOwnerActivity(activity);
        browseView = new PhotoBrowseView(activity);
        browseView.setData(feed, photoInfo);
        browseView.setPhotoBrowseHostCallback(this);
        setContentView(browseView);
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // With no window, the sizing below is skipped and the window keeps its defaults.
        if (getWindow() == null) {
            return;
        }
        // Fills the whole screen with no vertical offset; the edits to getAttributes() take effect
        // only through the setAttributes call at the end.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().y = 0;
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        getWindow().setAttributes(getWindow().getAttributes());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resources are released when the window detaches, which covers both dismiss and
        // cancel-on-outside-touch.
        browseView.releaseResources();
    }

    @Override
    public void onDismissRequested() {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the view instead of cancelling. The dialog closes only when the view calls
        // onDismissRequested or the user touches outside.
        browseView.dismiss();
    }

    @Override
    public View getShareAnchor() {
        return getWindow() == null ? null : getWindow().getDecorView();
    }

    private void setLoadingCallback(PhotoBrowseView.LoadingBitmapCallback callback) {
        browseView.setLoadingBitmapCallback(callback);
    }

    public static PhotoBrowseDialog showPhotoBrowse(Activity activity, BaseFocusFeed feed, PhotoBrowseInfo photoInfo, PhotoBrowseView.LoadingBitmapCallback callback) {
        // Same as showPhotoBrowseWithShare with the share option turned on.
        return showPhotoBrowseWithShare(activity, feed, photoInfo, true, callback);
    }

    public static PhotoBrowseDialog showPhotoBrowseWithShare(Activity activity, BaseFocusFeed feed, PhotoBrowseInfo photoInfo, boolean showShare, PhotoBrowseView.LoadingBitmapCallback callback) {
        if (photoInfo == null || !photoInfo.isValided()) {
            return null;
        }
        PhotoBrowseDialog photoBrowseDialog = new PhotoBrowseDialog(activity, feed, photoInfo);
        // The callback and share flag reach the view before show(), so they are in place for the
        // first display.
        photoBrowseDialog.setLoadingCallback(callback);
        photoBrowseDialog.setShowShare(showShare);
        photoBrowseDialog.show();
        // Passing 0 for both animations asks for no transition animation on the owning activity.
        activity.overridePendingTransition(0, 0);
        return photoBrowseDialog;
    }

    private void setShowShare(boolean showShare) {
        browseView.setShowShare(showShare);
    }


}
