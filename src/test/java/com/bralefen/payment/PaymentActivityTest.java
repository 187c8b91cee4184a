package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.yuewan.minepage.AccountBalanceActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallet's Recharge opens the recharge page, whose top bar "Records" opens the recharge records page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void recordsOpensTheRechargeRecords() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        AccountBalanceActivityNew wallet = Robolectric.buildActivity(AccountBalanceActivityNew.class).setup().get();
        wallet.findViewById(R.id.voice_bean_recharge_btn).performClick();
        Intent recharge = shadowOf(wallet).getNextStartedActivity();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, recharge).setup().get();

        TopBarView topBar = payment.findViewById(R.id.payment_top_bar);
        assertEquals(payment.getString(R.string.payment_top_right_text), topBar.mRight.getText().toString());
        RouteTablesOnClassPath.routerContext();
        topBar.mRight.performClick();
        Intent records = RouteTablesOnClassPath.nextStartedScreen();
        String url = records.getStringExtra(ActivityH5Inner.EXTRA_URL);
        assertTrue(url, url.startsWith(H5UrlConstants.BILL_RECORD_URL));
    }

    @Test
    public void anAmountTypedBeforeTheAgreementLeavesThePayTypesOff() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();

        EditText amount = payment.findViewById(R.id.recharge_input_view).findViewById(R.id.DZ);
        amount.performClick();
        amount.setText("10");
        assertFalse(payment.findViewById(R.id.charge_type_wx).isEnabled());
        assertFalse(payment.findViewById(R.id.charge_type_ali).isEnabled());
    }
}
