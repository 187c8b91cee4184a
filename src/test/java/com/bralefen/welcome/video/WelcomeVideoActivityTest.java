package com.bralefen.welcome.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.MainActivity;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first start of main opens the served welcome video, whose author tap opens the author's profile. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeVideoActivityTest {

    @Test
    public void mainOpensTheWelcomeVideoAndItsAuthorTapOpensTheProfile() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install().reply("/video/welcome", "{\"feeds\":[{\"type\":4,"
                + "\"feed\":{\"relateid\":\"v1\",\"title\":\"Dance\",\"mp4\":\"http://v/1.mp4\",\"image\":\"http://v/1.jpg\"},"
                + "\"author\":{\"uid\":\"20002\",\"nickname\":\"Host\"}}]}");
        Intent main = new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        server.settle();

        Intent opened = shadowOf(home).getNextStartedActivity();
        while (opened != null && !WelcomeVideoActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        WelcomeVideoActivity video = Robolectric.buildActivity(WelcomeVideoActivity.class, opened).setup().get();
        PhoneScreen.layOut(video.getWindow().getDecorView());
        assertEquals("Host", ((TextView) video.findViewById(R.id.author_name)).getText().toString());
        View author = video.findViewById(R.id.author_layout);
        assertTrue(PhoneScreen.inSight(author));
        PhoneScreen.tap(author);

        Intent profile = shadowOf(video).getNextStartedActivity();
        assertEquals(ActivityJumpCenter.class.getName(), profile.getComponent().getClassName());
        assertEquals("20002", profile.getStringExtra("userid"));
        assertTrue(video.isFinishing());

        // The jump screen asks whether the author is live; not live (no live feed served), it opens the author's profile.
        server.reply("/feed/getUserFeeds", "{\"feeds\":[]}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityJumpCenter jump = Robolectric.buildActivity(ActivityJumpCenter.class, profile).setup().get();
        server.settle();
        assertEquals("20002", FakeServer.param(server.sent("/feed/getUserFeeds").get(0), "uid"));
        Intent user = shadowOf(jump).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("20002", user.getStringExtra("userid"));
    }
}
