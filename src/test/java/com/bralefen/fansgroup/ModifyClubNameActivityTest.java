package com.bralefen.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bralefen.FakeServer;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A manager renames the club; a rename that failed is sent again when confirmed again. */
@RunWith(RobolectricTestRunner.class)
public class ModifyClubNameActivityTest {

    @Test
    public void aRenameThatFailedIsSentAgainOnConfirm() throws Exception {
        FakeServer server = FakeServer.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyClubNameActivity.class)
                .putExtra(ModifyClubNameActivity.EXTRA_ANCHOR_UID, "2002")
                .putExtra(ModifyClubNameActivity.EXTRA_CLUB_ID, "c9")
                .putExtra(ModifyClubNameActivity.EXTRA_CLUB_NAME, "星星团");
        Activity screen = Robolectric.buildActivity(ModifyClubNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_name_et)).setText("月亮团");
        screen.findViewById(R.id.btn_confirm).performClick();
        server.settle(); // no reply: the rename fails

        server.replyBody("/club/updateName", RedPacketGroupTest.secure("{\"club_id\":\"c9\",\"anchor_uid\":\"2002\"}"));
        screen.findViewById(R.id.btn_confirm).performClick();
        server.settle();

        assertEquals(2, server.sent("/club/updateName").size());
        assertTrue("the renamed screen closes", screen.isFinishing());
    }
}
