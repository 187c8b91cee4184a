package com.bralefen.fansgroup.grouplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** A fans group page's month score opens the fans groups' rank, its served banner in sight above the ranked groups. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupRankListActivityTest {

    @Test
    public void monthScoreOpensTheRankWithItsBannerInSight() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.replyBody("/club/clubInfo?", RedPacketGroupTest.secure("{\"anchor\":{\"uid\":\"2002\",\"nickname\":\"Host\",\"avatar\":\"a\"},"
                + "\"club\":{\"club_id\":\"c9\",\"anchor_uid\":\"2002\",\"colonel_uid\":\"3003\",\"club_name\":\"Stars\",\"club_description\":\"Welcome\",\"members\":3,\"level\":2},"
                + "\"mine\":{\"joined\":1,\"member\":{\"uid\":\"1001\",\"role\":\"1\",\"level\":1,\"level_score\":30,\"expire_time\":\"2027-01-31\"}},\"club_rank\":{\"month_rank\":3,\"month_level_score\":40}}"));
        server.replyBody("/club/userFans", RedPacketGroupTest.secure("{\"offset\":1,\"more\":false,\"rank\":[{\"uid\":\"2002\",\"score\":880,"
                + "\"club\":{\"club_id\":\"c9\",\"club_name\":\"Stars\",\"level\":2}}]}"));
        server.reply("/banner/getCards", "{\"cards\":[{\"title\":\"Club week\",\"image\":\"https://img.example/week.png\",\"target\":\"https://h5.example/week\"}]}");
        Intent group = new Intent(RuntimeEnvironment.getApplication(), PersonalFansGroupActivity.class)
                .putExtra(PersonalFansGroupActivity.UID_KEY, "2002");
        Activity page = Robolectric.buildActivity(PersonalFansGroupActivity.class, group).setup().get();
        settle(server);
        PhoneScreen.layOut(page.getWindow().getDecorView());

        View monthScore = page.findViewById(R.id.month_score);
        assertTrue(PhoneScreen.inSight(monthScore));
        PhoneScreen.tap(monthScore);
        Intent rank = shadowOf(page).getNextStartedActivity();
        assertEquals(FansGroupRankListActivity.class.getName(), rank.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(FansGroupRankListActivity.class, rank).setup().get();
        settle(server);
        View screen = PhoneScreen.layOut(list.getWindow().getDecorView());

        assertTrue("the banner is in sight", PhoneScreen.inSight(list.findViewById(R.id.rank_banner)));
        TextView name = screen.findViewById(R.id.tv_name);
        assertEquals("Stars", name.getText().toString());
        assertTrue("the ranked group is in sight", PhoneScreen.inSight(name));
    }

    @Test
    public void followOnARankedGroupWithoutClubDataLeavesTheRankOpen() throws Exception {
        FakeServer server = FakeServer.install();
        server.replyBody("/club/userFans", RedPacketGroupTest.secure("{\"offset\":1,\"more\":false,\"rank\":[{\"uid\":\"2002\",\"score\":880}]}"));
        Intent rank = new Intent(RuntimeEnvironment.getApplication(), FansGroupRankListActivity.class)
                .putExtra(FansGroupRankListActivity.EXTRA_AUTHOR_ID, "2002")
                .putExtra(FansGroupRankListActivity.EXTRA_CLUB_ID, "c9");
        Activity list = Robolectric.buildActivity(FansGroupRankListActivity.class, rank).setup().get();
        settle(server);
        TextView follow = PhoneScreen.layOut(list.getWindow().getDecorView()).findViewById(R.id.tv_focus);
        assertTrue(PhoneScreen.inSight(follow));

        PhoneScreen.tap(follow);
        settle(server);

        assertEquals(list.getString(R.string.dialog_focus), follow.getText().toString());
        assertTrue(follow.isEnabled());
    }

    private static void settle(FakeServer server) {
        for (int round = 0; round < 5; round++) {
            server.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
