package com.bralefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.logoff.LogoffUserInfoActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.bean.AccountReasonBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The log-off details show the account's name, and their next opens the reason list, which shows the reasons the
 * server sends; a reason chosen there goes on to the phone check, whose confirmed log-off logs the user out
 * to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCancelReasonActTest {

    @Test
    public void showsTheReasonsOfTheReplyAndGoesOnWithTheChosenOne() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10010001";
        me.nickname = "Leaver";
        me.token = "token-10010001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/userDestroy/destroy", "{\"toast\":\"Your account is logged off\"}");
        server.reply("/userDestroy/reasons", "[{\"type\":\"1\",\"title\":\"Too busy\"},"
                + "{\"type\":\"2\",\"title\":\"Other\",\"need_comment\":true}]");
        server.reply("/userDestroy/userInfo", "{\"uid\":10010001,\"nickname\":\"Leaver\",\"avatar\":\"\"}");
        LogoffUserInfoActivity info = Robolectric.buildActivity(LogoffUserInfoActivity.class).setup().get();
        server.settle();
        assertEquals("Leaver", ((TextView) info.findViewById(R.id.UC)).getText().toString());
        PhoneScreen.layOut(info.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(info.findViewById(R.id.fu)));
        info.findViewById(R.id.fu).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        AccountCancelReasonAct reasons = Robolectric.buildActivity(AccountCancelReasonAct.class, next).setup().get();
        server.settle();

        RecyclerView list = reasons.findViewById(R.id.ao);
        List<String> titles = new ArrayList<>();
        for (AccountReasonBean reason : reasons.getAdapter().getData()) {
            titles.add(reason.title);
        }
        assertEquals("[Too busy, Other]", titles.toString());
        assertEquals(2, list.getAdapter().getItemCount());

        // Choose reasons opens the list in sight; a reason ticked and confirmed shows, and next goes on to the phone check.
        PhoneScreen.layOut(reasons.getWindow().getDecorView());
        reasons.findViewById(R.id.ak).performClick();
        PhoneScreen.layOut(reasons.getWindow().getDecorView());
        View first = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ah);
        assertTrue(PhoneScreen.inSight(first));
        first.performClick();
        reasons.findViewById(R.id.aq).performClick();
        assertEquals("Too busy", ((TextView) reasons.findViewById(R.id.an)).getText().toString());
        PhoneScreen.layOut(reasons.getWindow().getDecorView());
        View go = reasons.findViewById(R.id.aj);
        assertTrue(PhoneScreen.inSight(go));
        RouteTablesOnClassPath.routerContext();
        go.performClick();
        Intent phone = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(AccountPhoneAct.class.getName(), phone.getComponent().getClassName());
        assertEquals("1,", phone.getStringExtra("reason_type"));

        // The phone check: number, code, confirm, and the dialog's log-off log the user out to sign-in.
        AccountPhoneAct check = Robolectric.buildActivity(AccountPhoneAct.class, phone).setup().get();
        ((EditText) check.findViewById(R.id.zQ)).setText("13800138000");
        ((EditText) check.findViewById(R.id.WU)).setText("1234");
        PhoneScreen.layOut(check.getWindow().getDecorView());
        PhoneScreen.tap(check.findViewById(R.id.Qo));
        PhoneScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.fa));
        server.settle();
        assertEquals("1234", FakeServer.param(server.sent("/userDestroy/destroy").get(0), "verify_code"));
        Intent login = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(LoginAuthAct.class.getName(), login.getComponent().getClassName());
        assertFalse(UserUtils.hasToken());
    }

    @Test
    public void aReasonThatNeedsACommentStillNeedsItWhenTheListWasOpenedAgain() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10010002";
        me.nickname = "Leaver";
        me.token = "token-10010002";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/userDestroy/reasons", "[{\"type\":\"1\",\"title\":\"Too busy\"},"
                + "{\"type\":\"2\",\"title\":\"Other\",\"need_comment\":true}]");
        AccountCancelReasonAct reasons = Robolectric.buildActivity(AccountCancelReasonAct.class).setup().get();
        server.settle();
        RecyclerView list = reasons.findViewById(R.id.ao);

        // "Other" is chosen and confirmed, then the list is opened again and closed unchanged.
        reasons.findViewById(R.id.ak).performClick();
        PhoneScreen.layOut(reasons.getWindow().getDecorView());
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.ah).performClick();
        reasons.findViewById(R.id.aq).performClick();
        reasons.findViewById(R.id.ak).performClick();
        reasons.findViewById(R.id.aj).performClick();
        assertEquals("Other", ((TextView) reasons.findViewById(R.id.an)).getText().toString());

        // Next without the comment stays; with it, it goes on with the reason and the comment.
        RouteTablesOnClassPath.routerContext();
        reasons.findViewById(R.id.aj).performClick();
        assertNull(RouteTablesOnClassPath.nextStartedScreen());
        ((EditText) reasons.findViewById(R.id.am)).setText("Moving abroad");
        reasons.findViewById(R.id.aj).performClick();
        Intent phone = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals("2,", phone.getStringExtra("reason_type"));
        assertEquals("Moving abroad", phone.getStringExtra("reason_detail"));
    }
}
