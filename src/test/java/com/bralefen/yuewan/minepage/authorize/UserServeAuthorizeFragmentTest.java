package com.bralefen.yuewan.minepage.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.yuewan.ServeSecondaryActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A skill's authorization form, for a skill the user is not authorized for yet. */
@RunWith(RobolectricTestRunner.class)
public class UserServeAuthorizeFragmentTest {

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsTheFormWithItsPickersAndWordedSubmitInSight() {
        // The label groups are parsed on RxJava's io scheduler; here it runs in line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FakeServer server = FakeServer.install();
        server.reply("/user/getSkillAuthAttr", "[{\"key\":\"attr_value_id\",\"type\":\"radio\",\"condition\":[{\"name\":\"Gold\",\"val\":\"2\"}]}]");
        // The extras UserServeAuthorizeFragment.newInstance routes to the secondary page for a category's unauthorized skill.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), ServeSecondaryActivity.class)
                .putExtra("fragment_path", "/mine/fragment/user_authorize").putExtra("title", "Chess verification")
                .putExtra("auth_status", 2).putExtra("skill_id", "11").putExtra("user_skill_id", "0");
        ServeSecondaryActivity page = Robolectric.buildActivity(ServeSecondaryActivity.class, route).setup().get();
        server.settle();
        View screen = PhoneScreen.layOut(page.getWindow().getDecorView());

        TextView submit = screen.findViewById(R.id.Qh);
        assertEquals("Submit", submit.getText().toString());
        ArrayList<View> gold = new ArrayList<>();
        screen.findViewsWithText(gold, "Gold", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(PhoneScreen.inSight(submit) && PhoneScreen.inSight(screen.findViewById(R.id.cI))
                && PhoneScreen.inSight(screen.findViewById(R.id.cQ)) && PhoneScreen.inSight(screen.findViewById(R.id.cE))
                && PhoneScreen.inSight(gold.get(0)));

        // The voice's record opens the record panel, its hold-to-record button in sight.
        PhoneScreen.tap(screen.findViewById(R.id.cX));
        PhoneScreen.layOut(screen);
        assertTrue(PhoneScreen.inSight(screen.findViewById(R.id.JL)));
    }

    /** The skill level (a one-pick group) tapped twice is picked, then unpicked, and looks it each time. */
    @Test
    public void aSkillLevelTappedAgainLooksUnpicked() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FakeServer server = FakeServer.install();
        server.reply("/user/getSkillAuthAttr", "[{\"key\":\"attr_value_id\",\"type\":\"radio\",\"condition\":[{\"name\":\"Gold\",\"val\":\"2\"}]}]");
        Intent route = new Intent(RuntimeEnvironment.getApplication(), ServeSecondaryActivity.class)
                .putExtra("fragment_path", "/mine/fragment/user_authorize").putExtra("title", "Chess verification")
                .putExtra("auth_status", 2).putExtra("skill_id", "11").putExtra("user_skill_id", "0");
        ServeSecondaryActivity page = Robolectric.buildActivity(ServeSecondaryActivity.class, route).setup().get();
        server.settle();
        View screen = PhoneScreen.layOut(page.getWindow().getDecorView());
        ArrayList<View> gold = new ArrayList<>();
        screen.findViewsWithText(gold, "Gold", View.FIND_VIEWS_WITH_TEXT);
        TextView level = (TextView) gold.get(0);

        PhoneScreen.tap(level);
        assertEquals(Color.parseColor("#B44CFF"), level.getCurrentTextColor());
        PhoneScreen.tap(level);
        assertEquals(Color.parseColor("#333333"), level.getCurrentTextColor());
    }
}
