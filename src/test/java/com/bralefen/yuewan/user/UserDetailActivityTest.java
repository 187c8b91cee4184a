package com.bralefen.yuewan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Another user's profile page: its more menu's Report and Share, each tapped where drawn; its info tab's words and gift wall; its skills tab. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    /** More, then Report, opens the report dialog, whose reason tapped where drawn reports the user; More, then Share, opens the share panel. */
    @Test
    public void moreMenuReportsTheUserAndShares() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/user/getInfo", "{\"uid\":\"2002\",\"nickname\":\"Bob\",\"gift_wall\":{\"enable\":true}}");
        server.reply("/report/add", "{}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDetailActivity.start(host, "2002");
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        server.settle();

        PhoneScreen.tap(PhoneScreen.layOut(page.getWindow().getDecorView()).findViewById(R.id.zY));
        Dialog menu = ShadowDialog.getLatestDialog();
        View report = PhoneScreen.layOut(menu.getWindow().getDecorView()).findViewById(R.id.Ei);
        assertTrue(PhoneScreen.inSight(report));
        PhoneScreen.tap(report);
        Dialog reasons = ShadowDialog.getLatestDialog();
        View harassment = PhoneScreen.layOut(reasons.getWindow().getDecorView()).findViewById(R.id.cy);
        assertTrue(PhoneScreen.inSight(harassment));
        PhoneScreen.tap(harassment);
        server.settle();
        assertEquals("2002", FakeServer.param(server.sent("/report/add").get(0), "uid"));

        PhoneScreen.tap(page.findViewById(R.id.zY));
        PhoneScreen.tap(PhoneScreen.layOut(menu.getWindow().getDecorView()).findViewById(R.id.Ek));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The served constellation (from the birthday), location and signature are drawn on the info tab (a profile whose gift wall is off). */
    @Test
    public void infoTabShowsTheServedWords() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/user/getInfo", "{\"uid\":\"2002\",\"nickname\":\"Bob\",\"birthday\":\"1994-09-23\","
                + "\"location\":\"Hangzhou\",\"signature\":\"Hello there\",\"gift_wall\":{\"enable\":false}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDetailActivity.start(host, "2002");
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        server.settle();

        View screen = PhoneScreen.layOut(page.getWindow().getDecorView());
        TextView constellation = screen.findViewById(R.id.YN);
        TextView location = screen.findViewById(R.id.Yd);
        TextView signature = screen.findViewById(R.id.IZ);
        assertEquals("天秤座", constellation.getText().toString());
        assertEquals("Hangzhou", location.getText().toString());
        assertEquals("Hello there", signature.getText().toString());
        assertTrue(PhoneScreen.inSight(constellation) && PhoneScreen.inSight(location) && PhoneScreen.inSight(signature));
    }

    /** The served gift wall's gifts lie in a row on the info tab, and one, tapped where drawn, opens the gift wall's page. */
    @Test
    public void giftWallShowsItsGiftsAndOpensItsPage() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/user/getInfo", "{\"uid\":\"2002\",\"nickname\":\"Bob\",\"signature\":\"Hello there\",\"gift_wall\":{\"enable\":true,"
                + "\"total\":20,\"received\":2,\"url\":\"https://h5.example/giftwall\",\"list\":[{\"picture\":\"https://img.example/g1.png\"},"
                + "{\"picture\":\"\"},{\"picture\":\"https://img.example/g3.png\"}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDetailActivity.start(host, "2002");
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        server.settle();

        View root = PhoneScreen.layOut(page.getWindow().getDecorView());
        ViewGroup gifts = root.findViewById(R.id.zG);
        assertEquals(3, gifts.getChildCount());
        View gift = gifts.getChildAt(0);
        assertTrue(PhoneScreen.inSight(gift));
        RouteTablesOnClassPath.routerContext();
        PhoneScreen.tap(gift);
        assertTrue(RouteTablesOnClassPath.nextStartedScreen().getStringExtra("URL").startsWith("https://h5.example/giftwall"));
    }

    /** The skills tab, tapped where drawn, shows each served skill's card with its name and a worded Book, whose tap books that skill of the user. */
    @Test
    public void skillsTabBooksASkill() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/user/getInfo", "{\"uid\":\"2002\",\"nickname\":\"Bob\",\"gift_wall\":{\"enable\":false},"
                + "\"skills\":[{\"user_skill_id\":7,\"name\":\"Singing\",\"price\":10,\"label\":[\"Warm voice\"]}]}");
        server.reply("/skill/skillDeatilAppointment", "{}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserDetailActivity.start(host, "2002");
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        server.settle();

        View root = PhoneScreen.layOut(page.getWindow().getDecorView());
        ArrayList<View> tabs = new ArrayList<>();
        root.findViewsWithText(tabs, "技能", View.FIND_VIEWS_WITH_TEXT);
        PhoneScreen.tap(tabs.get(0));
        // The pager scrolls to the tab's page as the screen is drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(PhoneScreen.WIDTH, PhoneScreen.HEIGHT, Bitmap.Config.ARGB_8888));
        for (int round = 0; round < 8; round++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            PhoneScreen.layOut(root).draw(frame);
        }

        ArrayList<View> names = new ArrayList<>();
        root.findViewsWithText(names, "Singing", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(PhoneScreen.inSight(names.get(0)));
        TextView book = ((View) names.get(0).getParent().getParent()).findViewById(R.id.Ql);
        assertEquals(page.getString(R.string.skill_book), book.getText().toString());
        assertTrue(PhoneScreen.inSight(book));
        PhoneScreen.tap(book);
        server.settle();
        assertEquals("7", FakeServer.param(server.sent("/skill/skillDeatilAppointment").get(0), "user_skill_id"));
        assertEquals("2002", FakeServer.param(server.sent("/skill/skillDeatilAppointment").get(0), "anchor_id"));
    }
}
