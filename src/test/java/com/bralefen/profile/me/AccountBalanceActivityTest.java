package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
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
}
