package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/** The owner removes a member from the group's page: the member's row shows the avatar and the tick beside the name, and the confirm dialog asks by name above Cancel and Confirm side by side; back on the group's manage page the removed member is no longer listed. */
@RunWith(RobolectricTestRunner.class)
public class GroupClearPersonActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theOwnerRemovesATickedMemberAfterConfirming() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"503\",\"gname\":\"Night owls\",\"owner\":\"1001\",\"total\":3,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"1001\",\"nickname\":\"me\"},{\"uid\":\"2002\",\"nickname\":\"Rin\"},{\"uid\":\"2003\",\"nickname\":\"Kai\"}]}")
                .reply("/group/kick", "{}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As GroupListActivity opens a tapped group; its manage page's last cell opens the removal list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class);
        open.putExtra("chat_id", 503L);
        open.putExtra("type", 2);
        Activity chat = Robolectric.buildActivity(PepperGroupChatActivity.class, open).setup().get();
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.layOut(chat.getWindow().getDecorView());
        PhoneScreen.tap(chat.findViewById(R.id.title_right_rel));
        Activity manage = Robolectric.buildActivity(GroupManageActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.layOut(manage.getWindow().getDecorView());
        ViewGroup grid = manage.findViewById(R.id.gridview);
        PhoneScreen.tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.group_manager_item));
        Activity clear = Robolectric.buildActivity(GroupClearPersonActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.layOut(clear.getWindow().getDecorView());

        ListView list = clear.findViewById(R.id.clear_list);
        View rin = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.clear_item_name);
            if ("Rin".equals(name.getText().toString())) {
                rin = list.getChildAt(i);
            }
        }
        assertNotNull(rin);
        Rect avatar = PhoneScreen.drawn(rin.findViewById(R.id.clear_item_image));
        Rect name = PhoneScreen.drawn(rin.findViewById(R.id.clear_item_name));
        Rect tick = PhoneScreen.drawn(rin.findViewById(R.id.clear_item_select));
        assertTrue(PhoneScreen.inSight(rin.findViewById(R.id.clear_item_image)) && avatar.height() >= 48);
        assertTrue(avatar.right <= name.left && name.right <= tick.left && tick.top < name.bottom);
        PhoneScreen.tap(rin);
        PhoneScreen.tap(clear.findViewById(R.id.title_right_rel));
        PhoneScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_reason_one));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        Dialog confirm = ShadowDialog.getLatestDialog();
        PhoneScreen.layOut(confirm.getWindow().getDecorView());
        TextView content = confirm.findViewById(R.id.tv_content);
        View cancel = confirm.findViewById(R.id.tv_cancel);
        View sure = confirm.findViewById(R.id.tv_sure);
        assertEquals("确定要移除成员Rin", content.getText().toString());
        assertTrue(PhoneScreen.inSight(content) && PhoneScreen.inSight(cancel) && PhoneScreen.inSight(sure));
        assertTrue(PhoneScreen.drawn(content).bottom <= PhoneScreen.drawn(cancel).top);
        assertEquals(PhoneScreen.drawn(cancel).top, PhoneScreen.drawn(sure).top);
        assertTrue(PhoneScreen.drawn(cancel).right <= PhoneScreen.drawn(sure).left);
        assertTrue(cancel.getWidth() >= 200 && sure.getWidth() >= 200);
        assertFalse(confirm.findViewById(R.id.tv_single_confirm).isShown());
        PhoneScreen.tap(sure);
        PepperGroupChatActivityTest.settle(server);
        Request kick = server.sent("/group/kick").get(0);
        assertEquals("503", FakeServer.param(kick, "gid"));
        assertEquals("2002", FakeServer.param(kick, "uids"));
    }

    @Test
    public void theManagePageNoLongerListsTheRemovedMember() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"504\",\"gname\":\"Book club\",\"owner\":\"1001\",\"total\":3,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"1001\",\"nickname\":\"me\"},{\"uid\":\"2002\",\"nickname\":\"Ann\"},{\"uid\":\"2003\",\"nickname\":\"Bob\"}]}")
                .reply("/group/kick", "{\"gid\":\"504\",\"gname\":\"Book club\",\"owner\":\"1001\",\"total\":2,\"version\":8}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As the group's chat page opens its manage page; the grid's last cell opens the removal list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class);
        open.putExtra("chat_id", 504L);
        open.putExtra("user_id", 1001L);
        Activity manage = Robolectric.buildActivity(GroupManageActivity.class, open).setup().get();
        PepperGroupChatActivityTest.settle(server);
        ViewGroup grid = PhoneScreen.layOut(manage.getWindow().getDecorView()).findViewById(R.id.gridview);
        assertTrue(PhoneScreen.inSight(LivingListActivityTest.shown(grid, "Bob")));
        PhoneScreen.tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.group_manager_item));
        Intent removal = shadowOf(manage).getNextStartedActivityForResult().intent;
        Activity clear = Robolectric.buildActivity(GroupClearPersonActivity.class, removal).setup().get();
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.tap(LivingListActivityTest.shown(PhoneScreen.layOut(clear.getWindow().getDecorView()), "Bob"));
        PhoneScreen.tap(clear.findViewById(R.id.title_right_rel));
        PhoneScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_reason_one));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PhoneScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        server.reply("/group/getInfo", "{\"gid\":\"504\",\"gname\":\"Book club\",\"owner\":\"1001\",\"total\":2,\"version\":8}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"1001\",\"nickname\":\"me\"},{\"uid\":\"2002\",\"nickname\":\"Ann\"}]}");
        PepperGroupChatActivityTest.settle(server);
        assertTrue(clear.isFinishing());

        // The removal screen's result goes back to the manage page, as the system hands it back on finish.
        shadowOf(manage).receiveResult(removal, shadowOf(clear).getResultCode(), shadowOf(clear).getResultIntent());
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.layOut(manage.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(LivingListActivityTest.shown(grid, "me")));
        assertTrue(PhoneScreen.inSight(LivingListActivityTest.shown(grid, "Ann")));
        assertNull(LivingListActivityTest.shown(grid, "Bob"));
    }

    @Test
    public void aSearchMatchingNobodyHidesTheNoNetworkPanelAndDropsTheTick() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"505\",\"gname\":\"Chess\",\"owner\":\"1001\",\"total\":3,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"1001\",\"nickname\":\"me\"},{\"uid\":\"2002\",\"nickname\":\"Ann\"},{\"uid\":\"2003\",\"nickname\":\"Bob\"}]}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupClearPersonActivity.class);
        open.putExtra("chat_id", 505L);
        open.putExtra("user_id", 1001L);
        Activity clear = Robolectric.buildActivity(GroupClearPersonActivity.class, open).setup().get();
        PepperGroupChatActivityTest.settle(server);
        PhoneScreen.tap(LivingListActivityTest.shown(PhoneScreen.layOut(clear.getWindow().getDecorView()), "Ann"));
        assertTrue(clear.findViewById(R.id.title_right_rel).isClickable());

        ((TextView) clear.findViewById(R.id.clear_et_search)).setText("zzz");
        PhoneScreen.layOut(clear.getWindow().getDecorView());
        assertTrue(clear.findViewById(R.id.clear_empty).isShown());
        assertFalse(clear.findViewById(R.id.at_no_internet_lin).isShown());
        assertFalse(clear.findViewById(R.id.title_right_rel).isClickable());
    }
}
