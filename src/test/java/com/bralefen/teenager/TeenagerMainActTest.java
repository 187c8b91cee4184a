package com.bralefen.teenager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Teen mode: when the allowed time runs out while a room is in front, the room shows its time-up dialog. */
@RunWith(RobolectricTestRunner.class)
public class TeenagerMainActTest {

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    @Test
    public void theTimeUpWithTheRoomInFrontShowsTheRoomsDialog() {
        // The countdown's clock is the test's.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        FakeServer server = FakeServer.install().reply("/teenager/roomList", "[{\"prid\":7,\"prname\":\"Songs\",\"nickname\":\"host\",\"music\":{}}]");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        me.teen_mode = 1;
        me.avl_time_len = 60;
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeenagerMainAct.launch(host);
        ActivityController<TeenagerMainAct> teen = Robolectric.buildActivity(TeenagerMainAct.class, shadowOf(host).getNextStartedActivity()).setup();
        server.settle();

        // The served room is opened; the teen page goes behind it.
        PhoneScreen.layOut(teen.get().getWindow().getDecorView());
        ((RecyclerView) teen.get().findViewById(R.id.Ri)).getChildAt(0).performClick();
        teen.pause();
        TeenagePlayActivity room = Robolectric.buildActivity(TeenagePlayActivity.class, shadowOf(teen.get()).getNextStartedActivity()).setup().get();
        teen.stop();

        // The allowed minute runs out.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.addiction_title), ((TextView) dialog.findViewById(R.id.teen_psw_title)).getText().toString());
    }

    /** The time running out while the turn-off password dialog is open shows the time-up dialog in its place. */
    @Test
    public void theTimeUpWithTheTurnOffDialogOpenShowsTheTimeUpDialog() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        FakeServer server = FakeServer.install().reply("/teenager/roomList", "[]");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        me.teen_mode = 1;
        me.avl_time_len = 60;
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeenagerMainAct.launch(host);
        TeenagerMainAct teen = Robolectric.buildActivity(TeenagerMainAct.class, shadowOf(host).getNextStartedActivity()).setup().get();
        server.settle();
        PhoneScreen.tap(PhoneScreen.layOut(teen.getWindow().getDecorView()).findViewById(R.id.Rh));

        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(teen.getString(R.string.ap), ((TextView) dialog.findViewById(R.id.teen_psw_title)).getText().toString());
    }

    @Test
    public void turningTeenModeOnShowsTheServedTimeLeft() {
        FakeServer server = FakeServer.install()
                .reply("/teenager/turnOnTeenMode", "{\"avl_time_len\":2400,\"fbd_start_time\":\"22:00\",\"fbd_end_time\":\"06:00\"}")
                .reply("/teenager/roomList", "[]");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        TeenagerIntroduceActivity intro = Robolectric.buildActivity(TeenagerIntroduceActivity.class).setup().get();
        PhoneScreen.tap(PhoneScreen.layOut(intro.getWindow().getDecorView()).findViewById(R.id.fw));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.teen_psw_input)).setText("1234");
        PhoneScreen.tap(PhoneScreen.layOut(dialog.getWindow().getDecorView()).findViewById(R.id.teen_psw_confirm));
        server.settle();
        ShadowLooper.idleMainLooper();

        TeenagerMainAct teen = Robolectric.buildActivity(TeenagerMainAct.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        assertEquals(teen.getString(R.string.qR, "2400"), ((TextView) teen.findViewById(R.id.Rg)).getText().toString());
    }
}
