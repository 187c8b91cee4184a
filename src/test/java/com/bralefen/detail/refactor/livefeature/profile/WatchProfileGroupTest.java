package com.bralefen.detail.refactor.livefeature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Tapping someone in a live room opens their profile card, loading until their data comes. */
@RunWith(RobolectricTestRunner.class)
public class WatchProfileGroupTest {

    @Test
    public void showingAUserOpensTheirCard() {
        FakeServer server = FakeServer.install().replyOnSettle("/user/getUserInfo", "{\"uid\":\"2002\",\"nickname\":\"Ann\"}");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        LiveFeed feed = new LiveFeed();
        feed.relateid = "room-1";
        feed.author = new AuchorBean();
        feed.author.uid = "3003";
        WatchProfileGroup group = new WatchProfileGroup(null).setActivity(room).setLiveFeed(feed);

        group.showProfile("2002", "", null);
        ShadowLooper.idleMainLooper();

        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals(View.VISIBLE, card.findViewById(R.id.xz).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.Ba).getVisibility());
        assertEquals("2002", group.currentUid());
        server.settle();
        assertEquals(View.GONE, card.findViewById(R.id.xz).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheCardWithAMessage() {
        FakeServer server = FakeServer.install();
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        LiveFeed feed = new LiveFeed();
        feed.relateid = "room-1";
        feed.author = new AuchorBean();
        feed.author.uid = "3003";
        WatchProfileGroup group = new WatchProfileGroup(null).setActivity(room).setLiveFeed(feed);

        group.showProfile("2002", "", null);
        server.settle();

        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, card.findViewById(R.id.xz).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.Ba).getVisibility());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
