package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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


/** A group of more members than its page shows: See all members opens them all under the title and count, several to a row, and Back closes the list. */
@RunWith(RobolectricTestRunner.class)
public class GroupMorePersonActivityTest {

    @Test
    public void seeAllMembersListsThemUnderTheTitleAndBackCloses() throws Exception {
        StringBuilder members = new StringBuilder("{\"members\":[{\"uid\":\"2002\",\"nickname\":\"Rin\"},{\"uid\":\"1001\",\"nickname\":\"me\"}");
        for (int i = 0; i < 30; i++) {
            members.append(",{\"uid\":\"").append(3000 + i).append("\",\"nickname\":\"Fan").append(i).append("\"}");
        }
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"502\",\"gname\":\"Karaoke\",\"owner\":\"2002\",\"total\":32,\"version\":7}")
                .reply("/group/getMembers", members.append("]}").toString());
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As GroupListActivity opens a tapped group.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class);
        open.putExtra("chat_id", 502L);
        open.putExtra("type", 2);
        Activity chat = Robolectric.buildActivity(PepperGroupChatActivity.class, open).setup().get();
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.layOut(chat.getWindow().getDecorView());
        PhoneScreen.tap(chat.findViewById(R.id.title_right_rel));
        Activity manage = Robolectric.buildActivity(GroupManageActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.layOut(manage.getWindow().getDecorView());
        PhoneScreen.tap(manage.findViewById(R.id.look_all_lin));
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(GroupMorePersonActivity.class.getName(), next.getComponent().getClassName());
        Activity more = Robolectric.buildActivity(GroupMorePersonActivity.class, next).setup().get();
        PhoneScreen.layOut(more.getWindow().getDecorView());

        TextView title = more.findViewById(R.id.txt_title);
        TextView count = more.findViewById(R.id.number_title);
        View back = more.findViewById(R.id.back_lin);
        View grid = more.findViewById(R.id.more_gridview);
        assertEquals("(32)", count.getText().toString());
        assertTrue(PhoneScreen.inSight(title) && PhoneScreen.inSight(count) && PhoneScreen.inSight(back));
        assertTrue(PhoneScreen.drawn(title).bottom <= PhoneScreen.drawn(grid).top);
        TextView rin = LivingListActivityTest.shown(grid, "Rin");
        TextView fan0 = LivingListActivityTest.shown(grid, "Fan0");
        assertNotNull(rin);
        assertNotNull(fan0);
        assertTrue(PhoneScreen.inSight(rin) && PhoneScreen.inSight(fan0));
        assertEquals(PhoneScreen.drawn(rin).top, PhoneScreen.drawn(fan0).top);

        PhoneScreen.tap(back);
        assertTrue(more.isFinishing());
    }


}
