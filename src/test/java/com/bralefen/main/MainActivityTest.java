package com.bralefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.cover.AdvertiseActivity;
import com.bralefen.cover.CoverActivity;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClientNative;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.welcome.video.AppLaunchInfoManage;
import com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct;
import com.bralefen.yuewan.mainFind.MainFindFragment;
import com.bralefen.yuewan.minepage.MineFragment;
import com.bralefen.yuewan.party.main.LiveMainFragment;
import com.pelmevio.newmessage.MessageNewTabFragment;
import com.pelmevio.newparty.PartyNewMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start after the privacy consent: agreeing in the launcher's tip goes on (through the splash
 * advert) to MainActivity, which opens on its home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    @Test
    public void agreeingOpensMainOnItsHomeTab() throws Exception {
        // A logged-in user, stored the way a login result is stored.
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);

        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        CustomDialogNew tip = (CustomDialogNew) ShadowDialog.getLatestDialog();
        // The host request that agreeing sends fails in the sandbox; startup goes on from its callback.
        CountDownLatch requestsDone = new CountDownLatch(1);
        HttpClientNative.getInstance().getClient().dispatcher().setIdleCallback(requestsDone::countDown);
        tip.okButton.performClick();
        assertTrue(requestsDone.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent advert = shadowOf(cover).getNextStartedActivity();
        assertEquals(AdvertiseActivity.class.getName(), advert.getComponent().getClassName());
        AdvertiseActivity splash = Robolectric.buildActivity(AdvertiseActivity.class, advert).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("find_main_fragment");
        assertTrue(home instanceof PartyNewMainFragment && home.isVisible());
        assertEquals(home, activity.currentFragment);
        ViewPager pages = home.getView().findViewById(R.id.DN);
        assertEquals(1, pages.getAdapter().getCount());
    }

    /** Tapping a bottom tab shows that tab's page in place of the one shown before; tabs' own sub-tabs switch pages. */
    @Test
    public void tappingBottomTabsSwitchesPages() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Fragment home = activity.currentFragment;

        activity.findViewById(R.id.eQ).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentFragment instanceof MessageNewTabFragment && activity.currentFragment.isVisible());
        assertTrue(home.isHidden());
        activity.findViewById(R.id.eS).performClick();
        assertTrue(activity.currentFragment instanceof MineFragment && activity.currentFragment.isVisible());

        activity.findViewById(R.id.eN).performClick();
        ShadowLooper.idleMainLooper();
        Fragment discovery = activity.currentFragment;
        assertTrue(discovery instanceof MainFindFragment && discovery.isVisible());
        discovery.getView().findViewById(R.id.lE).performClick();
        ViewPager pages = discovery.getView().findViewById(R.id.rk);
        assertEquals(1, pages.getCurrentItem());

        activity.findViewById(R.id.eL).performClick();
        assertEquals(home, activity.currentFragment);
        assertTrue(home.isVisible() && discovery.isHidden());
    }

    /**
     * At 720x1280 the home page fills the screen above the bottom tabs, whose tabs show their words
     * along the bottom, and its feed shows the three served rooms; back on the home asks for a
     * second press (no float menu was opened).
     */
    @Test
    public void homePageAndBottomTabsInSight() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        String room = "{\"type\":1,\"feed\":{\"relateid\":\"r%1$d\",\"sub_title\":\"Room %1$d\"},\"author\":{\"uid\":\"20%1$d\"}}";
        FakeServer server = FakeServer.install()
                .reply("/partyCategory/module", "{\"module\":[],\"second_category\":[{\"id\":\"11\",\"name\":\"Chat\"}]}")
                .reply("/feed/getLives", "{\"more\":false,\"sections\":[{\"feeds\":[" + String.format(room, 0) + ","
                        + String.format(room, 1) + "," + String.format(room, 2) + "]}]}");
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        server.settle();
        ViewGroup root = PhoneScreen.layOut((ViewGroup) activity.getWindow().getDecorView());

        View tabs = activity.findViewById(R.id.xZ);
        Rect bar = new Rect(0, 0, tabs.getWidth(), tabs.getHeight());
        root.offsetDescendantRectToMyCoords(tabs, bar);
        assertTrue(tabs.isShown() && bar.height() > 0 && bar.bottom == 1280);
        View home = activity.currentFragment.getView();
        Rect page = new Rect(0, 0, home.getWidth(), home.getHeight());
        root.offsetDescendantRectToMyCoords(home, page);
        assertTrue(home.isShown() && page.top >= 0 && page.height() > bar.height() && page.bottom <= bar.top);
        for (int title : new int[] {R.string.main_tab_party, R.string.main_tab_message, R.string.main_tab_mine}) {
            assertTrue(inSight(root, tabs, activity.getString(title)));
        }
        assertTrue(inSight(root, home, "Room 2"));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /** A served header module that leads somewhere shows the home's jump button, whose tap opens its page. */
    @Test
    public void homeJumpButtonOpensServedModuleLink() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/partyCategory/module", "{\"module\":[{\"name\":\"rank\","
                + "\"data\":[{\"uid\":\"501\"}],\"jump_data\":{\"type\":\"h5\",\"data\":{\"url\":\"https://rank.example/top\"}}}],"
                + "\"second_category\":[{\"id\":\"11\",\"name\":\"Chat\"}]}");
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        server.settle();
        View jump = PhoneScreen.layOut(activity.getWindow().getDecorView()).findViewById(R.id.Js);

        assertTrue(PhoneScreen.inSight(jump));
        RouteTablesOnClassPath.routerContext();
        shadowOf(activity).clearNextStartedActivities();
        PhoneScreen.tap(jump);
        Intent page = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(ActivityH5Inner.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(ActivityH5Inner.EXTRA_URL).startsWith("https://rank.example/top"));
    }

    /**
     * Letters from three users make three conversations, all in sight at once on the message tab's
     * private-letter page laid out at 720x1280: one came before the tab opened, two while its list
     * was on screen.
     */
    @Test
    public void messageTabListsConversationsEachInSight() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ImMsgReceiver.getInstance().init();
        String[] names = {"Amy", "Ben", "Cat"};
        letter(0, names[0]);

        activity.findViewById(R.id.eQ).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup page = (ViewGroup) activity.currentFragment.getView();
        PhoneScreen.layOut(page);
        letter(1, names[1]);
        letter(2, names[2]);
        ShadowLooper.idleMainLooper();
        PhoneScreen.layOut(page);
        for (String name : names) {
            assertTrue(name + " in sight", inSight(page, page, name));
        }
    }

    /**
     * The live tab (shown as the launch info's show_fm_tab turns it on) lists the served categories; the
     * second one, tapped, loads its own page, whose live card opens that live's room in that category.
     */
    @Test
    public void liveTabsSecondCategoryLoadsAndItsCardOpensTheRoom() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        AppLaunchInfoManage.instance.setShowFmTab(1);
        FakeServer server = FakeServer.install()
                .reply("/partyCategory/radioTabCate", "[{\"id\":\"31\",\"name\":\"Hot\"},{\"id\":\"32\",\"name\":\"Music\"}]")
                .reply("/partyCategory/module", "{\"module\":[],\"second_category\":[{\"id\":\"41\",\"name\":\"All\"}]}")
                .reply("/feed/getLives", "{\"more\":false,\"sections\":[{\"feeds\":[{\"type\":1,\"feed\":{\"relateid\":\"lv-32\","
                        + "\"sub_title\":\"Songs\"},\"author\":{\"uid\":\"5032\",\"nickname\":\"Singer\"}}]}]}");
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        activity.findViewById(R.id.eM).performClick();
        server.settle();
        Fragment live = activity.currentFragment;
        assertTrue(live instanceof LiveMainFragment && live.isVisible());

        ViewGroup titles = (ViewGroup) ((ViewGroup) live.getView().findViewById(R.id.DO)).getChildAt(0);
        assertEquals("Music", ((TextView) titles.getChildAt(1)).getText().toString());
        titles.getChildAt(1).performClick();
        server.settle();
        List<Request> pages = server.sent("/partyCategory/module");
        assertEquals("32", FakeServer.param(pages.get(pages.size() - 1), "category_id"));
        PhoneScreen.layOut(activity.getWindow().getDecorView());
        server.settle();
        PhoneScreen.layOut(activity.getWindow().getDecorView());
        View music = null;
        for (Fragment page : live.getChildFragmentManager().getFragments()) {
            if ("32".equals(page.getArguments().getString("category_id"))) {
                music = page.getView();
            }
        }
        ViewGroup feed = music.findViewById(R.id.DD);
        feed.getChildAt(0).performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("lv-32", room.getStringExtra(WatchesListActivity.EXTRA_LIVE_ID));
        assertEquals("32", room.getStringExtra(WatchesListActivity.EXTRA_CATE));
    }

    /** A live tab whose served categories come back empty shows the retry page, and a tap on it asks again. */
    @Test
    public void liveTabsEmptyCategoriesOfferARetry() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        AppLaunchInfoManage.instance.setShowFmTab(1);
        FakeServer server = FakeServer.install()
                .reply("/partyCategory/radioTabCate", "\"\"");
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        activity.findViewById(R.id.eM).performClick();
        server.settle();
        assertTrue(activity.currentFragment instanceof LiveMainFragment);

        View page = PhoneScreen.layOut(activity.getWindow().getDecorView());
        ArrayList<View> retry = new ArrayList<>();
        page.findViewsWithText(retry, activity.getString(R.string.bad_network_retry), View.FIND_VIEWS_WITH_TEXT);
        retry.removeIf(view -> !PhoneScreen.inSight(view));
        assertEquals(1, retry.size());
        PhoneScreen.tap(retry.get(0));
        server.settle();
        assertEquals(2, server.sent("/partyCategory/radioTabCate").size());
    }

    /**
     * A splash advert that leads to a quick order opens the main page, sends the order request and,
     * once the served demand comes back, opens the anchor chooser for it.
     */
    @Test
    public void advertToQuickOrderOpensAnchorChooser() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install()
                .reply("/demandDisp/inDispDemand", "{\"demand_id\":7,\"timeout\":30,\"had_accepted_list\":false}");
        CommonJumpData advert = new CommonJumpData();
        advert.type = "play_fast_order";
        advert.data = new HashMap<>();
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication())
                .putExtra(MainActivity.ADVERTISE_JUMP_DATA_EXTRA, advert);
        RouteTablesOnClassPath.routerContext();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        server.settle();

        assertFalse(activity.isFinishing());
        Intent chooser = null;
        for (Intent next; chooser == null && (next = RouteTablesOnClassPath.nextStartedScreen()) != null; ) {
            if (PlaceOrderChioceAnchorAct.class.getName().equals(next.getComponent().getClassName())) {
                chooser = next;
            }
        }
        assertEquals("7", chooser.getStringExtra(PlaceOrderChioceAnchorAct.PLACE_ORDER_CHIOCE_ANCHOR_DEMAIND_ID));
    }

    /** A splash advert that leads to the live category, with no test group in its data, leaves the main page on its home tab. */
    @Test
    public void advertToLiveCategoryWithoutTestGroupStaysHome() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        CommonJumpData advert = new CommonJumpData();
        advert.type = "live_cate";
        advert.data = new HashMap<>();
        advert.data.put("live_cate_pid", "3");
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication())
                .putExtra(MainActivity.ADVERTISE_JUMP_DATA_EXTRA, advert);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(activity.currentFragment instanceof PartyNewMainFragment && activity.currentFragment.isVisible());
    }

    /** Back from a room a jump opened, home asks for the launch box; a reply without a sign-in box goes on to the home popups. */
    @Test
    public void launchReplyWithoutSignInGoesOnToPopups() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/app/launch", "{\"show_play_tab\":true}");
        // The mark a jump into a live room leaves.
        PreferenceManagerLite.setBooleanValue(MainActivity.QU_DAO_PLAY_ROOM_EXTRA, true);
        // The popups are fetched behind RxJava's io scheduler; here it runs in line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        server.settle();

        assertFalse(activity.isFinishing());
        boolean popupsAsked = false;
        for (Request request : server.requests) {
            popupsAsked |= request.url().encodedPath().endsWith("/Mini/popup") && "live".equals(request.url().queryParameter("position"));
        }
        assertTrue(popupsAsked);
    }

    /** A private letter "hi" to 1001 from user 30i with this nickname, as the IM connection hands it on. */
    private static void letter(int i, String nickname) {
        ImMsgReceiver.getInstance().handleMessage("{\"type\":39,\"userid\":\"1001\",\"time\":"
                + System.currentTimeMillis() / 1000 + ",\"traceid\":\"tab-" + i + "\",\"text\":"
                + "\"{\\\"type\\\":1,\\\"text\\\":\\\"hi\\\",\\\"url1\\\":\\\"\\\",\\\"url2\\\":\\\"\\\"}\","
                + "\"extends\":{\"messageid\":\"tab-m" + i + "\",\"userid\":\"30" + i + "\",\"avatar\":\"\",\"nickname\":\"" + nickname + "\"}}");
    }

    /** A shown text view carrying the text lies wholly within the page's 720x1280. */
    private static boolean inSight(ViewGroup page, View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
            page.offsetDescendantRectToMyCoords(view, rect);
            return !rect.isEmpty() && rect.left >= 0 && rect.top >= 0 && rect.right <= 720 && rect.bottom <= 1280;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (inSight(page, ((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
