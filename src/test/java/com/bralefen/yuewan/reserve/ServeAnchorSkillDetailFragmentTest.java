package com.bralefen.yuewan.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.ServeSecondaryActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** An anchor's skill page: the skill, its price and its anchor in sight, and the anchor's other skills as cards under them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServeAnchorSkillDetailFragmentTest {

    /** The served skill's name, price and anchor and the worded Place order are in sight; a finger drawn up the page brings the anchor's other skill's card into sight, and its Book, tapped where drawn, books that skill. */
    @Test
    public void showsTheSkillAndBooksAnotherOfTheAnchor() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/skill/detail", "{\"user_skill_info\":{\"name\":\"Singing\",\"price_hint\":\"30/hour\",\"order_hint\":\"12 orders\"},"
                + "\"user_info\":{\"uid\":\"2002\",\"nickname\":\"Host\",\"avatar\":\"a\",\"gender\":\"F\",\"age\":20},"
                + "\"skills\":[{\"user_skill_id\":78,\"name\":\"Chess\",\"price_hint\":\"20/game\",\"label\":[\"Pro\"]}],"
                + "\"roll_media\":[],\"comment_recent\":[],\"comment_num\":0}");
        server.reply("/skill/skillDeatilAppointment", "{}");
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        RouteTablesOnClassPath.routerContext();
        // The extras ServeAnchorSkillDetailFragment.newInstance("77") routes to the secondary page.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), ServeSecondaryActivity.class)
                .putExtra("fragment_path", "/serve/fragment/anchor_skill_details").putExtra("user_skill_id", "77");
        ServeSecondaryActivity page = Robolectric.buildActivity(ServeSecondaryActivity.class, route).setup().get();
        server.settle();
        ShadowLooper.idleMainLooper();

        View root = PhoneScreen.layOut(page.getWindow().getDecorView());
        for (String shown : new String[] {"Singing", "30/hour", "Host", page.getString(R.string.place_order_btn)}) {
            assertTrue(shown, PhoneScreen.inSight(findText(root, shown)));
        }
        // The skill's header (its square banner and the words under it) folds away as a finger draws the list up.
        swipeUp(root, 1120, 300);
        PhoneScreen.layOut(root);
        TextView chess = findText(root, "Chess");
        assertTrue(PhoneScreen.inSight(chess));
        TextView book = ((View) chess.getParent().getParent()).findViewById(R.id.Pc);
        assertTrue(PhoneScreen.inSight(book));
        PhoneScreen.tap(book);
        server.settle();
        assertEquals("78", FakeServer.param(server.sent("/skill/skillDeatilAppointment").get(0), "user_skill_id"));
        assertEquals("2002", FakeServer.param(server.sent("/skill/skillDeatilAppointment").get(0), "anchor_id"));
    }

    private static void swipeUp(View root, int fromY, int toY) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, fromY, 0));
        for (int y = fromY - 40, step = 1; y >= toY; y -= 40, step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, MotionEvent.ACTION_MOVE, 360, y, 0));
            PhoneScreen.layOut(root);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 360, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    private static TextView findText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
