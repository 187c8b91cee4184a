package com.bralefen.yuewan.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.ServeSecondaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** An order's details page, as My orders' row opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServeOrderDetailFragmentTest {

    /** A paid order waiting for the host shows its state, the wait and the service in sight, and neither a rating nor a button with no word, which the page hides for it. */
    @Test
    public void aPaidOrderShowsItsStateAndNoEmptyButton() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/order/orderDetail", "{\"id\":501,\"anchor_id\":2002,\"user_skill_id\":77,\"price\":30,\"status\":\"HAD_PAY\","
                + "\"service_name\":\"Singing\",\"service_time\":\"12-18 20:00\",\"num_hint\":\"1 hour\",\"remark\":\"Bring a guitar\","
                + "\"user_name\":\"Host\",\"user_avatar\":\"a\"}");
        // The extras ServeOrderDetailFragment.newInstance("501", false) routes to the secondary page.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), ServeSecondaryActivity.class)
                .putExtra("fragment_path", "/serve/fragment/order_detail").putExtra("title", "Order details")
                .putExtra("id", "501").putExtra("back_to_home", false);
        ServeSecondaryActivity page = Robolectric.buildActivity(ServeSecondaryActivity.class, route).setup().get();
        server.settle();
        ShadowLooper.idleMainLooper();

        PhoneScreen.layOut(page.getWindow().getDecorView());
        assertEquals("待确认", ((TextView) page.findViewById(R.id.Di)).getText().toString());
        for (int id : new int[] {R.id.Di, R.id.Dj, R.id.gv, R.id.bP, R.id.jk}) {
            assertTrue(page.getResources().getResourceEntryName(id), PhoneScreen.inSight(page.findViewById(id)));
        }
        assertFalse(page.findViewById(R.id.jf).isShown());
        assertFalse(page.findViewById(R.id.iU).isShown());
    }
}
