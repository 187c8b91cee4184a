package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

import okhttp3.Request;

/** The group's join requests, opened as the message tab opens its group notice: a served request shows the applicant with Agree under the title, and Agree accepts that user into that group. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupControlActivityTest {

    @Test
    public void aRequestIsShownAndAgreeAcceptsTheApplicant() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/getApplyList", "{\"apply_list\":[{\"uid\":2005,\"gid\":502,\"name\":\"Yui\",\"apply_time\":1797490000,\"status\":0}]}")
                .reply("/group/acceptJoin", "{}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As TrendMessageFragment opens the group notice row.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), JoinGroupControlActivity.class);
        open.putExtra("chat_id", 9L);
        Activity join = Robolectric.buildActivity(JoinGroupControlActivity.class, open).setup().get();
        server.settle();
        PhoneScreen.layOut(join.getWindow().getDecorView());

        View list = join.findViewById(R.id.list);
        TextView title = join.findViewById(R.id.txt_title);
        TextView name = list.findViewById(R.id.nick);
        TextView agree = list.findViewById(R.id.YesOrNo);
        assertTrue(PhoneScreen.inSight(title) && PhoneScreen.drawn(title).bottom <= PhoneScreen.drawn(list).top);
        assertEquals("Yui", name.getText().toString());
        assertTrue(PhoneScreen.inSight(name) && PhoneScreen.inSight(agree));
        assertEquals("同意", agree.getText().toString());

        PhoneScreen.tap(agree);
        server.settle();
        Request accept = server.sent("/group/acceptJoin").get(0);
        assertEquals("2005", FakeServer.param(accept, "uid"));
        assertEquals("502", FakeServer.param(accept, "gid"));
        PhoneScreen.layOut(join.getWindow().getDecorView());
        assertEquals("已同意", ((TextView) list.findViewById(R.id.YesOrNo)).getText().toString());
    }
}
