package com.bralefen.focuslottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Past lottery winners: a first load that fails at once shows the error view, and its Retry loads the rounds. */
@RunWith(RobolectricTestRunner.class)
public class LotteryPastWinnerActivityTest {

    @Test
    public void aFailedFirstLoadShowsRetryWhichLoadsTheRounds() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        // The first request is sent from onCreate and fails before the window is attached.
        View page = Robolectric.buildActivity(LotteryPastWinnerActivity.class).setup().get().getWindow().getDecorView();
        settle(server);

        View retry = PhoneScreen.layOut(page).findViewById(R.id.error_view).findViewById(R.id.cv);
        assertTrue("the failed list's Retry is in sight", PhoneScreen.inSight(retry));
        server.reply("/lottery/pastLotteries", "{\"offset\":\"1\",\"more\":false,\"list\":[{\"id\":\"r1\",\"nper\":\"7\",\"join_num\":\"30\",\"win_num\":\"2\",\"addtime\":\"2026-12-01\"}]}");
        PhoneScreen.tap(retry);
        settle(server);

        assertEquals("Retry asks for the rounds again", 2, server.sent("/lottery/pastLotteries").size());
        TextView time = PhoneScreen.layOut(page).findViewById(R.id.title_item_time);
        assertEquals("2026-12-01", time.getText().toString());
        assertTrue("the round is in sight", PhoneScreen.inSight(time));
    }

    private static void settle(FakeServer server) {
        for (int round = 0; round < 5; round++) {
            server.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
