package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.main.feed.linear.LinearVoteView;
import com.bralefen.main.feed.linear.component.cover.VoteCoverView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** My dynamics list: a vote published without pictures shows its card, and voting shows the percentages. */
@RunWith(RobolectricTestRunner.class)
public class MeDynamicActivityTest {

    @Test
    public void aVoteWithoutPicturesShowsItsCardAndVotingShowsThePercentages() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getUserFeeds", "{\"more\":false,\"feeds\":[{\"type\":16,\"author\":{\"uid\":\"10001\",\"nickname\":\"Mia\"},"
                + "\"feed\":{\"relateid\":\"vote-1\",\"title\":\"Tea or coffee?\",\"canvote\":true,\"multi\":1,\"people\":2,"
                + "\"options\":[{\"id\":1,\"text\":\"Tea\"},{\"id\":2,\"text\":\"Coffee\"}]}}]}");
        server.reply("/vote/vote", "{\"people\":3,\"options\":[{\"id\":1,\"text\":\"Tea\",\"percent\":67},{\"id\":2,\"text\":\"Coffee\",\"percent\":33}]}");

        // The window is shown before the page resumes, so the list is attached when its first page arrives
        // (RecyclerListViewWrapper drops a page that comes back while it is detached).
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals("10001", FakeServer.param(server.sent("/feed/getUserFeeds").get(0), "uid"));
        VoteCoverView card = (VoteCoverView) find(find(activity.getWindow().getDecorView(), LinearVoteView.class), VoteCoverView.class);
        assertEquals(View.GONE, card.getChildAt(0).getVisibility());
        ViewGroup options = (ViewGroup) card.getChildAt(1);
        assertEquals("Tea", ((TextView) options.getChildAt(0)).getText().toString());

        options.getChildAt(0).performClick();
        card.getChildAt(3).performClick();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        Request vote = server.sent("/vote/vote").get(0);
        assertEquals("vote-1", FakeServer.param(vote, "voteid"));
        assertEquals("1", FakeServer.param(vote, "options"));
        assertEquals("Tea  67%", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, card.getChildAt(3).getVisibility());
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
