package com.bralefen.main.anchorlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.me.SettingActivity;
import com.bralefen.push.service.BusinessHJReceiver;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The anchor level-up long-link push (type 213), arriving while the app is in use, opens its page with the new level. */
@RunWith(RobolectricTestRunner.class)
public class AnchorLevelUpPushTest {

    @Test
    public void levelUpPushOpensItsPage() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Robolectric.buildActivity(SettingActivity.class).setup();
        long now = System.currentTimeMillis();
        String push = "{\"type\":213,\"time\":" + now / 1000 + ",\"traceid\":\"t-lv\",\"text\":\"Level up\",\"extends\":"
                + "{\"charmlevel\":20,\"level\":\"Lv.20\",\"level_text\":\"Your charm level is now\",\"privilege_text\":\"Unlocked\","
                + "\"privilege\":[{\"name\":\"Badge\",\"icon\":\"i\"}]}}";
        MsgPacket packet = new MsgPacket(1, "server", "1001", "push", push.getBytes(), now, 0, 0, now, now, false);
        Robolectric.buildService(BusinessHJReceiver.class).create()
                .withIntent(new Intent().putExtra("key8", packet)).startCommand(0, 1);

        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && LiveAnchorLevelUpDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started = next;
                }
            }
        }
        assertNotNull("the level-up page is started", started);
        LiveAnchorLevelUpDialogActivity page = Robolectric.buildActivity(LiveAnchorLevelUpDialogActivity.class, started).setup().get();
        PhoneScreen.layOut(page.getWindow().getDecorView());
        TextView level = page.findViewById(R.id.tv_level);
        assertEquals("Lv.20", level.getText().toString());
        assertTrue(PhoneScreen.inSight(level));
        assertTrue(PhoneScreen.inSight(page.findViewById(R.id.iv_close)));
    }
}
