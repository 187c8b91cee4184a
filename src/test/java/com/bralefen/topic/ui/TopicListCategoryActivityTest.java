package com.bralefen.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video.VideoDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A tag's topic page, opened as the search page's tags open it, lists the tag's served feeds; a tap on one opens its video. */
@RunWith(RobolectricTestRunner.class)
public class TopicListCategoryActivityTest {

    @Test
    public void listsTheTagsFeedsAndOpensTheTappedOne() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getCategoryFeeds", "{\"offset\":\"2\",\"more\":false,\"sections\":[{\"title\":\"Hot\",\"name\":\"dance\",\"feeds\":["
                + "{\"type\":4,\"author\":{\"uid\":\"2001\",\"nickname\":\"Lily\"},\"feed\":{\"relateid\":\"v1\",\"title\":\"Spin\",\"mp4\":\"http://v.example/1.mp4\",\"width\":720,\"height\":1280}},"
                + "{\"type\":4,\"author\":{\"uid\":\"2002\",\"nickname\":\"Tom\"},\"feed\":{\"relateid\":\"v2\",\"title\":\"Jump\",\"mp4\":\"http://v.example/2.mp4\",\"width\":720,\"height\":1280}}]}]}");
        server.reply("/card/getCards", "{\"cards\":[]}");
        server.reply("/tag/getTagList", "{\"list\":[{\"tag\":\"dance\"},{\"tag\":\"music\"}]}");

        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumpUtils.jumpTopicListCategoryActivity(search, "dance", "tag_dance", "banner_tag_dance", false, false);
        TopicListCategoryActivity topic = Robolectric.buildActivity(TopicListCategoryActivity.class,
                shadowOf(search).getNextStartedActivity()).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));

        assertEquals("tag_dance", FakeServer.param(server.sent("/feed/getCategoryFeeds").get(0), "name"));
        ViewGroup list = topic.findViewById(R.id.id_stickynavlayout_innerscrollview);
        PhoneScreen.layOut(topic.getWindow().getDecorView());
        List<FeedGridView> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FeedGridView) {
                cards.add((FeedGridView) list.getChildAt(i));
            }
        }
        assertEquals(2, cards.size());
        assertEquals("Spin", ((TextView) cards.get(0).findViewById(R.id.hot_new_grid_nick_name)).getText().toString());
        assertTrue(PhoneScreen.inSight(cards.get(0)) && PhoneScreen.inSight(cards.get(1)));

        PhoneScreen.tap(cards.get(0));
        Intent video = shadowOf(topic).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v1", video.getStringExtra("relateid"));
    }
}
