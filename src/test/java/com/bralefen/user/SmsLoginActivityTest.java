package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.bind.AccoutSafeActivity;
import com.bralefen.user.bind.ChangeBindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Changing the bound phone from account security opens the phone check, whose phone, code field, worded get-code
 * and next lie in sight; the code asked for and the code typed are sent, and the checked phone goes on to the
 * password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theBoundPhoneIsCheckedWithAnSmsCode() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/user/getBinds", "{\"binds\":[{\"source\":\"mobile\",\"rid\":\"13800001111\"}]}")
                .reply("/user/getCode", "{}").reply("/safe/verifyMobile", "{}");
        AccoutSafeActivity safe = Robolectric.buildActivity(AccoutSafeActivity.class).setup().get();
        server.settle();
        PhoneScreen.layOut(safe.getWindow().getDecorView());
        PhoneScreen.tap(safe.findViewById(R.id.bind_phone_num));
        ChangeBindPhoneActivity change = Robolectric.buildActivity(ChangeBindPhoneActivity.class,
                shadowOf(safe).getNextStartedActivity()).setup().get();
        PhoneScreen.layOut(change.getWindow().getDecorView());
        PhoneScreen.tap(change.findViewById(R.id.change_mobile_btn));

        SmsLoginActivity check = Robolectric.buildActivity(SmsLoginActivity.class, shadowOf(change).getNextStartedActivity()).setup().get();
        PhoneScreen.layOut(check.getWindow().getDecorView());
        for (int id : new int[] {R.id.mobile_et, R.id.sms_code_et, R.id.sms_code_tv, R.id.sms_login_btn}) {
            assertTrue(PhoneScreen.inSight(check.findViewById(id)));
        }
        assertEquals(check.getString(R.string.login_get_code), ((TextView) check.findViewById(R.id.sms_code_tv)).getText().toString());
        assertEquals("13800001111", ((EditText) check.findViewById(R.id.mobile_et)).getText().toString());
        PhoneScreen.tap(check.findViewById(R.id.sms_code_tv));
        server.settle();
        assertEquals("unbind", FakeServer.param(server.sent("/user/getCode").get(0), "type"));

        ((EditText) check.findViewById(R.id.sms_code_et)).setText("1234");
        PhoneScreen.tap(check.findViewById(R.id.sms_login_btn));
        server.settle();
        assertEquals("1234", FakeServer.param(server.sent("/safe/verifyMobile").get(0), "code"));
        Intent reset = shadowOf(check).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("13800001111", reset.getStringExtra("mobile"));
    }
}
