package com.bralefen.yuewan.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.ServeSecondaryActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The order form opened from a serve category: the extras its route carries reach the form
 * through ARouter's injection, and the header shows the category's title; an option tapped, two
 * options of a multiple-choice condition ticked and the worded button place the order with all
 * three, and the waiting screen shows. An order from an anchor's skill page goes with the service time and remark picked
 * on the order-and-pay page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaceOrderActTest {

    @Test
    public void formShowsTheRoutedCategory() {
        // On a device ARouter finds its own route tables in the dex files; here they are handed
        // in, as its register plugin would.
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        // The extras ServeCategoryItemHolder's PlaceOrderAct.startToActivity(cateId, skillId, title) puts.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderAct.class)
                .putExtra("cateId", 3).putExtra("skillId", 5).putExtra("title", "Singing");
        PlaceOrderAct form = Robolectric.buildActivity(PlaceOrderAct.class, route).setup().get();
        ShadowLooper.idleMainLooper();

        // The header is the form's first row.
        RecyclerView rows = form.findViewById(R.id.place_order_recycler_view);
        RecyclerView.Adapter adapter = rows.getAdapter();
        View header = adapter.onCreateViewHolder(rows, adapter.getItemViewType(0)).itemView;
        TextView typeName = header.findViewById(R.id.place_order_type_name);
        assertEquals("Singing", typeName.getText().toString());
        assertEquals(5, form.skillId);
    }

    @Test
    public void anOrderIsPlacedByItsButtonAndTheWaitingScreenShows() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/skill/searchCondition", "[{\"key\":\"gender\",\"desc\":\"Gender\",\"type\":\"radio\",\"condition\":["
                + "{\"name\":\"Any\",\"val\":\"0\"},{\"name\":\"Male\",\"val\":\"1\"},{\"name\":\"Female\",\"val\":\"2\"}]},"
                + "{\"key\":\"style\",\"desc\":\"Style\",\"type\":\"checkbox\",\"condition\":["
                + "{\"name\":\"Any style\",\"val\":\"0\"},{\"name\":\"Sweet\",\"val\":\"s\"},{\"name\":\"Deep\",\"val\":\"d\"}]}]");
        server.reply("/demandDisp/disp", "{\"demand_id\":\"d1\",\"timeout\":60}");
        Intent route = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderAct.class).putExtra("skillId", 5).putExtra("title", "Singing");
        PlaceOrderAct form = Robolectric.buildActivity(PlaceOrderAct.class, route).setup().get();
        View root = form.getWindow().getDecorView();
        for (int round = 0; round < 4; round++) {
            server.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            PhoneScreen.layOut(root);
        }

        TextView female = findText(root, "Female");
        assertTrue(PhoneScreen.inSight(female));
        PhoneScreen.tap(female);
        PhoneScreen.layOut(root);
        // Two options of the multiple-choice condition ticked where they are drawn.
        for (String style : new String[] {"Sweet", "Deep"}) {
            TextView box = findText(root, style);
            assertTrue(PhoneScreen.inSight(box));
            PhoneScreen.tap(box);
            PhoneScreen.layOut(root);
        }
        TextView place = form.findViewById(R.id.place_order_btn);
        assertTrue(PhoneScreen.inSight(place) && place.getText().length() > 0);
        RouteTablesOnClassPath.routerContext();
        PhoneScreen.tap(place);
        server.settle();
        JSONObject condition = new JSONObject(FakeServer.param(server.sent("/demandDisp/disp").get(0), "disp_condition"));
        assertEquals("2", condition.getString("gender"));
        assertEquals("s,d", condition.getString("style"));

        // ARouter runs its interceptors on its own thread before it starts the routed screen.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent waiting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlaceOrderChioceAnchorAct screen = Robolectric.buildActivity(PlaceOrderChioceAnchorAct.class, waiting).setup().get();
        assertTrue(PhoneScreen.inSight(PhoneScreen.layOut(screen.getWindow().getDecorView()).findViewById(R.id.water_ripple_view)));
    }

    /**
     * An anchor's skill page's order button opens the order-and-pay page, filled from the prepare reply; a service
     * time picked and a remark written there, Place order sends the order with them.
     */
    @Test
    public void anOrderFromASkillPageCarriesItsTimeAndRemark() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/skill/detail", "{\"user_skill_info\":{\"name\":\"Singing\",\"price_hint\":\"30/hour\"},"
                + "\"user_info\":{\"uid\":\"2002\",\"nickname\":\"Host\",\"avatar\":\"a\",\"gender\":\"F\",\"age\":20},"
                + "\"skills\":[],\"roll_media\":[],\"comment_recent\":[],\"comment_num\":0}");
        server.reply("/order/orderPrepear", "{\"avatar\":\"a\",\"nickname\":\"Host\",\"skill_name\":\"Singing\",\"price\":30,"
                + "\"condition\":{\"key\":\"hour\",\"desc\":\"Hours\",\"unit_hint\":\"hour\",\"range\":{\"min\":\"1\",\"max\":\"5\",\"step\":\"1\"}}}");
        server.reply("/order/create", "{\"price\":30,\"order_id\":\"o1\"}");
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        RouteTablesOnClassPath.routerContext();
        // The extras ServeAnchorSkillDetailFragment.newInstance("77") routes to the secondary page.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), ServeSecondaryActivity.class)
                .putExtra("fragment_path", "/serve/fragment/anchor_skill_details").putExtra("user_skill_id", "77");
        ServeSecondaryActivity skillPage = Robolectric.buildActivity(ServeSecondaryActivity.class, route).setup().get();
        server.settle();
        ShadowLooper.idleMainLooper();

        PhoneScreen.tap(skillPage.findViewById(R.id.IO));
        server.settle();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent payRoute = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlaceOrderPayAct pay = Robolectric.buildActivity(PlaceOrderPayAct.class, payRoute).setup().get();
        server.settle();
        ShadowLooper.idleMainLooper();
        assertEquals("30", ((TextView) pay.findViewById(R.id.Fl)).getText().toString());

        PhoneScreen.tap(pay.findViewById(R.id.Fa));
        PhoneScreen.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        String time = ((TextView) pay.findViewById(R.id.Fa)).getText().toString();
        assertTrue(time.length() > 0);

        PhoneScreen.tap(pay.findViewById(R.id.Ff));
        Intent remarks = shadowOf(pay).getNextStartedActivity();
        PlaceOrderRemaksAct remarkPage = Robolectric.buildActivity(PlaceOrderRemaksAct.class, remarks).setup().get();
        ((TextView) remarkPage.findViewById(R.id.Fr)).setText("Bring a guitar");
        PhoneScreen.tap(remarkPage.findViewById(R.id.Tg));
        assertTrue(remarkPage.isFinishing());
        shadowOf(pay).receiveResult(remarks, shadowOf(remarkPage).getResultCode(), shadowOf(remarkPage).getResultIntent());

        PhoneScreen.tap(pay.findViewById(R.id.Fj));
        server.settle();
        okhttp3.Request order = server.sent("/order/create").get(0);
        assertEquals("77", FakeServer.param(order, "user_skill_id"));
        assertEquals("Bring a guitar", FakeServer.param(order, "remark"));
        // The time shown ("MM月dd日 HH:mm") is the one sent ("yyyy-MM-dd HH:mm").
        String sent = FakeServer.param(order, "serviced_at");
        assertTrue(sent, sent.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") && time.endsWith(sent.substring(11)));
        assertEquals("30", FakeServer.param(order, "amount"));
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
