package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile page. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    /** The profile tab's group row of an author whose group one is in opens that group's chat. */
    @Test
    public void groupRowOpensTheChatOfAGroupOneIsIn() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/user/getUserInfo", "{\"uid\":\"2002\",\"nickname\":\"Bob\"}");
        server.reply("/group/getAuthorGroup", "{\"groups\":[{\"gid\":77,\"in\":true}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalActivity.start(host, "2002", "", 0);
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        server.settle();

        PhoneScreen.tap(page.findViewById(R.id.group_view));

        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(PepperGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(77L, chat.getLongExtra("chat_id", 0));
    }
}
