package com.bralefen.live.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.Intent;

import com.bralefen.FakeServer;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The broadcasting screen, started with the extras the go-live form's start hands it. */
@RunWith(RobolectricTestRunner.class)
public class HardLiveActivityTest {

    /** Its audio capture is prepared through the media core's stand-in, so the screen stays. */
    @Test
    public void broadcastScreenStaysOnceItsCaptureIsPrepared() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer.install();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardLiveActivity.class);
        intent.putExtra("CONTENTS", "Evening songs");
        intent.putExtra("IS_CAN_RECORD", true);
        intent.putExtra("SN", "sn-1");
        intent.putExtra("RTMP", "rtmp://push.example/live/sn-1");
        intent.putExtra("USIGN", "usign-1");
        intent.putExtra("TID", 0);
        intent.putExtra("IS_FRONT_CAMERA", true);

        HardLiveActivity live = Robolectric.buildActivity(HardLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertFalse(live.isFinishing());
    }

    /** The server takes the live's start: the screen stays up, its link manager set up for the new live. */
    @Test
    public void broadcastScreenStaysOnceTheLiveStartIsTaken() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/live/start", "{\"live\":{\"liveid\":\"7001\"}}");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardLiveActivity.class);
        intent.putExtra("CONTENTS", "Evening songs");
        intent.putExtra("IS_CAN_RECORD", true);
        intent.putExtra("SN", "sn-1");
        intent.putExtra("RTMP", "rtmp://push.example/live/sn-1");
        intent.putExtra("USIGN", "usign-1");
        intent.putExtra("TID", 0);
        intent.putExtra("IS_FRONT_CAMERA", true);
        HardLiveActivity live = Robolectric.buildActivity(HardLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        live.uploadLiveInfo();
        server.settle();

        assertEquals(1, server.sent("/live/start").size());
        assertEquals("sn-1", FakeServer.param(server.sent("/live/start").get(0), "sn"));
        assertNotNull(live.getAnchorManager());
        assertFalse(live.isFinishing());
    }
}
