package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.user.UserHttpManager;
import com.bralefen.wallet.WalletManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Me page's balance screen shows the stored wallet of the logged-in user until the server answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountBalanceActivityTest {

    @Test
    public void showsTheStoredWalletOfTheLoggedInUser() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        WalletManager.setBalanceP("10001", 800);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountBalanceActivity.class);
        AccountBalanceActivity activity = Robolectric.buildActivity(AccountBalanceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("800", ((TextView) activity.findViewById(R.id.my_income_num)).getText().toString());
    }

    /** The flow card entry, tapped where drawn, opens the flow card page. */
    @Test
    public void flowCardEntryOpensTheFlowCardPage() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);

        AccountBalanceActivity activity = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        RouteTablesOnClassPath.routerContext();
        PhoneScreen.tap(activity.findViewById(R.id.my_flowcard_layout));
        Intent page = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(ActivityH5Inner.class.getName(), page == null ? null : page.getComponent().getClassName());
        assertTrue(page.getStringExtra(ActivityH5Inner.EXTRA_URL).startsWith("https://h.example/static/flowcard/index.html"));
    }
}
