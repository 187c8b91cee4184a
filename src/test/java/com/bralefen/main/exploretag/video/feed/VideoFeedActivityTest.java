package com.bralefen.main.exploretag.video.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.exploretag.video.ExploreVideoAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.utils.VideoUtil;

import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A tag's video feed lists the videos of its reply; a tap where it is drawn opens that video's page. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedActivityTest {

    @Test
    public void listsTheTagsVideosAndOpensTheTappedOne() {
        FakeServer server = FakeServer.install();
        server.reply("/card/getCards", "{\"cards\":[]}");
        server.reply("/tag/getVideoFeeds", "{\"offset\":\"2\",\"more\":false,\"feeds\":{\"title\":\"new\",\"name\":\"tag_dance\","
                + "\"data\":[{\"type\":4,\"feed\":{\"relateid\":\"v1\"}},{\"type\":4,\"feed\":{\"relateid\":\"v2\"}}]}}");
        Activity tags = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumpUtils.jumpVideoFeedActivity(tags, "dance");
        VideoFeedActivity feed = Robolectric.buildActivity(VideoFeedActivity.class,
                shadowOf(tags).getNextStartedActivity()).setup().get();
        server.settle();

        VideoFeedFragment page = (VideoFeedFragment) feed.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = ((RecyclerListViewWrapper) page.getView()).getRecyclerView();
        PhoneScreen.layOut(feed.getWindow().getDecorView());
        List<BaseFeed> shown = ((ExploreVideoAdapter) list.getAdapter()).getFeeds();
        assertEquals(2, shown.size());
        assertEquals("v1", shown.get(0).relateid);
        // Tapped where it is drawn: nothing of the page's empty, error or loading views lies over it.
        PhoneScreen.tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent opened = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("v2", opened.getStringExtra(VideoUtil.EXTRA_RELATE_ID));
    }

    /** A page's list goes on after the videos its first load brought: the next page it asks for starts at that page's offset. */
    @Test
    public void asksForThePageAfterTheOnesShown() {
        FakeServer server = FakeServer.install();
        server.reply("/card/getCards", "{\"cards\":[]}");
        server.reply("/tag/getVideoFeeds", "{\"offset\":\"2\",\"more\":true,\"feeds\":{\"title\":\"new\",\"name\":\"tag_dance\","
                + "\"offset\":\"p2\",\"data\":[{\"type\":4,\"feed\":{\"relateid\":\"v1\"}}]}}");
        Activity tags = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumpUtils.jumpVideoFeedActivity(tags, "dance");
        VideoFeedActivity feed = Robolectric.buildActivity(VideoFeedActivity.class,
                shadowOf(tags).getNextStartedActivity()).setup().get();
        server.settle();

        // The list is shorter than the screen, so laying it out shows its footer, which asks for more.
        PhoneScreen.layOut(feed.getWindow().getDecorView());
        server.settle();
        List<Request> asked = server.sent("/tag/getVideoFeeds");
        assertEquals("tag_dance", FakeServer.param(asked.get(1), "name"));
        assertEquals("p2", FakeServer.param(asked.get(1), "offset"));
    }

    @Test
    public void showsTheTabsWhenALaterLoadBringsTwoPages() {
        FakeServer server = FakeServer.install();
        server.reply("/card/getCards", "{\"cards\":[]}");
        server.reply("/tag/getVideoFeeds", "{\"offset\":\"\",\"more\":false}");
        Activity tags = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumpUtils.jumpVideoFeedActivity(tags, "dance");
        ActivityController<VideoFeedActivity> controller = Robolectric.buildActivity(VideoFeedActivity.class,
                shadowOf(tags).getNextStartedActivity()).setup();
        server.settle();
        VideoFeedActivity feed = controller.get();
        assertEquals(View.GONE, feed.findViewById(R.id.id_stickynavlayout_indicator).getVisibility());

        // The tag now has picked videos as well as new ones; coming back to the screen loads again.
        server.reply("/tag/getVideoFeeds", "{\"offset\":\"2\",\"more\":false,"
                + "\"manual_hot\":{\"title\":\"hot\",\"name\":\"tag_dance_hot\",\"data\":[{\"type\":4,\"feed\":{\"relateid\":\"v1\"}}]},"
                + "\"feeds\":{\"title\":\"new\",\"name\":\"tag_dance\",\"data\":[{\"type\":4,\"feed\":{\"relateid\":\"v2\"}}]}}");
        controller.pause().resume();
        server.settle();

        ViewPager pages = (ViewPager) feed.findViewById(R.id.id_stickynavlayout_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.id_stickynavlayout_indicator).getVisibility());
    }
}
