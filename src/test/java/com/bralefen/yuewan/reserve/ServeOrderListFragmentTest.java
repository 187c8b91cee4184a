package com.bralefen.yuewan.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.main.MainActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.ServeSecondaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mine page's My orders and Orders I take list the served orders, each row readable and opening its order. */
@RunWith(RobolectricTestRunner.class)
public class ServeOrderListFragmentTest {

    private static final String ORDER = "{\"order_id\":%d,\"uid\":3001,\"anchor_id\":2002,\"user_name\":\"%s\",\"service_name\":\"%s\","
            + "\"service_time\":\"2024-01-0%1$d 20:00\",\"num\":\"2\",\"price\":%d,\"status\":\"%s\"}";

    /** My orders: both orders show their service, name, price and state in sight; a row's tap opens that order. */
    @Test
    public void myOrdersShowEachOrderAndOpenIt() throws Exception {
        FakeServer server = FakeServer.install().reply("/order/getOrderList", "{\"list\":["
                + String.format(ORDER, 1, "Alice", "Game partner", 100, "INIT") + ","
                + String.format(ORDER, 2, "Bob", "Singing", 50, "CONFIRMED") + "]}");
        ServeSecondaryActivity page = openFromMinePage(R.id.zv, server);

        View row = assertRowsInSight(page, new String[][] {{"Game partner", "Alice", "Total 100", "待支付"}, {"Singing", "Bob", "Total 50", "待服务"}});
        PhoneScreen.tap(row.findViewById(R.id.CT));
        Intent detail = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals("/serve/fragment/order_detail", detail.getStringExtra("fragment_path"));
        assertEquals("2", detail.getStringExtra("id"));
    }

    /** Orders I take: a paid order offers Reject and OK, a confirmed one View details, which opens it. */
    @Test
    public void ordersITakeShowEachOrderAndItsButtons() throws Exception {
        FakeServer server = FakeServer.install().reply("/order/getAcceptRecords", "{\"list\":["
                + String.format(ORDER, 3, "Carol", "Game partner", 150, "HAD_PAY") + ","
                + String.format(ORDER, 4, "Dan", "Singing", 60, "CONFIRMED") + "]}");
        ServeSecondaryActivity page = openFromMinePage(R.id.ze, server);

        assertEquals(page.getString(R.string.mine_accept_records), ((TextView) page.findViewById(R.id.top_bar).findViewById(R.id.ee)).getText().toString());
        View confirmed = assertRowsInSight(page, new String[][] {{"Game partner", "Carol", "Total 150", "待确认"}, {"Singing", "Dan", "Total 60", "待服务"}});
        RecyclerView list = page.findViewById(R.id.Kb);
        View paid = list.getChildAt(0);
        assertTrue(PhoneScreen.inSight(paid.findViewById(R.id.Df)) && PhoneScreen.inSight(paid.findViewById(R.id.CR)));
        assertEquals(page.getString(R.string.serve_reject_order), ((TextView) paid.findViewById(R.id.Df)).getText().toString());
        View details = confirmed.findViewById(R.id.De);
        assertEquals(page.getString(R.string.on), ((TextView) details).getText().toString());
        PhoneScreen.tap(details);
        Intent detail = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals("/serve/fragment/service_detail", detail.getStringExtra("fragment_path"));
        assertEquals("4", detail.getStringExtra("id"));
    }

    /** The mine tab's entry, tapped where drawn, opens the routed list page, which loads the served orders. */
    private static ServeSecondaryActivity openFromMinePage(int entry, FakeServer server) throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        me.nickname = "Tester";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabClicked(6, 10);
        server.settle();
        View page = main.getSupportFragmentManager().findFragmentByTag("mine_tag_fragment").getView();
        PhoneScreen.layOut(main.getWindow().getDecorView());
        RouteTablesOnClassPath.routerContext();
        PhoneScreen.tap(page.findViewById(entry));
        Intent route = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(ServeSecondaryActivity.class.getName(), route.getComponent().getClassName());
        ServeSecondaryActivity list = Robolectric.buildActivity(ServeSecondaryActivity.class, route).setup().get();
        server.settle();
        PhoneScreen.layOut(list.getWindow().getDecorView());
        return list;
    }

    /** Each row's service, name, total and state lie in sight at 720x1280; returns the last row. */
    private static View assertRowsInSight(ServeSecondaryActivity page, String[][] rows) {
        RecyclerView list = page.findViewById(R.id.Kb);
        View row = null;
        for (int i = 0; i < rows.length; i++) {
            row = list.getChildAt(i);
            int[] ids = {R.id.gv, R.id.bP, R.id.Dk, R.id.Di};
            for (int j = 0; j < ids.length; j++) {
                TextView text = row.findViewById(ids[j]);
                assertEquals(rows[i][j], text.getText().toString());
                assertTrue(rows[i][j] + " in sight", PhoneScreen.inSight(text));
            }
        }
        return row;
    }
}
