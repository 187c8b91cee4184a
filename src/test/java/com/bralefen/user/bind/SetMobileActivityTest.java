package com.bralefen.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.blacklist.ActivityBlackList;
import com.bralefen.logoff.LogoffNoticeActivity;
import com.bralefen.logoff.LogoffUserInfoActivity;
import com.bralefen.user.SetPwdActivity;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone-number screen's rows in sight open the blacklist and the log-off notice, whose next, once its countdown
 * ends and its tick is ticked, goes on to the account's details; a blocked user is unblocked from the blacklist,
 * whose Back leaves it; a password set from its row shows the row as "modify".
 */
@RunWith(RobolectricTestRunner.class)
public class SetMobileActivityTest {

    @Test
    public void opensTheBlacklistAndTheLogOffNotice() {
        FakeServer server = FakeServer.install().reply("/user/getBinds", "{\"binds\":[]}").reply("/userDestroy/check", "{}");
        SetMobileActivity screen = Robolectric.buildActivity(SetMobileActivity.class).setup().get();
        server.settle();
        PhoneScreen.layOut(screen.getWindow().getDecorView());

        View blacklist = screen.findViewById(R.id.blacklist_item);
        assertTrue(PhoneScreen.inSight(blacklist));
        blacklist.performClick();
        assertEquals(ActivityBlackList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        View logOff = screen.findViewById(R.id.account_destroy_item);
        assertTrue(PhoneScreen.inSight(logOff));
        logOff.performClick();
        server.settle();
        LogoffNoticeActivity notice = Robolectric.buildActivity(LogoffNoticeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        PhoneScreen.layOut(notice.getWindow().getDecorView());
        View tick = notice.findViewById(R.id.nD);
        View next = notice.findViewById(R.id.fa);
        assertTrue(PhoneScreen.inSight(tick) && PhoneScreen.inSight(next));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(next.isClickable());
        tick.performClick();
        next.performClick();
        assertEquals(LogoffUserInfoActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unblocksAUserFromTheBlacklist() {
        FakeServer server = FakeServer.install().reply("/user/getBinds", "{\"binds\":[]}").reply("/blocked/cancel", "{}")
                .reply("/blocked/getBlocked", "{\"users\":[{\"uid\":\"2001\",\"nickname\":\"Alice\",\"gender\":\"F\",\"age\":22},"
                        + "{\"uid\":\"2002\",\"nickname\":\"Bob\",\"gender\":\"M\",\"age\":30}]}");
        SetMobileActivity screen = Robolectric.buildActivity(SetMobileActivity.class).setup().get();
        server.settle();
        screen.findViewById(R.id.blacklist_item).performClick();
        ActivityBlackList blacklist = Robolectric.buildActivity(ActivityBlackList.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        server.settle();
        PhoneScreen.layOut(blacklist.getWindow().getDecorView());
        ListView list = blacklist.findViewById(R.id.listview);
        TextView unblock = list.getChildAt(0).findViewById(R.id.UV);
        assertTrue(PhoneScreen.inSight(unblock));
        assertEquals("Unblock", unblock.getText().toString());
        unblock.performClick();
        server.settle();
        assertEquals("2001", FakeServer.param(server.sent("/blocked/cancel").get(0), "uid"));
        PhoneScreen.layOut(blacklist.getWindow().getDecorView());
        assertEquals("Block", ((TextView) list.getChildAt(0).findViewById(R.id.UV)).getText().toString());

        // The top bar's Back, tapped where it is drawn, leaves the blacklist.
        assertEquals("Back", ((TextView) blacklist.findViewById(R.id.Tc)).getText().toString());
        PhoneScreen.tap(blacklist.findViewById(R.id.Tc));
        assertTrue(blacklist.isFinishing());
    }

    @Test
    public void aPasswordSetFromItsRowShowsAsSet() {
        UserUtils.setHasPass(false);
        FakeServer server = FakeServer.install().reply("/user/getBinds", "{\"binds\":[]}").reply("/user/setPassword", "{}");
        SetMobileActivity screen = Robolectric.buildActivity(SetMobileActivity.class).setup().get();
        server.settle();
        screen.findViewById(R.id.password_item).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        ((EditText) setPwd.findViewById(R.id.password_et)).setText("abc12345");
        setPwd.findViewById(R.id.confirm_btn).performClick();
        server.settle();

        shadowOf(screen).receiveResult(intent, shadowOf(setPwd).getResultCode(), null);
        assertEquals(screen.getString(R.string.password_modify), ((TextView) screen.findViewById(R.id.tv_password)).getText().toString());
    }
}
