package com.bralefen.yuewan.message.notify.list;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.PhoneScreen;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The follows list, open as the notices list opens it, shows a follow the moment it arrives; the assistant's list, open beside it, does not take it. */
@RunWith(RobolectricTestRunner.class)
public class MessageSubscribleActivityTest {

    @Test
    public void aFollowArrivingShowsInTheOpenFollowsList() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Activity notices = Robolectric.buildActivity(Activity.class).setup().get();
        MessageSecretaryActivity.start(notices);
        Activity assistant = Robolectric.buildActivity(MessageSecretaryActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
        MessageSubscribleActivity.start(notices);
        Activity follows = Robolectric.buildActivity(MessageSubscribleActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();

        ImMsgReceiver.getInstance().init();
        ImMsgReceiver.getInstance().handleMessage("{\"type\":1,\"userid\":\"1001\",\"time\":" + System.currentTimeMillis() / 1000
                + ",\"traceid\":\"follow-1\",\"text\":\"Amy followed you\","
                + "\"extends\":{\"userid\":\"2001\",\"nickname\":\"Amy\",\"avatar\":\"\",\"level\":\"3\"}}");
        View root = follows.getWindow().getDecorView();
        for (int i = 0; i < 100 && find(root, "Amy followed you") == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            PhoneScreen.layOut(root);
        }
        View row = find(root, "Amy followed you");
        assertTrue(row != null && PhoneScreen.inSight(row));
        assertFalse(find(PhoneScreen.layOut(assistant.getWindow().getDecorView()), "Amy followed you") != null);
    }

    /** The shown text view carrying the text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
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
}
