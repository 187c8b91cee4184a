package com.bralefen.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A fan opens a host's fans group page and taps the members tab: the served members are listed in sight, the list's top
 * uncovered; a finger swipe between the tabs moves the pager and the tab strip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FansGroupMembersTest {

    @Test
    public void membersTabListsTheServedMembers() throws Exception {
        FakeServer server = FakeServer.install();
        Activity activity = openPage(server);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        idle(activity, server);

        TextView ann = findShownText(activity.findViewById(R.id.viewpager), "Ann");
        assertTrue("a served member's row is laid out in sight in the members list", ann != null && inList(ann));
        // The list's first row, the leader heading, is not covered by the pull header, hidden in the refresh layout.
        View list = ann;
        while (!(list instanceof RecyclerListViewWrapper)) {
            list = (View) list.getParent();
        }
        assertFalse(((RecyclerListViewWrapper<?, ?>) list).getHeader().isShown());
        assertTrue(inList(findShownText(list, "Leader")));
    }

    /** A logged-in fan opens host 2002's fans group page, the club and its members served. */
    private static Activity openPage(FakeServer server) throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        String club = "{\"club_id\":\"c9\",\"anchor_uid\":\"2002\",\"colonel_uid\":\"3003\",\"club_name\":\"Stars\","
                + "\"club_description\":\"Welcome\",\"members\":3,\"level\":2}";
        String colonel = "{\"uid\":\"3003\",\"role\":\"2\",\"level\":5,\"level_score\":900,\"user_info\":{\"uid\":\"3003\",\"nickname\":\"Colonel\",\"avatar\":\"a\"}}";
        server.replyBody("/club/clubInfo", RedPacketGroupTest.secure("{\"anchor\":{\"uid\":\"2002\",\"nickname\":\"Host\",\"avatar\":\"a\"},"
                + "\"club\":" + club + ",\"mine\":{\"joined\":1,\"member\":{\"uid\":\"1001\",\"role\":\"1\",\"level\":1,"
                + "\"level_score\":30,\"expire_time\":\"2027-01-31\"}},\"club_rank\":{\"month_rank\":3,\"month_level_score\":40}}"));
        server.replyBody("/club/clubMembers", RedPacketGroupTest.secure("{\"list\":[" + colonel + ","
                + "{\"uid\":\"4004\",\"role\":\"1\",\"level\":2,\"level_score\":120,\"user_info\":{\"uid\":\"4004\",\"nickname\":\"Ann\",\"avatar\":\"a\"}},"
                + "{\"uid\":\"5005\",\"role\":\"1\",\"level\":1,\"level_score\":60,\"user_info\":{\"uid\":\"5005\",\"nickname\":\"Bo\",\"avatar\":\"a\"}}],"
                + "\"offset\":3,\"total\":3,\"more\":false,\"club\":" + club + ",\"colonel\":" + colonel + "}"));
        Intent intent = new Intent(RuntimeEnvironment.application, PersonalFansGroupActivity.class)
                .putExtra(PersonalFansGroupActivity.UID_KEY, "2002");
        Activity activity = Robolectric.buildActivity(PersonalFansGroupActivity.class, intent).setup().get();
        idle(activity, server);
        return activity;
    }

    /** A finger swiping the pager sideways moves to the tab beside, and the tab strip follows. */
    @Test
    public void swipingThePagerMovesToTheNextTab() throws Exception {
        FakeServer server = FakeServer.install();
        Activity activity = openPage(server);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        int from = pager.getCurrentItem();
        int to = from == 0 ? 1 : from - 1;
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        float start = to > from ? 600 : 120;
        float end = to > from ? 120 : 600;
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, start + (end - start) * step / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, end, y, 0));
        idle(activity, server);

        assertEquals(to, pager.getCurrentItem());
        assertEquals(to, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    private static boolean inList(View view) {
        View list = view;
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] row = new int[2];
        int[] shown = new int[2];
        view.getLocationOnScreen(row);
        list.getLocationOnScreen(shown);
        return row[0] >= 0 && row[0] < 720 && row[1] + view.getHeight() <= Math.min(shown[1] + list.getHeight(), 1280);
    }

    /** Runs the replies and the pager's scroll, laying out and drawing the screen at 720x1280 as a phone does. */
    private static void idle(Activity activity, FakeServer server) {
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int round = 0; round < 8; round++) {
            server.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            PhoneScreen.layOut(root).draw(frame);
        }
    }

    private static TextView findShownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findShownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
