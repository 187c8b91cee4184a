package com.bralefen.yuewan.message.chat.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivateMsgDialogTest {

    @Test
    public void profileOpensChatTitledWithThatUser() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();

        // As the user profile card calls it: uid, nickname, avatar, from, mystery.
        PrivateMsgDialog.start(profile, "2002", "Alice", "http://a/2002.jpg", "profile", false);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        PrivateMsgDialog chat = Robolectric.buildActivity(PrivateMsgDialog.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Alice", ((TextView) chat.findViewById(R.id.SE)).getText().toString());
    }
}
