package com.bralefen.yuewan.chatpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A search whose result holds a user in a link shows that user, with the linking animation playing. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageActTest {

    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aLinkingUserIsListed() throws Exception {
        FakeServer server = FakeServer.install().reply("/search/search",
                "{\"user\":{\"list\":[{\"uid\":\"2002\",\"nickname\":\"linker\",\"is_linking\":true,\"liveid\":\"live-1\"}],\"more\":false}}");
        SearchPageAct page = Robolectric.buildActivity(SearchPageAct.class).setup().get();
        ((EditText) page.findViewById(R.id.Mw)).setText("linker");
        page.findViewById(R.id.Mx).performClick();
        server.settle();

        RecyclerView results = page.findViewById(R.id.Mu);
        layOut(results);
        RecyclerView users = results.findViewById(R.id.Mk);
        layOut(users);
        LottieAnimationView linking = users.findViewById(R.id.MK);
        for (int i = 0; i < 200 && linking.getComposition() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull(linking.getComposition());
        ArrayList<View> names = new ArrayList<>();
        users.findViewsWithText(names, "linker", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, names.size());

        // At 720x1280 the listed user lies in sight below the search bar.
        ViewGroup screen = PhoneScreen.layOut((ViewGroup) page.getWindow().getDecorView());
        Rect name = new Rect(0, 0, names.get(0).getWidth(), names.get(0).getHeight());
        screen.offsetDescendantRectToMyCoords(names.get(0), name);
        assertTrue(names.get(0).isShown() && !name.isEmpty() && name.top >= page.findViewById(R.id.Mx).getBottom() && name.bottom <= 1280);
    }

    /** The users group's more, tapped where drawn, opens the full user list: its bar on top, the users below it, its Back closes it. */
    @Test
    public void usersMoreOpensTheFullUserList() throws Exception {
        FakeServer server = FakeServer.install().reply("/search/search",
                "{\"user\":{\"list\":[{\"uid\":\"2002\",\"nickname\":\"ali one\"}],\"more\":true}}");
        server.reply("/user/searchv2", "{\"list\":[{\"uid\":\"2002\",\"nickname\":\"ali one\"},{\"uid\":\"2003\",\"nickname\":\"ali two\"}],\"more\":false}");
        SearchPageAct page = Robolectric.buildActivity(SearchPageAct.class).setup().get();
        ((EditText) page.findViewById(R.id.Mw)).setText("ali");
        page.findViewById(R.id.Mx).performClick();
        server.settle();
        RouteTablesOnClassPath.routerContext();
        View more = PhoneScreen.layOut(page.getWindow().getDecorView()).findViewById(R.id.Ml);
        assertTrue(PhoneScreen.inSight(more));
        PhoneScreen.tap(more);
        SearchUserListAct list = Robolectric.buildActivity(SearchUserListAct.class,
                RouteTablesOnClassPath.nextStartedScreen()).setup().get();
        server.settle();
        assertEquals("ali", FakeServer.param(server.sent("/user/searchv2").get(0), "keywords"));

        View screen = PhoneScreen.layOut(list.getWindow().getDecorView());
        View back = list.findViewById(R.id.Tc);
        ArrayList<View> names = new ArrayList<>();
        screen.findViewsWithText(names, "ali two", View.FIND_VIEWS_WITH_TEXT);
        int[] backAt = new int[2];
        int[] nameAt = new int[2];
        back.getLocationInWindow(backAt);
        names.get(0).getLocationInWindow(nameAt);
        assertTrue(PhoneScreen.inSight(back) && PhoneScreen.inSight(names.get(0)) && nameAt[1] >= backAt[1] + back.getHeight());
        PhoneScreen.tap(back);
        assertTrue(list.isFinishing());
    }
}
