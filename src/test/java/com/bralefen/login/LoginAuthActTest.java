package com.bralefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bralefen.PhoneScreen;
import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user with no token is sent to login; without one-key login that is the phone-number screen. */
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
}
