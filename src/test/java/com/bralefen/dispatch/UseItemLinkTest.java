package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.backpack.BackpackResultOkActivity;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page's goto/use_item link uses the item on the server and opens the result screen the reply asks for. */
@RunWith(RobolectricTestRunner.class)
public class UseItemLinkTest {

    @Test
    public void usingAnItemFromItsLinkOpensItsResultScreen() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        FakeServer server = FakeServer.install().replyBody("/Item/use", RedPacketGroupTest.secure(
                "{\"use_result\":1,\"dialog\":{\"title\":\"Congratulations\",\"msg\":\"Badge\",\"ok_txt\":\"OK\"}}"));

        Robolectric.buildActivity(ActivityH5Dispatch.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("hualiantv://hualiantv.com/goto/use_item?item_id=77&use_type=0&use_from=h5"))).setup();
        server.settle();

        assertEquals(1, server.sent("/Item/use").size());
        Intent result = shadowOf(app).getNextStartedActivity();
        // The result screen is started by its action, as a phone resolves it.
        ResolveInfo target = app.getPackageManager().resolveActivity(result, 0);
        assertNotNull("an activity answers the result screen's action", target);
        assertEquals(BackpackResultOkActivity.class.getName(), target.activityInfo.name);
        BackpackResultOkActivity screen = Robolectric.buildActivity(BackpackResultOkActivity.class,
                new Intent(result).setClassName(app, target.activityInfo.name)).setup().get();
        TextView title = PhoneScreen.layOut(screen.getWindow().getDecorView()).findViewById(R.id.gift_title_tv);
        assertEquals("Congratulations", title.getText().toString());
        assertTrue(PhoneScreen.inSight(title));
    }

    @Test
    public void aUserCertLinkClosesTheDispatchScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("hualiantv://hualiantv.com/goto/usercert"))).setup().get();

        // The screen is invisible, so one left open would show the user a blank screen.
        assertTrue(dispatch.isFinishing());
    }
}
