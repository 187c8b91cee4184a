package com.bralefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The password form, opened from the SMS form, sends the typed phone and password to login. An SMS login
 * refused with 1192 (a logged-off account) offers the restore dialog with the reply's uid, its restore and cancel
 * each with a word, whose restore goes through the uid and the phone check, where a code is asked for, to the
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPhoneAndPasswordTypedWhereDrawnLogIn() {
        FakeServer server = FakeServer.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginAct.startPhoneLogin(host, "", "86", "CN", null);
        LoginAct login = Robolectric.buildActivity(LoginAct.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // The SMS form's switch opens the password form, whose fields and Log in lie in sight at 720x1280.
        PhoneScreen.tap(login.findViewById(R.id.Tc));
        EditText phone = login.findViewById(R.id.zM);
        EditText password = login.findViewById(R.id.xG);
        PhoneScreen.layOut(login.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(phone) && PhoneScreen.inSight(password));
        phone.setText("13800138000");
        password.setText("abc12345");
        PhoneScreen.tap(login.findViewById(R.id.Wz));
        server.settle();

        assertEquals("8613800138000", FakeServer.param(server.sent("/user/login").get(0), "mobile"));
        assertEquals("d6b0ab7f1c8ab8f514db9a6d85de160a", FakeServer.param(server.sent("/user/login").get(0), "password"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aLoggedOffAccountIsOfferedItsRestore() throws Exception {
        FakeServer server = FakeServer.install().replyBody("/user/active",
                "{\"errno\":1192,\"errmsg\":\"logged off\",\"data\":{\"uid\":\"1001\",\"destroy_time\":\"2026-12-01\"}}")
                .reply("/userDestroy/canRecover", "{\"uid\":\"10010001\",\"nickname\":\"Old name\"}")
                .reply("/userDestroy/recover", "{}").reply("/user/getCode", "{}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginAct.startPhoneLogin(host, "13800138000", "86", "CN", null);
        LoginAct login = Robolectric.buildActivity(LoginAct.class, shadowOf(host).getNextStartedActivity()).setup().get();

        ((EditText) login.findViewById(R.id.Pq)).setText("1234");
        login.findViewById(R.id.Ps).performClick();
        server.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.lx);
        assertTrue(message.getText().toString().contains("1001") && message.getText().toString().contains("2026-12-01"));
        assertEquals(login.getString(R.string.login_fail_restore), ((TextView) dialog.findViewById(R.id.lt)).getText().toString());
        assertEquals(login.getString(R.string.cancel), ((TextView) dialog.findViewById(R.id.lr)).getText().toString());

        // The dialog's restore: the account's uid, then the phone check the next button routes to.
        ShadowDialog.getLatestDialog().findViewById(R.id.lt).performClick();
        AccountRestoreAct restore = Robolectric.buildActivity(AccountRestoreAct.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) restore.findViewById(R.id.account_restore_input)).setText("10010001");
        server.settle();
        RouteTablesOnClassPath.routerContext();
        restore.findViewById(R.id.account_restore_next).performClick();
        // ARouter runs its interceptors on its own thread before it starts the routed screen.
        AccountPhoneAct phone = Robolectric.buildActivity(AccountPhoneAct.class,
                RouteTablesOnClassPath.nextStartedScreen()).setup().get();
        // At 720x1280 the phone and code fields, the worded get-code and confirm lie in sight.
        PhoneScreen.layOut(phone.getWindow().getDecorView());
        for (int id : new int[] {R.id.zQ, R.id.WU, R.id.oa, R.id.Qo}) {
            assertTrue(PhoneScreen.inSight(phone.findViewById(id)));
        }
        assertEquals(phone.getString(R.string.login_get_code), ((TextView) phone.findViewById(R.id.oa)).getText().toString());
        ((EditText) phone.findViewById(R.id.zQ)).setText("13800138000");
        phone.findViewById(R.id.oa).performClick();
        server.settle();
        assertTrue(FakeServer.param(server.sent("/user/getCode").get(0), "mobile").endsWith("13800138000"));
        ((EditText) phone.findViewById(R.id.WU)).setText("1234");
        phone.findViewById(R.id.Qo).performClick();
        server.settle();
        assertEquals("10010001", FakeServer.param(server.sent("/userDestroy/recover").get(0), "uid"));

        AccountRestoreResultAct result = Robolectric.buildActivity(AccountRestoreResultAct.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        TextView restored = result.findViewById(R.id.result_success);
        assertTrue(restored.getText().toString().contains("10010001"));
        assertTrue(restored.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePasswordFormsClearEmptiesThePhone() {
        FakeServer.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginAct.startPhoneLogin(host, "", "86", "CN", null);
        LoginAct login = Robolectric.buildActivity(LoginAct.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // The password form's clear, beside its phone field, empties the typed number.
        PhoneScreen.tap(login.findViewById(R.id.Tc));
        EditText phone = login.findViewById(R.id.zM);
        phone.setText("13800138000");
        PhoneScreen.tap(((View) phone.getParent()).findViewById(R.id.ig));
        assertEquals("", phone.getText().toString());
    }
}
