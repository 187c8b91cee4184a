/*
 * Shows every image of a feed passed in the launching intent in a full-screen photo browse view,
 * and reports how long the screen stayed open when it is destroyed. onCreate reads the feed and
 * collects its image URLs through handleIntent. The activity closes itself when there is no
 * intent, no image list, or no usable URL. The view calls back through the host interface to close
 * the activity and to get the window's decor view as the share anchor.
 */
package com.bralefen.main.feed.photobrowse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.util.ArrayList;

public class PhotoBrowseActivity extends BaseFragmentActivity implements PhotoBrowseView.PhotoBrowseHostCallback {

    public static final String TAG = "PhotoBrowseActivity";
    private PhotoBrowseView browseView;
    private long startTime;
    private BaseFocusFeed feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        browseView = (PhotoBrowseView) findViewById(R.id.photos_container);
        browseView.setNeedAnim(false);
        handleIntent(getIntent());
        // The start time is taken after handleIntent, so the time spent reading the intent is not
        // counted in the duration reported by onDestroy.
        startTime = System.currentTimeMillis();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        feed = intent.getParcelableExtra("photo_info");
        ImageFeed imgFeed = (ImageFeed) feed.getRealFeed();
        if (imgFeed.images == null) {
            finish();
            return;
        }

        ArrayList<String> imgPics = new ArrayList<>();
        // Null entries are skipped, so a list that holds only nulls ends up empty and closes the
        // screen below.
        for (Image image : imgFeed.images) {
            if (image == null) {
                continue;
            }
            imgPics.add(image.image);
        }

        if (Utils.isEmpty(imgPics)) {
            finish();
            return;
        }
        LivingLog.debug(TAG, "handleIntent:imgPics:", imgPics);
        // Only the collected URLs are filled in; the second list starts empty and the third
        // argument is 0. The view gets the original feed alongside them.
        PhotoBrowseInfo info = PhotoBrowseInfo.create(imgPics, new ArrayList<String>(), 0);
        browseView.setData(feed, info);
        browseView.setPhotoBrowseHostCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        browseView.releaseResources();
        // feed stays null only when the intent was missing; a feed that closed early for lack of
        // images is still reported.
        if (feed != null) {
            // For example, opened at 1000 ms and destroyed at 4500 ms gives 3500, which is sent as
            // the string "3500".
            long enterTime = System.currentTimeMillis() - startTime;
            EventAgentWrapper.onEnterDetailEvent(this, "image", feed.relateid, UserUtils.getUserId(), String.valueOf(enterTime));
        }
    }

    @Override
    public void onDismissRequested() {
        finish();
    }

    @Override
    public View getShareAnchor() {
        return getWindow() == null ? null : getWindow().getDecorView();
    }

}
