package com.bralefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An SMS login refused with 1192 (a logged-off account) offers the restore dialog with the reply's uid, its restore and cancel each with a word. */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

    @Test
    public void aLoggedOffAccountIsOfferedItsRestore() {
        FakeServer server = FakeServer.install().replyBody("/user/active",
                "{\"errno\":1192,\"errmsg\":\"logged off\",\"data\":{\"uid\":\"1001\",\"destroy_time\":\"2026-12-01\"}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginAct.startPhoneLogin(host, "13800138000", "86", "CN", null);
        LoginAct login = Robolectric.buildActivity(LoginAct.class, shadowOf(host).getNextStartedActivity()).setup().get();

        ((EditText) login.findViewById(R.id.Pq)).setText("1234");
        login.findViewById(R.id.Ps).performClick();
        server.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.lx);
        assertTrue(message.getText().toString().contains("1001 2026-12-01"));
        assertEquals(login.getString(R.string.login_fail_restore), ((TextView) dialog.findViewById(R.id.lt)).getText().toString());
        assertEquals(login.getString(R.string.cancel), ((TextView) dialog.findViewById(R.id.lr)).getText().toString());
    }
}
