package com.bralefen.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A member opens a host's fans group page: its tasks read the club's sign flag and never ask to leave the club; tasks that failed to load load again from Retry. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupPageSignTest {

    @Test
    public void openingTheGroupPageReadsTheSignFlagWithoutQuitting() throws Exception {
        FakeServer server = FakeServer.install();
        server.replyBody("/club/clubInfoV2", RedPacketGroupTest.secure("{\"is_sign\":true}"));
        server.replyBody("/club/quitClub", RedPacketGroupTest.secure("{}"));
        openAsMember(server);

        assertTrue("opening the page asks nothing of /club/quitClub", server.sent("/club/quitClub").isEmpty());
        assertEquals("the sign flag is read from the club's info", 1, server.sent("/club/clubInfoV2").size());
    }

    @Test
    public void myTasksThatFailedToLoadLoadAgainFromRetry() throws Exception {
        FakeServer server = FakeServer.install();
        View page = openAsMember(server);
        ViewPager tabs = page.findViewById(R.id.viewpager);
        View tasksTab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // the page opens on its second tab, My tasks: the one in sight
            if (tabs.getChildAt(i).getLeft() == tabs.getScrollX()) {
                tasksTab = tabs.getChildAt(i);
            }
        }
        View retry = tasksTab.findViewById(R.id.error_view).findViewById(R.id.cv);
        assertTrue("the failed tab's Retry is in sight", PhoneScreen.inSight(retry));

        server.replyBody("/club/memberTask", RedPacketGroupTest.secure("{\"task\":[{\"id\":\"t1\",\"icon\":\"i\","
                + "\"title\":\"Watchalive\",\"desc\":\"Watch10minutes\",\"progress\":{\"num\":0,\"goal\":1}}]}"));
        PhoneScreen.tap(retry);
        settle(server);

        assertEquals("Retry asks for the tasks again", 2, server.sent("/club/memberTask").size());
        TextView title = PhoneScreen.layOut(page).findViewById(R.id.task_title_tv);
        assertEquals("Watchalive", title.getText().toString());
        assertTrue("the task is in sight", PhoneScreen.inSight(title));
    }

    @Test
    public void aSignedMembersTasksShowWithoutADailyCheckInTask() throws Exception {
        FakeServer server = FakeServer.install();
        server.replyBody("/club/clubInfoV2", RedPacketGroupTest.secure("{\"is_sign\":true}"));
        server.replyBody("/club/memberTask", RedPacketGroupTest.secure("{\"task\":[{\"id\":\"t1\",\"icon\":\"i\","
                + "\"title\":\"Watchalive\",\"desc\":\"Watch10minutes\",\"progress\":{\"num\":0,\"goal\":1}}]}"));
        View page = openAsMember(server);

        TextView title = page.findViewById(R.id.task_title_tv);
        assertEquals("Watchalive", title.getText().toString());
    }

    /** Opens host 2002's group page as member 1001; the requests without a reply fail. */
    private static View openAsMember(FakeServer server) throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        server.replyBody("/club/clubInfo?", RedPacketGroupTest.secure("{\"anchor\":{\"uid\":\"2002\",\"nickname\":\"Host\",\"avatar\":\"a\"},"
                + "\"club\":{\"club_id\":\"c9\",\"anchor_uid\":\"2002\",\"colonel_uid\":\"3003\",\"club_name\":\"Stars\",\"club_description\":\"Welcome\",\"members\":3,\"level\":2},"
                + "\"mine\":{\"joined\":1,\"member\":{\"uid\":\"1001\",\"role\":\"1\",\"level\":1,\"level_score\":30,"
                + "\"expire_time\":\"2027-01-31\"}},\"club_rank\":{\"month_rank\":3,\"month_level_score\":40}}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalFansGroupActivity.class)
                .putExtra(PersonalFansGroupActivity.UID_KEY, "2002");
        View page = Robolectric.buildActivity(PersonalFansGroupActivity.class, intent).setup().get().getWindow().getDecorView();
        settle(server);
        return PhoneScreen.layOut(page);
    }

    private static void settle(FakeServer server) {
        for (int round = 0; round < 5; round++) {
            server.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
