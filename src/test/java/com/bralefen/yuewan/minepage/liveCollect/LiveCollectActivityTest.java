package com.bralefen.yuewan.minepage.liveCollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.main.MainActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mine page's collected count opens the collected rooms, which page on past the first twenty, and a room tapped opens. */
@RunWith(RobolectricTestRunner.class)
public class LiveCollectActivityTest {

    @Test
    public void collectedRoomsPageOnAndOpen() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        StringBuilder rooms = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            rooms.append(i > 1 ? "," : "").append("{\"prid\":\"").append(i).append("\",\"prname\":\"Room ").append(i)
                    .append("\",\"liveid\":\"70").append(i).append("\",\"isCollect\":true}");
        }
        FakeServer server = FakeServer.install().reply("/user/me", "{\"uid\":\"1001\",\"collects\":\"21\"}")
                .reply("/collect/my", "{\"offset\":20,\"more\":true,\"list\":[" + rooms + "]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabClicked(6, 10);
        server.settle();
        PhoneScreen.tap(main.findViewById(R.id.zi));
        LiveCollectActivity page = Robolectric.buildActivity(LiveCollectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        server.settle();

        // The user drags the list up to its end, which asks for the rooms after the first page's offset.
        server.reply("/collect/my", "{\"offset\":21,\"more\":false,\"list\":[{\"prid\":\"21\",\"prname\":\"Room 21\","
                + "\"liveid\":\"7021\",\"isCollect\":true}]}");
        View screen = PhoneScreen.layOut(page.getWindow().getDecorView());
        RecyclerView list = page.findViewById(R.id.Kb);
        for (int drag = 0; drag < 3; drag++) {
            long now = SystemClock.uptimeMillis();
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 1100, 0));
            for (int step = 1; step <= 10; step++) {
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 100, MotionEvent.ACTION_MOVE, 360, 1100 - step * 90, 0));
            }
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, 360, 200, 0));
            server.settle();
            PhoneScreen.layOut(screen);
        }
        assertEquals("20", FakeServer.param(server.sent("/collect/my").get(1), "offset"));
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, "Room 21", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(21, ((BaseEasyRecyclerAdapter<?>) list.getAdapter()).getRealItemCount());
        assertTrue(PhoneScreen.inSight(found.get(0)));

        PhoneScreen.tap(found.get(0));
        Intent room = shadowOf(page).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("7021", room.getStringExtra(WatchesListActivity.EXTRA_LIVE_ID));
    }
}
