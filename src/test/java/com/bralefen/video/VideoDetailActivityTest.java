package com.bralefen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bralefen.R;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.VerticalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on a video feed opens the video detail page on that one video; a feed with no video id
 * closes the page again.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private VideoDetailActivity openFromFeed(String relateId) {
        Activity feedList = Robolectric.buildActivity(Activity.class).setup().get();
        VideoFeed feed = new VideoFeed();
        feed.relateid = relateId;
        ActivityJumpUtils.jumpVideo(feedList, feed);
        return Robolectric.buildActivity(VideoDetailActivity.class,
                shadowOf(feedList).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsTheTappedVideoOrClosesWithoutOne() {
        VideoDetailActivity detail = openFromFeed("v123");
        VerticalViewPager pager = (VerticalViewPager) detail.findViewById(R.id.vp_loadings);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        assertTrue(openFromFeed("").isFinishing());
    }
}
