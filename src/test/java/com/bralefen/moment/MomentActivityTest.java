package com.bralefen.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.views.listview.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A feed's moments open the moment list, which shows the reply's moments under the date they began. */
@RunWith(RobolectricTestRunner.class)
public class MomentActivityTest {

    @Test
    public void showsTheMomentsWithTheirDate() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getMoments", "{\"offset\":\"2\",\"more\":0,"
                + "\"head\":{\"userInfo\":{\"uid\":\"20002\",\"nickname\":\"Host\"},\"publishtime\":\"2026-12-01 20:30:00\",\"smallvideos\":2},"
                + "\"list\":[{\"videoid\":\"m1\",\"recordtime\":1796157090000,\"watches\":5,\"praises\":1},"
                + "{\"videoid\":\"m2\",\"recordtime\":1796157150000,\"watches\":9,\"praises\":3}]}");

        Activity feedList = Robolectric.buildActivity(Activity.class).setup().get();
        VideoFeed feed = new VideoFeed();
        feed.relateid = "live-7";
        new LinearFeedListenerImpl().openMoments(new View(feedList), feed);
        MomentActivity moments = Robolectric.buildActivity(MomentActivity.class,
                shadowOf(feedList).getNextStartedActivity()).setup().get();
        server.settle();

        assertEquals("live-7", FakeServer.param(server.sent("/feed/getMoments").get(0), "relateid"));
        RefreshListView list = (RefreshListView) moments.findViewById(R.id.listview);
        // The list fills the phone screen under the top bar, its rows drawn on it.
        PhoneScreen.layOut(moments.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(list) && list.getHeight() == PhoneScreen.HEIGHT);
        assertEquals("2026-12-01", ((TextView) list.findViewById(R.id.user_time)).getText().toString());
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).findViewById(R.id.moment_item_layout) != null ? 1 : 0;
        }
        assertEquals(2, rows);
    }
}
