package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bralefen.FakeServer;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;

/** The group chat kit, started with the app and logged in with the user: the group list shows the groups of its reply, and a tapped group opens with its name and member count; its title opens the group's page with the members of the reply. */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    @Test
    public void groupListShowsItsGroupsAndOpensOneWithItsMembers() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/getList", "{\"created\":[{\"gid\":\"501\",\"gname\":\"Night owls\",\"owner\":\"1001\",\"total\":1}],"
                        + "\"joined\":[{\"gid\":\"502\",\"gname\":\"Karaoke\",\"owner\":\"2002\",\"total\":2}]}")
                .reply("/group/getInfo", "{\"gid\":\"502\",\"gname\":\"Karaoke\",\"owner\":\"2002\",\"total\":2,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"2002\",\"nickname\":\"Rin\"},{\"uid\":\"1001\",\"nickname\":\"me\"}]}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As ContactsView opens it.
        Activity list = Robolectric.buildActivity(GroupListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class)).setup().get();
        server.settle();
        View root = laidOut(list);
        assertTrue(shows(root, "Night owls (1)"));
        assertTrue(shows(root, "Karaoke (2)"));

        ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.listview);
        groups.performItemClick(groups.getChildAt(3), 3, 0);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(502L, chat.getLongExtra("chat_id", 0));
        Activity group = Robolectric.buildActivity(PepperGroupChatActivity.class, chat).setup().get();
        server.settle();
        View groupRoot = laidOut(group);
        assertTrue(shows(groupRoot, "Karaoke"));
        assertTrue(shows(groupRoot, "(2)"));
        View messages = group.findViewById(R.id.list);
        assertTrue(messages.getWidth() > 0 && messages.getHeight() > 0);

        group.findViewById(R.id.title_right_rel).performClick();
        Activity members = Robolectric.buildActivity(GroupManageActivity.class,
                shadowOf(group).getNextStartedActivityForResult().intent).setup().get();
        // The kit stores the reply's group and members on its own worker before it hands them on.
        ExecutorService kitWorker = ReflectionHelpers.getField(QChatAgent.getInstance(), "mExecutor");
        for (int round = 0; round < 5; round++) {
            server.settle();
            kitWorker.submit(() -> { }).get();
        }
        server.settle();
        View membersRoot = laidOut(members);
        assertTrue(shows(membersRoot, "Rin"));
        assertTrue(shows(membersRoot, "me"));
    }

    private static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
