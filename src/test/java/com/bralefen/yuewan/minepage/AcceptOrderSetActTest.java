package com.bralefen.yuewan.minepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserUtils;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A skill's order settings: the served settings fill the screen (its price beside its row) and
 * the main-skill and accept-order boxes, ticked where they are drawn, each save their own field.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptOrderSetActTest {

    @Test
    public void aSkillsOptionsAreTickedAndSaved() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install()
                .reply("/user/getUserSkillSetInfo", "{\"id\":\"7\",\"name\":\"Singing\",\"price\":30,\"price_unit\":\"/h\","
                        + "\"unit_hint\":\"h\",\"status\":1,\"is_main\":0,\"acc_disp\":0,\"price_arr\":[\"30\",\"50\"],"
                        + "\"label\":[\"Sweet\"],\"label_arr\":[{\"name\":\"Sweet\",\"val\":\"s\"}]}")
                .reply("/user/saveUserSkill", "{}");
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        // The extra AcceptOrderSetAct.startToActivity routes with.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), AcceptOrderSetAct.class).putExtra("user_skill_id", "42");
        AcceptOrderSetAct screen = Robolectric.buildActivity(AcceptOrderSetAct.class, route).setup().get();
        server.settle();
        View root = PhoneScreen.layOut(screen.getWindow().getDecorView());

        TextView price = screen.findViewById(R.id.Nl);
        assertEquals("30/h", price.getText().toString());
        assertTrue(PhoneScreen.inSight(price));
        String[][] boxes = {{String.valueOf(R.id.hP), "is_main"}, {String.valueOf(R.id.hO), "acc_disp"}};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = root.findViewById(Integer.parseInt(boxes[i][0]));
            assertTrue(PhoneScreen.inSight(box) && box.getText().length() > 0 && !box.isChecked());
            PhoneScreen.tap(box);
            server.settle();
            assertTrue(box.isChecked());
            Request save = server.sent("/user/saveUserSkill").get(i);
            assertEquals("42", FakeServer.param(save, "user_skill_id"));
            assertEquals("1", FakeServer.param(save, boxes[i][1]));
        }
    }
}
