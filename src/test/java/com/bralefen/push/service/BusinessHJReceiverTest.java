package com.bralefen.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.PhoneScreen;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.message.notify.list.MessageOfficialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Long-link pushes carry their send time: a live push sent after its expiry posts no notification; an official notice's notification opens the sender's notices. */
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

    /** An official notice pushed while the app is away posts a notification whose tap opens the sender's notices, showing that notice. */
    @Test
    public void anOfficialNoticesNotificationOpensItsNotices() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        ServiceController<BusinessHJReceiver> receiver = Robolectric.buildService(BusinessHJReceiver.class).create();
        long now = System.currentTimeMillis();
        deliver(receiver, "{\"type\":25,\"time\":" + now / 1000 + ",\"traceid\":\"t-official\",\"text\":\"Notice\","
                + "\"extends\":{\"title\":\"New season\",\"contents\":\"Season two starts today\","
                + "\"sender\":{\"uid\":\"10\",\"nickname\":\"Official team\",\"avatar\":\"\"}}}", now);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MessageOfficialActivity notices = Robolectric.buildActivity(MessageOfficialActivity.class, tap).setup().get();
        assertFalse("the notices stay open", notices.isFinishing());
        View root = notices.getWindow().getDecorView();
        for (int i = 0; i < 300 && find(PhoneScreen.layOut(root), "Season two starts today") == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(PhoneScreen.inSight(find(root, "Season two starts today")));
    }

    /** A type 26 official message marked silent, pushed while the app is away, posts no notification; a plain one after it does. */
    @Test
    public void aSilentOfficialMessagePostsNoNotification() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        ServiceController<BusinessHJReceiver> receiver = Robolectric.buildService(BusinessHJReceiver.class).create();
        long now = System.currentTimeMillis();
        deliver(receiver, "{\"type\":26,\"time\":" + now / 1000 + ",\"traceid\":\"t-silent\",\"text\":\"Notice\","
                + "\"extends\":{\"title\":\"Quiet\",\"contents\":\"A quiet update\",\"silence\":true,"
                + "\"sender\":{\"uid\":\"10\",\"nickname\":\"Official team\",\"avatar\":\"\"}}}", now);
        deliver(receiver, "{\"type\":25,\"time\":" + now / 1000 + ",\"traceid\":\"t-official\",\"text\":\"Notice\","
                + "\"extends\":{\"title\":\"New season\",\"contents\":\"Season two starts today\","
                + "\"sender\":{\"uid\":\"10\",\"nickname\":\"Official team\",\"avatar\":\"\"}}}", now);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(500); // the pipeline handles the second packet right after the first
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(shadowOf(manager).getNotification(null, "t-official".hashCode()));
    }

    /** The shown text view carrying the text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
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
