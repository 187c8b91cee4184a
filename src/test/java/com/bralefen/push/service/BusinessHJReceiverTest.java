package com.bralefen.push.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Long-link pushes carry their send time: a live push sent after its expiry posts no notification. */
@RunWith(RobolectricTestRunner.class)
public class BusinessHJReceiverTest {

    @Test
    public void anExpiredLivePushPostsNoNotification() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        ServiceController<BusinessHJReceiver> receiver = Robolectric.buildService(BusinessHJReceiver.class).create();
        long now = System.currentTimeMillis();

        deliver(receiver, livePush("L1", now / 1000), now);
        deliver(receiver, livePush("L2", now / 1000 - 3600), now); // made an hour ago, good for a minute

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(500); // the pipeline handles the second packet right after the first
        ShadowLooper.idleMainLooper();
        // Live pushes share one notification: the expired one would have replaced the first.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("L1", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("playtid"));
    }

    private static String livePush(String liveid, long time) {
        return "{\"type\":2,\"time\":" + time + ",\"traceid\":\"t-" + liveid + "\",\"text\":\"Alice is live\","
                + "\"extends\":{\"expire\":60,\"liveid\":\"" + liveid + "\",\"userid\":\"2002\",\"nickname\":\"Alice\"}}";
    }

    private static void deliver(ServiceController<BusinessHJReceiver> receiver, String push, long sendTime) {
        MsgPacket packet = new MsgPacket(1, "server", "1001", "push", push.getBytes(), sendTime, 0, 0,
                sendTime, sendTime, false);
        receiver.withIntent(new Intent().putExtra("key8", packet)).startCommand(0, 1);
    }
}
