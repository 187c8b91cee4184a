package com.bralefen.main.exploretag.nearby;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Explore's nearby page: a refresh whose reply brings no feeds takes the feeds shown away, and the list still scrolls. */
@RunWith(RobolectricTestRunner.class)
public class ExploreNearbyFragmentTest {

    @Test
    public void aRefreshWithNoFeedsLeavesOnlyTheFooter() {
        FakeServer server = FakeServer.install();
        StringBuilder feeds = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            feeds.append(i == 0 ? "" : ",").append("{\"type\":4,\"feed\":{\"relateid\":\"v" + i + "\"}}");
        }
        server.reply("/feed/getFocusFeeds", "{\"offset\":\"\",\"more\":false,\"feeds\":[" + feeds + "]}");
        TitleCategoryBean category = new TitleCategoryBean();
        category.rank_name = TitleCategoryBean.NEARBY_CATEGORY;
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        // As ExploreTagPagerAdapter makes the page of a nearby category.
        ExploreNearbyFragment page = ExploreNearbyFragment.newInstance(args, 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        server.settle();
        RecyclerView list = ((RecyclerListViewWrapper) page.getView().findViewById(R.id.recycler_view_wrapper)).getRecyclerView();
        PhoneScreen.layOut(host.getWindow().getDecorView());

        server.reply("/feed/getFocusFeeds", "{\"offset\":\"\",\"more\":true}");
        page.onTabRefresh();
        server.settle();
        list.scrollBy(0, 3000);
        assertEquals(1, list.getChildCount());
    }
}
