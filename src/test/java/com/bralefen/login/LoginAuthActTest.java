package com.bralefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A user with no token is sent to login; without one-key login that is the phone-number screen. A password
 * login from it closes it, so no sign-in page is left under the home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAuthActTest {

    @Test
    public void theLoginButtonWaitsForAWholePhoneNumber() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartLoginAct.startLoginFlow(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginAuthAct.class.getName(), intent.getComponent().getClassName());
        LoginAuthAct activity = Robolectric.buildActivity(LoginAuthAct.class, intent).setup().get();

        EditText phone = activity.findViewById(R.id.zM);
        assertFalse(activity.findViewById(R.id.WA).isEnabled());
        phone.setText("1380013800");
        assertFalse(activity.findViewById(R.id.WA).isEnabled());
        phone.setText("13800138000");
        assertTrue(activity.findViewById(R.id.WA).isEnabled());

        // The agreement row, which login, QQ and WeChat wait for, is in sight and its tick shows the tap.
        PhoneScreen.layOut(activity.getWindow().getDecorView());
        View agreement = activity.findViewById(R.id.Wt);
        assertTrue(PhoneScreen.inSight(agreement));
        agreement.performClick();
        assertTrue(activity.findViewById(R.id.Ws).isSelected());
    }

    @Test
    public void aPasswordLoginLeavesNoSignInPageUnderTheHome() {
        FakeServer server = FakeServer.install().reply("/user/login", "{\"uid\":\"1001\",\"nickname\":\"tester\",\"token\":\"token-1001\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartLoginAct.startLoginFlow(host);
        LoginAuthAct auth = Robolectric.buildActivity(LoginAuthAct.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) auth.findViewById(R.id.zM)).setText("13800138000");
        auth.findViewById(R.id.Wt).performClick();
        auth.findViewById(R.id.WA).performClick();
        LoginAct login = Robolectric.buildActivity(LoginAct.class, shadowOf(auth).getNextStartedActivity()).setup().get();

        login.findViewById(R.id.Tc).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.xG)).setText("abc12345");
        login.findViewById(R.id.Wz).performClick();
        server.settle();

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(auth.isFinishing());
    }
}
