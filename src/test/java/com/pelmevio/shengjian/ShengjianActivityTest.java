package com.pelmevio.shengjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserUtils;
import com.pelmevio.shengjian.view.SwipeStack;
import com.pelmevio.shengjian.view.SwipeStackItemView;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Voice match: the dislike button sends the top card away and reports a dislike of its user, the
 * like button sends the next one away and reports a like. Dragging the top card left shows the
 * dislike mark on the card under it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShengjianActivityTest {

    @Test
    public void likeAndDislikeMoveTheCards() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install()
                .reply("/audio/match/getMatchList", "{\"my_have_audio\":true,\"match_list\":["
                        + "{\"uid\":\"u1\",\"audit_id\":\"a1\",\"nickname\":\"One\",\"like_num\":\"1\"},"
                        + "{\"uid\":\"u2\",\"audit_id\":\"a2\",\"nickname\":\"Two\",\"like_num\":\"2\"},"
                        + "{\"uid\":\"u3\",\"audit_id\":\"a3\",\"nickname\":\"Three\",\"like_num\":\"3\"}]}")
                .reply("/audio/match/like", "{}");
        ShengjianActivity screen = Robolectric.buildActivity(ShengjianActivity.class).setup().get();
        server.settle();
        View root = PhoneScreen.layOut(screen.getWindow().getDecorView());
        SwipeStack stack = screen.findViewById(R.id.shengjian_swipe_stack);

        int[][] buttons = {{R.id.shengjian_dislike, 1}, {R.id.shengjian_like, 2}};
        String[][] reports = {{"u1", "0"}, {"u2", "1"}};
        for (int i = 0; i < buttons.length; i++) {
            View button = root.findViewById(buttons[i][0]);
            assertTrue(PhoneScreen.inSight(button));
            PhoneScreen.tap(button);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            server.settle();
            assertEquals(buttons[i][1], stack.getCurrentPosition());
            Request report = server.sent("/audio/match/like").get(i);
            assertEquals(reports[i][0], FakeServer.param(report, "like_uid"));
            assertEquals(reports[i][1], FakeServer.param(report, "type"));
        }
    }

    @Test
    public void draggingTheTopCardShowsTheMarkOnTheNextCard() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install()
                .reply("/audio/match/getMatchList", "{\"my_have_audio\":true,\"match_list\":["
                        + "{\"uid\":\"u1\",\"audit_id\":\"a1\",\"nickname\":\"One\",\"like_num\":\"1\"},"
                        + "{\"uid\":\"u2\",\"audit_id\":\"a2\",\"nickname\":\"Two\",\"like_num\":\"2\"}]}");
        ShengjianActivity screen = Robolectric.buildActivity(ShengjianActivity.class).setup().get();
        server.settle();
        View root = PhoneScreen.layOut(screen.getWindow().getDecorView());
        SwipeStack stack = screen.findViewById(R.id.shengjian_swipe_stack);
        SwipeStackItemView next = (SwipeStackItemView) stack.getChildAt(stack.getChildCount() - 2);
        assertEquals("Two", next.matchInfo.nickname);

        // A finger drags the top card a sixth of the screen to the left and holds it there.
        int[] at = new int[2];
        stack.getLocationInWindow(at);
        float x = at[0] + stack.getWidth() / 2f;
        float y = at[1] + stack.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE,
                    x - step * PhoneScreen.WIDTH / 24f, y, 0));
        }

        assertEquals(0.5f, next.badgeIcon.getAlpha(), 0.01f);
        assertEquals(0f, next.cornerIcon.getAlpha(), 0.01f);
    }
}
