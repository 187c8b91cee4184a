package com.bralefen.fansgroup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.fansgroup.view.FansGroupTaskIndicator;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The room's fans group task indicator loads the current host's task progress. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupTaskIndicatorWrapperTest {

    @Test
    public void refreshingForAHostLoadsAndShowsItsTaskProgress() throws Exception {
        FakeServer server = FakeServer.install();
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        server.replyBody("/club/missionProgress", RedPacketGroupTest.secure("{\"anchor_uid\":\"2002\",\"is_show\":true,\"version\":\"3\","
                + "\"progress_info\":{\"giftpic\":\"http://x/g.png\",\"progress_text\":\"Send 1/3\",\"progress\":{\"num\":1,\"goal\":3}}}"));
        FansGroupTaskIndicatorWrapper.getInstance().release();
        FansGroupTaskIndicatorWrapper wrapper = FansGroupTaskIndicatorWrapper.getInstance();
        FansGroupTaskIndicator indicator = new FansGroupTaskIndicator(Robolectric.buildActivity(Activity.class).setup().get());
        wrapper.setIndicator(indicator);

        wrapper.refreshForAnchor("2002");
        server.settle();

        assertEquals("the progress is asked for", 1, server.sent("/club/missionProgress").size());
        assertEquals("Send 1/3", ((TextView) indicator.findViewById(R.id.task_receive_item)).getText().toString());
        wrapper.release();
    }
}
