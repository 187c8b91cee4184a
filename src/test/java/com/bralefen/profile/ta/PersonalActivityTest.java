package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    /** The works tab's count, followed once the tab is shown, drops by one when one of its works is deleted elsewhere. */
    @Test
    public void worksCountDropsByOneWhenAShownWorkIsDeleted() {
        FakeServer server = FakeServer.install();
        server.reply("/works/list", "{\"works\":3,\"more\":false,\"feeds\":[{\"type\":4,\"feed\":{\"relateid\":\"v1\"}}]}");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PersonalWorksFragment works = PersonalWorksFragment.newInstance("2002");
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, works).commitNow();
        final int[] count = {-1};
        works.setWorkCountListener(new PersonalWorksFragment.OnWorkCountChange() {
            @Override
            public void onCountChanged(int c) {
                count[0] = c;
            }
        });
        server.settle();
        assertEquals(3, count[0]);

        VideoFeed deleted = new VideoFeed();
        deleted.relateid = "v1";
        EventBusManager.getInstance().getBus().post(new DeleteFocusInfo(deleted));
        assertEquals(2, count[0]);
        controller.pause().stop().destroy();
    }
}
