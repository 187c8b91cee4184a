package com.prinono.zego;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The anchor's link list: a further page of friends is added after the rows already shown. */
@RunWith(RobolectricTestRunner.class)
public class LianMaiListDialogTest {

    private static String friend(String uid, String name) {
        return "{\"author\":{\"uid\":\"" + uid + "\",\"nickname\":\"" + name + "\"}}";
    }

    @Test
    public void nextFriendsPageKeepsTheEarlierRows() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Host";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/link/list", "{\"applies\":[],\"suggests\":[]}");
        server.reply("/link/friends", "{\"offset\":2,\"more\":1,\"friends\":[" + friend("a1", "Amy") + "," + friend("b2", "Ben") + "]}");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LianMaiListDialog dialog = new LianMaiListDialog(activity, false);
        dialog.showForLive("live1");
        server.settle();

        // The next request asks from the second friend on and brings one more.
        server.reply("/link/friends", "{\"offset\":3,\"more\":0,\"friends\":[" + friend("c3", "Cal") + "]}");
        dialog.loadLinkList();
        server.settle();
        assertEquals("2", FakeServer.param(server.sent("/link/friends").get(1), "offset"));

        RecyclerView friends = (RecyclerView) dialog.findViewById(R.id.friend_list);
        RecyclerView.Adapter adapter = friends.getAdapter();
        assertEquals(3, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Amy", ((TextView) row.itemView.findViewById(R.id.nickname)).getText().toString());
    }
}
