package com.bralefen.detail;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.utils.ActivityJumpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchesListActivityTest {

    /** A tapped live feed opens its room, which shows the anchor it was given. */
    @Test
    public void tappedLiveFeedOpensItsAnchorsRoom() {
        Activity feedList = Robolectric.buildActivity(Activity.class).setup().get();
        LiveFeed feed = new LiveFeed();
        feed.type = 1;
        feed.relateid = "room-7";
        feed.author = new AuchorBean();
        feed.author.uid = "1001";
        feed.author.nickname = "Anchor Seven";

        ActivityJumpUtils.jumpFocuse(feed, feedList, "hot", "hot", 0, null);
        Intent intent = shadowOf(feedList).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), intent.getComponent().getClassName());

        WatchesListActivity room = Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("room-7", room.getLiveId());
        assertEquals("Anchor Seven", ((TextView) room.findViewById(R.id.text_host_icon)).getText().toString());
        assertEquals("@1001", ((TextView) room.findViewById(R.id.text_host_id)).getText().toString());
    }
}
