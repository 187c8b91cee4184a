package com.bralefen.profile.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.bralefen.bean.wallet.WalletBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet reply becomes the WalletBean that the balance page shows. */
@RunWith(RobolectricTestRunner.class)
public class WalletBeanParserTest {

    @Test
    public void theWalletReplyFillsItsSections() throws Exception {
        JSONObject reply = new JSONObject("{\"yesterday_income\":12,\"enable_exchange\":true,"
                + "\"account\":{\"balance\":500,\"charge\":9.5},"
                + "\"bonus\":{\"income_b\":3,\"status\":1},"
                + "\"pets\":{\"balance\":2,\"url\":\"https://pets.example/egg\"}}");

        WalletBean wallet = (WalletBean) new WalletBeanParser().parse(reply);

        assertEquals(12, wallet.yesterday_income);
        assertTrue(wallet.enable_exchange);
        assertEquals(500, wallet.account.balance);
        assertEquals(9.5f, wallet.account.charge, 0f);
        assertEquals(3, wallet.bonus.income_b);
        assertEquals(1, wallet.bonus.status);
        assertEquals("https://pets.example/egg", wallet.pets.url);
        assertNull(wallet.pocket);
    }
}
