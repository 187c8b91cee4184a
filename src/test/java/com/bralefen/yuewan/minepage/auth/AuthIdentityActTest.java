package com.bralefen.yuewan.minepage.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The identity check: the name and ID typed into their fields are sent for a certify id, the
 * state screen's face check asks the server for its verdict and the passed panel is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthIdentityActTest {

    @Test
    public void anIdentityChecksResultIsShown() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install()
                .reply("/realNameAuth/getCertifyId", "{\"certify_id\":\"c1\"}")
                .reply("/realNameAuth/authResultQuery", "{\"verify_status\":1}");
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        AuthIdentityAct form = Robolectric.buildActivity(AuthIdentityAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthIdentityAct.class)).setup().get();
        View root = PhoneScreen.layOut(form.getWindow().getDecorView());
        PhoneScreen.tap(form.findViewById(R.id.cx));

        EditText name = form.findViewById(R.id.cs);
        EditText id = form.findViewById(R.id.ct);
        for (EditText field : new EditText[] {name, id}) {
            PhoneScreen.layOut(root);
            assertTrue(PhoneScreen.inSight(field) && field.getHint().length() > 0 && field.getWidth() > 300);
        }
        name.setText("Li Lei");
        id.setText("110101199003077777");
        PhoneScreen.tap(form.findViewById(R.id.cB));
        server.settle();
        assertEquals("110101199003077777", FakeServer.param(server.sent("/realNameAuth/getCertifyId").get(0), "idcard"));

        Intent check = shadowOf(form).getNextStartedActivityForResult().intent;
        AuthIdentityStateAct state = Robolectric.buildActivity(AuthIdentityStateAct.class, check).setup().get();
        PhoneScreen.layOut(state.getWindow().getDecorView());
        PhoneScreen.tap(state.findViewById(R.id.cz));
        server.settle();
        PhoneScreen.layOut(state.getWindow().getDecorView());
        assertEquals("c1", FakeServer.param(server.sent("/realNameAuth/authResultQuery").get(0), "certify_id"));
        assertTrue(PhoneScreen.inSight(state.findViewById(R.id.cA)));
        assertFalse(state.findViewById(R.id.cp).isShown());
    }
}
