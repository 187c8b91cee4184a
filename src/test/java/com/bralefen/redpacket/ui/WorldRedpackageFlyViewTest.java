package com.bralefen.redpacket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The explore tab's world red packet banner: it asks for the packet list and shows a served packet's sender. */
@RunWith(RobolectricTestRunner.class)
public class WorldRedpackageFlyViewTest {

    @Test
    public void scheduledRequestLoadsThePacketListAndShowsItsSender() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        long now = System.currentTimeMillis() / 1000;
        FakeServer server = FakeServer.install();
        server.replyBody("/WorldRedpacket/list", RedPacketGroupTest.secure("{\"redpacket_list\":[{\"ts_id\":\"ts-7\",\"hostuid\":\"20002\","
                + "\"feedid\":\"feed-5\",\"sender\":\"30003\",\"amount\":50000,\"status\":1,\"addtime\":" + now + ",\"expiretime\":" + (now + 600)
                + ",\"ext\":{\"level\":1,\"show_time\":30,\"live_count\":1},\"senderinfo\":{\"uid\":\"30003\",\"nickname\":\"Kai\"}}]}"));

        // The banner as the explore tab's layout holds it, asking for the list as that tab does.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WorldRedpackageFlyView flyView = new WorldRedpackageFlyView(activity, null);
        activity.setContentView(flyView);
        flyView.scheduleRequest();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(3));
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));

        assertEquals(1, server.sent("/WorldRedpacket/list").size());
        TextView tip = (TextView) flyView.findViewById(R.id.worldpacket_fly_text);
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("Kai"));
        WorldRedPackageManager.getInstance().release();
    }
}
