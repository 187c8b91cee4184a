package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;

import okhttp3.Request;

/** The group notice, opened by the group's owner as the group's page opens it: the typed notice is published, confirmed in the dialog, and handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class GroupPlacardActivityTest {

    @Test
    public void theOwnerPublishesTheTypedNotice() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/modifyInfo", "{\"gid\":\"501\",\"gname\":\"Night owls\",\"owner\":\"1001\",\"total\":1,\"notice\":\"Karaoke at nine\"}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As GroupManageActivity opens it for the owner of a group without a notice.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupPlacardActivity.class);
        open.putExtra("key_intent_group_placard_content", (String) null);
        open.putExtra("chat_id", 501L);
        open.putExtra("user_id", 1001L);
        Activity placard = Robolectric.buildActivity(GroupPlacardActivity.class, open).setup().get();
        ((EditText) placard.findViewById(R.id.group_placard_edit)).setText("Karaoke at nine");
        PhoneScreen.layOut(placard.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(placard.findViewById(R.id.txt_right)));
        PhoneScreen.tap(placard.findViewById(R.id.txt_right));
        Dialog confirm = ShadowDialog.getLatestDialog();
        PhoneScreen.tap(confirm.findViewById(R.id.tv_sure));

        ExecutorService kitWorker = ReflectionHelpers.getField(QChatAgent.getInstance(), "mExecutor");
        for (int round = 0; round < 5; round++) {
            server.settle();
            kitWorker.submit(() -> { }).get();
        }
        server.settle();
        Request publish = server.sent("/group/modifyInfo").get(0);
        assertEquals("501", FakeServer.param(publish, "gid"));
        assertEquals("notice", FakeServer.param(publish, "item"));
        assertEquals("Karaoke at nine", FakeServer.param(publish, "value"));
        assertTrue(placard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(placard).getResultCode());
        assertEquals("Karaoke at nine", shadowOf(placard).getResultIntent().getStringExtra("key_intent_return_group_placard_content"));
    }
}
