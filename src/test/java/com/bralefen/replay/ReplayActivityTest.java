package com.bralefen.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A replay tapped in a list (as the replay collection's list opens it). */
@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {

    /** It opens, plays the stream of its feed reply without its end panel, shows the comments that arrive and offers its share panel. */
    @Test
    public void tappedReplayPlaysAndShowsItsComments() {
        FakeServer server = FakeServer.install();
        server.reply("/feed/getFeedInfo", "{\"type\":2,\"feed\":{\"relateid\":\"rp-1\",\"m3u8\":\"http://v.example/rp-1.m3u8\"},"
                + "\"author\":{\"uid\":\"2002\",\"nickname\":\"Host\"}}");
        server.reply("/feed/addWatch", "{}");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ReplayFeed feed = new ReplayFeed();
        feed.type = 2;
        feed.relateid = "rp-1";
        feed.author = new AuchorBean();
        feed.author.uid = "2002";

        ActivityJumpUtils.jumpFocuse(feed, list, "replay_collection", "replay_collection", 0, null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        server.settle();

        assertFalse(replay.isFinishing());
        // Playing starts by reporting the watch of the replay whose stream the player was handed.
        assertEquals("rp-1", FakeServer.param(server.sent("/feed/addWatch").get(0), "liveid"));
        // While it plays, the end panel stays out of sight.
        assertEquals(View.GONE, replay.findViewById(R.id.replay_finish).getVisibility());
        ChatMsg comment = new ChatMsg();
        comment.type = 9;
        comment.roomId = "rp-1";
        comment.text = "Nice show";
        comment.mAuthorBean = new AuchorBean();
        comment.mAuthorBean.uid = "3003";
        EventBusManager.getInstance().getEventBus().post(comment);
        // The bus may hand the comment on from its own thread: wait in real time as well as the looper's.
        for (int i = 0; i < 100 && comments(replay).getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertEquals(1, comments(replay).getAdapter().getItemCount());

        // The bottom bar's share button is in sight on the 720x1280 screen, and tapping it opens the share panel.
        PhoneScreen.layOut(replay.getWindow().getDecorView());
        View share = replay.findViewById(R.id.replay_forward);
        assertTrue(PhoneScreen.inSight(share));
        Dialog before = ShadowDialog.getLatestDialog();
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A replay whose feed reply has no author still plays. */
    @Test
    public void replayWithoutAuthorStillPlays() {
        FakeServer server = FakeServer.install();
        server.reply("/feed/getFeedInfo", "{\"type\":2,\"feed\":{\"relateid\":\"rp-3\",\"m3u8\":\"http://v.example/rp-3.m3u8\"}}");
        server.reply("/feed/addWatch", "{}");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ReplayFeed feed = new ReplayFeed();
        feed.type = 2;
        feed.relateid = "rp-3";
        ActivityJumpUtils.jumpFocuse(feed, list, "replay_collection", "replay_collection", 0, null);
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        server.settle();

        assertFalse(replay.isFinishing());
        assertEquals("rp-3", FakeServer.param(server.sent("/feed/addWatch").get(0), "liveid"));
    }

    /** A replay whose feed is gone shows its end panel; its Follow, tapped where it is drawn, follows the host. */
    @Test
    public void endPanelsFollowFollowsTheHost() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.replyBody("/feed/getFeedInfo", "{\"errno\":1506,\"errmsg\":\"gone\",\"data\":{}}");
        server.reply("/follow/add", "{}");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ReplayFeed feed = new ReplayFeed();
        feed.type = 2;
        feed.relateid = "rp-2";
        feed.author = new AuchorBean();
        feed.author.uid = "2002";
        ActivityJumpUtils.jumpFocuse(feed, list, "replay_collection", "replay_collection", 0, null);
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        server.settle();

        View follow = PhoneScreen.layOut(replay.getWindow().getDecorView()).findViewById(R.id.follow_btn);
        assertTrue(PhoneScreen.inSight(follow));
        PhoneScreen.tap(follow);
        server.settle();
        assertEquals("2002", FakeServer.param(server.sent("/follow/add").get(0), "uid"));
    }

    private static RecyclerView comments(Activity replay) {
        return (RecyclerView) ((ViewGroup) replay.findViewById(R.id.replay_danmaku)).getChildAt(0);
    }
}
