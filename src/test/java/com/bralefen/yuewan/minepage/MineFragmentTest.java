package com.bralefen.yuewan.minepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.main.MainActivity;
import com.bralefen.me.SettingActivity;
import com.bralefen.user.UserUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A logged-in user's mine tab opens the mine page, whose settings entry opens the settings screen and whose following
 * and fans counts open their lists; a skilled anchor's skill cards read on top of their stack; a tap on the skill row
 * before the profile loads tells that only hosts add skills.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void mineTabOpensThePageAndItsSettings() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(main.onTabClicked(6, 10));
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_tag_fragment");
        assertTrue(mine.isVisible());
        assertEquals(mine, main.currentFragment);

        // At 720x1280 the settings row, the page's last, lies in sight above the bottom tabs.
        ViewGroup screen = PhoneScreen.layOut((ViewGroup) main.getWindow().getDecorView());
        View settings = mine.getView().findViewById(R.id.zA);
        Rect row = new Rect(0, 0, settings.getWidth(), settings.getHeight());
        screen.offsetDescendantRectToMyCoords(settings, row);
        assertTrue(settings.isShown() && !row.isEmpty() && row.top >= 0 && row.bottom <= main.findViewById(R.id.xZ).getTop());

        mine.getView().findViewById(R.id.zA).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The count over "Following" opens the followed users' list and the count over "Fans" the fans' list. */
    @Test
    public void followingAndFansOpenTheirLists() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/user/me", "{\"uid\":\"1001\",\"followers\":\"12\",\"followings\":\"45\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabClicked(6, 10);
        server.settle();
        View page = main.getSupportFragmentManager().findFragmentByTag("mine_tag_fragment").getView();
        PhoneScreen.layOut(main.getWindow().getDecorView());
        RouteTablesOnClassPath.routerContext();

        String[][] entries = {{"45", main.getString(R.string.mine_followings), "false"}, {"12", main.getString(R.string.mine_fans), "true"}};
        for (String[] entry : entries) {
            ArrayList<View> words = new ArrayList<>();
            page.findViewsWithText(words, entry[1], View.FIND_VIEWS_WITH_TEXT);
            words.removeIf(word -> !entry[1].equals(((TextView) word).getText().toString()));
            ViewGroup item = (ViewGroup) words.get(0).getParent();
            assertEquals(entry[0], ((TextView) item.getChildAt(0)).getText().toString());
            assertTrue(PhoneScreen.inSight(item));
            item.performClick();
            Intent list = null;
            // ARouter runs its interceptors on its own thread before it starts the routed screen.
            for (int i = 0; i < 100 && list == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(entry[2], String.valueOf(list.getBooleanExtra("isFansPage", false)));
        }
    }

    /**
     * A skilled anchor's skill cards lie stacked on the page: the showing card, in sight, covers the cards under it
     * with its ground, and its on/off word, tapped where drawn, opens that skill's order settings.
     */
    @Test
    public void skillCardsReadOnTopOfTheStack() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/user/me", "{\"uid\":\"1001\",\"iscert\":true,\"is_anchor\":true,"
                + "\"is_skill_auth\":true,\"show_add_skill\":true,\"skills\":[{\"user_skill_id\":7,\"name\":\"Singing\","
                + "\"price\":\"20\",\"unit_hint\":\"/song\",\"status\":1},{\"user_skill_id\":8,\"name\":\"Chess\",\"price\":\"10\","
                + "\"unit_hint\":\"/game\",\"status\":0}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabClicked(6, 10);
        server.settle();
        PhoneScreen.layOut(main.getWindow().getDecorView());
        RouteTablesOnClassPath.routerContext();

        ViewGroup panel = main.findViewById(R.id.zD);
        View top = panel.getChildAt(panel.getChildCount() - 1);
        TextView name = top.findViewById(R.id.gp);
        assertEquals("Singing", name.getText().toString());
        assertTrue(PhoneScreen.inSight(name) && PhoneScreen.inSight(top.findViewById(R.id.go)));
        Drawable ground = top.getBackground();
        assertTrue(ground != null && ground.getOpacity() == PixelFormat.OPAQUE);
        View under = panel.getChildAt(panel.getChildCount() - 2).findViewById(R.id.gp);
        assertTrue(PhoneScreen.drawn(top).contains(PhoneScreen.drawn(under)));

        TextView state = top.findViewById(R.id.gq);
        assertTrue(PhoneScreen.inSight(state) && state.getText().length() > 0);
        PhoneScreen.tap(state);
        Intent settings = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(AcceptOrderSetAct.class.getName(), settings.getComponent().getClassName());
        assertEquals("7", settings.getStringExtra("user_skill_id"));
    }

    /** A user allowed to add skills who taps the skill row before the profile loads is told that only hosts add skills. */
    @Test
    public void skillRowTappedBeforeTheProfileLoadsTellsOnlyHostsAddSkills() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        me.show_add_skill = true;
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabClicked(6, 10);
        server.settle();
        PhoneScreen.layOut(main.getWindow().getDecorView());

        View skill = main.findViewById(R.id.zB);
        assertTrue(PhoneScreen.inSight(skill));
        PhoneScreen.tap(skill);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(main.getString(R.string.jk), toast.getText().toString());
    }
}
