package com.bralefen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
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

    /** The page shows the video that /feed/getFeedInfo sends for the tapped feed. */
    @Test
    public void showsTheVideoOfItsFeedInfoReply() {
        FakeServer server = FakeServer.install();
        server.reply("/feed/getFeedInfo", "{\"type\":4,\"feed\":{\"relateid\":\"v123\",\"title\":\"Sunset run\","
                + "\"mp4\":\"http://v.example/v123.mp4\"},\"author\":{\"uid\":\"1001\",\"nickname\":\"Ann\"}}");
        VideoDetailActivity detail = openFromFeed("v123");
        server.settle();

        assertEquals("v123", FakeServer.param(server.sent("/feed/getFeedInfo").get(0), "relateid"));
        assertEquals("@Ann", ((TextView) detail.findViewById(R.id.txt_host_name)).getText().toString());
        assertEquals("Sunset run", ((TextView) detail.findViewById(R.id.txt_host_desc)).getText().toString());
        // At 720x1280 the author's name and the back button are in sight over the player.
        PhoneScreen.layOut(detail.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(detail.findViewById(R.id.txt_host_name)));
        assertTrue(PhoneScreen.inSight(detail.findViewById(R.id.img_back)));
    }
}
