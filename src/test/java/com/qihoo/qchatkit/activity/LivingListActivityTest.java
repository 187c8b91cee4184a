package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** A group chat's strip of members on air opens the list of them: its title and back on top, each live member's name and title in sight, a row opening that live. */
@RunWith(RobolectricTestRunner.class)
public class LivingListActivityTest {

    @Test
    public void theStripListsTheLiveMembersUnderItsTitleAndARowOpensTheLive() throws Exception {
        // The members' avatars, as the strip loads them.
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rin.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String feeds = "{\"count\":2,\"feeds\":[{\"avatar\":\"" + avatar + "\",\"userid\":\"2002\",\"nickname\":\"Rin\",\"gender\":\"F\","
                + "\"title\":\"Late songs\",\"liveid\":7701},{\"avatar\":\"" + avatar + "\",\"userid\":\"2003\",\"nickname\":\"Kai\","
                + "\"gender\":\"M\",\"title\":\"Chess night\",\"liveid\":7702}]}";
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"502\",\"gname\":\"Karaoke\",\"owner\":\"2002\",\"total\":3,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"2002\",\"nickname\":\"Rin\"},{\"uid\":\"1001\",\"nickname\":\"me\"}]}")
                .reply("/group/getFeedsInGroup", feeds);
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As GroupListActivity opens a tapped group.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class);
        open.putExtra("chat_id", 502L);
        open.putExtra("type", 2);
        Activity chat = Robolectric.buildActivity(PepperGroupChatActivity.class, open).setup().get();
        View strip = chat.findViewById(R.id.live_lin);
        for (int i = 0; i < 200 && strip.getVisibility() != View.VISIBLE; i++) {
            settle(server);
            Thread.sleep(50);
        }
        PhoneScreen.layOut(chat.getWindow().getDecorView());
        PhoneScreen.tap(strip);
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(LivingListActivity.class.getName(), next.getComponent().getClassName());
        Activity living = Robolectric.buildActivity(LivingListActivity.class, next).setup().get();
        settle(server);
        PhoneScreen.layOut(living.getWindow().getDecorView());

        TextView title = living.findViewById(R.id.txt_title);
        View back = living.findViewById(R.id.back_lin);
        ListView list = living.findViewById(R.id.live_list);
        assertTrue(PhoneScreen.inSight(title) && PhoneScreen.inSight(back));
        assertTrue(PhoneScreen.drawn(title).bottom <= PhoneScreen.drawn(list).top);
        View kai = null;
        for (String text : new String[] {"Rin", "Late songs", "Kai", "Chess night"}) {
            TextView shown = shown(list, text);
            assertTrue(text, shown != null && PhoneScreen.inSight(shown));
            kai = "Kai".equals(text) ? shown : kai;
        }
        PhoneScreen.tap(kai);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a list runs a touched row's click once it has shown it pressed
        Intent live = shadowOf(living).getNextStartedActivity();
        assertEquals("com.bralefen.dispatch.ActivityJumpCenter", live.getComponent().getClassName());
        assertEquals("7702", live.getStringExtra("playtid"));

        PhoneScreen.tap(back);
        assertTrue(living.isFinishing());
    }

    /** Answers the requests sent and lets the kit's worker store what they bring, until both are idle. */
    private static void settle(FakeServer server) throws Exception {
        PepperGroupChatActivityTest.settle(server);
        ShadowLooper.idleMainLooper();
    }

    static TextView shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
