package com.bralefen.yuewan.message.notify.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserUtils;

import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The order notices, opened as the notices list opens them: the reply's notices are listed and a touch on one opens its order;
 * a notices screen turned with the phone keeps its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSheetActivityTest {

    @Test
    public void anOrderNoticeOpensItsOrder() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/notify/getList", "{\"more\":false,\"list\":["
                + "{\"id\":\"1\",\"order_id\":\"7001\",\"skill_name\":\"Singing\",\"text\":\"Your singing order is paid\",\"order_num_hint\":\"No. 7001\",\"create_time_hint\":\"12-16 10:00\"},"
                + "{\"id\":\"2\",\"order_id\":\"7002\",\"skill_name\":\"Gaming\",\"text\":\"Your gaming order is paid\",\"order_num_hint\":\"No. 7002\",\"create_time_hint\":\"12-16 11:00\"}]}");

        // As MessageSheetActivity.start opens the order notices from the notices list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageSheetActivity.class);
        open.putExtra("param1", MessageSheetActivity.TYPE_ORDER_SHEET);
        MessageSheetActivity sheet = Robolectric.buildActivity(MessageSheetActivity.class, open).setup().get();
        server.settle();
        View root = PhoneScreen.layOut(sheet.getWindow().getDecorView());
        RouteTablesOnClassPath.routerContext();

        View first = rowOf(find(root, "Your singing order is paid"));
        assertTrue(PhoneScreen.inSight(first));
        assertTrue(PhoneScreen.inSight(rowOf(find(root, "Your gaming order is paid"))));
        PhoneScreen.tap(first);
        Intent order = null;
        // ARouter runs its interceptors on its own thread before it starts the routed screen.
        for (int i = 0; i < 100 && order == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("/serve/fragment/order_detail", order.getStringExtra("fragment_path"));
        assertEquals("7001", order.getStringExtra("id"));
    }

    /** The accepted-order notices, turned with the phone, keep their title and ask again for the accepted-order feed. */
    @Test
    public void turnedReceiveNoticesKeepTheirFeed() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/notify/getList", "{\"more\":false,\"list\":[]}");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageSheetActivity.class);
        open.putExtra("param1", MessageSheetActivity.TYPE_RECIEVE_SHEET);
        ActivityController<MessageSheetActivity> controller = Robolectric.buildActivity(MessageSheetActivity.class, open).setup();
        server.settle();
        controller.recreate();
        server.settle();

        TextView title = controller.get().findViewById(R.id.SE);
        assertEquals("接单通知", title.getText().toString());
        List<Request> asked = server.sent("/notify/getList");
        assertEquals("ORDER_CONFIRM", FakeServer.param(asked.get(asked.size() - 1), "type"));
    }

    /** The notice row (its tappable part) holding the view. */
    private static View rowOf(View view) {
        while (view.getId() != R.id.Lm) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown text view carrying the text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
