package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.linear.LinearLiveView;
import com.bralefen.main.feed.linear.LinearVideoView;
import com.bralefen.main.feed.linear.LinearVoteView;
import com.bralefen.main.feed.linear.component.cover.LiveCoverView;
import com.bralefen.main.feed.linear.component.cover.VoteCoverView;
import com.bralefen.main.feed.linear.component.header.CollapsibleView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.views.common.ViewEmpty;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** My dynamics list: a vote published without pictures shows its card with its question, and voting by taps shows the percentages. */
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
        TextView question = (TextView) card.getChildAt(0);
        assertEquals("Tea or coffee?", question.getText().toString());
        assertEquals(View.GONE, card.getChildAt(1).getVisibility());
        ViewGroup options = (ViewGroup) card.getChildAt(2);
        assertEquals("Tea", ((TextView) options.getChildAt(0)).getText().toString());

        // Tapped where they are drawn at 720x1280: the option and the vote button, not a header or footer over them.
        PhoneScreen.layOut(activity.getWindow().getDecorView());
        // The question is in sight above the options.
        assertTrue(PhoneScreen.inSight(question) && question.getBottom() <= options.getTop());
        PhoneScreen.tap(options.getChildAt(0));
        assertTrue(options.getChildAt(0).isSelected());
        PhoneScreen.tap(card.getChildAt(4));
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        Request vote = server.sent("/vote/vote").get(0);
        assertEquals("vote-1", FakeServer.param(vote, "voteid"));
        assertEquals("1", FakeServer.param(vote, "options"));
        assertEquals("Tea  67%", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, card.getChildAt(4).getVisibility());
    }

    /** A live among my dynamics shows its card with the cover in sight at 720x1280; tapping the cover opens the live. */
    @Test
    public void aLiveShowsItsCoverWhichOpensTheLive() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getUserFeeds", "{\"more\":false,\"feeds\":[{\"type\":1,\"author\":{\"uid\":\"10001\",\"nickname\":\"Mia\"},"
                + "\"feed\":{\"relateid\":\"live-1\",\"title\":\"Evening songs\",\"image\":\"http://img.example/live-1.jpg\"}}]}");
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        View root = PhoneScreen.layOut(activity.getWindow().getDecorView());

        View cover = find(find(root, LinearLiveView.class), LiveCoverView.class).findViewById(R.id.live_cover_view);
        Rect rect = new Rect();
        assertTrue(cover.isShown() && cover.getHeight() > 0 && cover.getGlobalVisibleRect(rect)
                && rect.height() == cover.getHeight() && rect.bottom <= 1280);
        cover.performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), live.getComponent().getClassName());
    }

    /** A short video among my dynamics shows its author at the top of the row, above the like and comment bar, in sight at 720x1280. */
    @Test
    public void aVideosAuthorSitsAboveItsLikeBar() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getUserFeeds", "{\"more\":false,\"feeds\":[{\"type\":4,\"author\":{\"uid\":\"10001\",\"nickname\":\"Mia\"},"
                + "\"feed\":{\"relateid\":\"v1\",\"title\":\"Sunset run\",\"mp4\":\"http://v.example/v1.mp4\"}}]}");
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        View row = find(PhoneScreen.layOut(activity.getWindow().getDecorView()), LinearVideoView.class);

        TextView author = (TextView) row.findViewById(R.id.author_name);
        View likeBar = row.findViewById(R.id.like_container);
        assertEquals("Mia", author.getText().toString());
        int[] authorAt = new int[2];
        int[] likeAt = new int[2];
        author.getLocationInWindow(authorAt);
        likeBar.getLocationInWindow(likeAt);
        assertTrue(PhoneScreen.inSight(author) && authorAt[1] + author.getHeight() <= likeAt[1]);
    }

    /** A forwarded video whose original came without an author shows in my dynamics with the original's title. */
    @Test
    public void aForwardWhoseOriginalHasNoAuthorShowsTheOriginalsTitle() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getUserFeeds", "{\"more\":false,\"feeds\":[{\"type\":5,\"author\":{\"uid\":\"10001\",\"nickname\":\"Mia\"},"
                + "\"feed\":{\"relateid\":\"f1\",\"title\":\"Look\",\"origin\":{\"type\":4,"
                + "\"feed\":{\"relateid\":\"v1\",\"title\":\"Sunset run\",\"mp4\":\"http://v.example/v1.mp4\"}}}}]}");
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));

        View row = find(activity.getWindow().getDecorView(), LinearVideoView.class);
        CollapsibleView origin = (CollapsibleView) row.findViewById(R.id.forward_origin_title);
        assertEquals("Sunset run", origin.getTitleView().getText().toString());
    }

    /** A dynamic's comment button opens the comment sheet, whose list lays out its loading row. */
    @Test
    public void aDynamicsCommentButtonOpensItsComments() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getUserFeeds", "{\"more\":false,\"feeds\":[{\"type\":1,\"author\":{\"uid\":\"10001\",\"nickname\":\"Mia\"},"
                + "\"feed\":{\"relateid\":\"live-1\",\"title\":\"Evening songs\"}}]}");
        server.reply("/reply/list", "{\"comments_first\":[{\"comment_id\":\"c1\",\"content\":\"Nice\",\"user_first\":{\"uid\":\"2002\",\"nickname\":\"Bo\"}}],"
                + "\"more\":false,\"offset\":1,\"total\":1}");
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));

        activity.getWindow().getDecorView().findViewById(R.id.comment_container).performClick();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 720, sheet.getMeasuredHeight());
        assertTrue(find(sheet, AdapterLoadingView.class) != null);
        // The write-a-comment entry below the list has its height.
        assertTrue(sheet.findViewById(R.id.ll_input).getHeight() > 0);
    }

    /** A dynamic without comments opens its sheet with the write-a-comment entry in sight at 720x1280. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDynamicWithoutCommentsShowsItsCommentInput() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getUserFeeds", "{\"more\":false,\"feeds\":[{\"type\":1,\"author\":{\"uid\":\"10001\",\"nickname\":\"Mia\"},"
                + "\"feed\":{\"relateid\":\"live-1\",\"title\":\"Evening songs\"}}]}");
        server.reply("/reply/list", "{\"comments_first\":[],\"more\":false,\"offset\":0,\"total\":0}");
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));

        activity.getWindow().getDecorView().findViewById(R.id.comment_container).performClick();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        View sheet = PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(find(sheet, ViewEmpty.class).isShown());
        assertTrue(PhoneScreen.inSight(sheet.findViewById(R.id.ll_input)));
    }

    /** A comment's replies open their page, where a reply typed into the input at its bottom is sent. */
    @Test
    public void aReplyTypedOnACommentsRepliesPageIsSent() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/feed/getUserFeeds", "{\"more\":false,\"feeds\":[{\"type\":1,\"author\":{\"uid\":\"10001\",\"nickname\":\"Mia\"},"
                + "\"feed\":{\"relateid\":\"live-1\",\"title\":\"Evening songs\"}}]}");
        String reply = "{\"comment_id\":\"c2\",\"content\":\"Agreed\",\"user_first\":{\"uid\":\"2003\",\"nickname\":\"Di\"}}";
        server.reply("/reply/list", "{\"comments_first\":[{\"comment_id\":\"c1\",\"content\":\"Nice\",\"user_first\":{\"uid\":\"2002\",\"nickname\":\"Bo\"},"
                + "\"comments_second\":[" + reply + "],\"total\":1}],\"more\":false,\"offset\":1,\"total\":1}");
        server.reply("/reply/detail", "{\"comment_id\":\"c1\",\"total\":1,\"more\":false,\"offset\":1,\"comments_second\":[" + reply + "]}");
        server.reply("/reply/add", "{\"comment_id\":\"c3\",\"content\":\"Me too\"}");
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class).create().start().visible().resume().get();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));

        activity.getWindow().getDecorView().findViewById(R.id.comment_container).performClick();
        server.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        View sheet = PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        PhoneScreen.tap(sheet.findViewById(R.id.ll_reply_container));
        server.settle();
        View page = (View) PhoneScreen.layOut(sheet).findViewById(R.id.fl_title).getParent();
        assertTrue(PhoneScreen.inSight(page.findViewById(R.id.rvw)));
        PhoneScreen.tap(page.findViewById(R.id.ll_input));
        View box = PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        EditText field = (EditText) box.findViewById(R.id.edittext_input);
        PhoneScreen.tap(field);
        field.setText("Me too");
        PhoneScreen.tap(box.findViewById(R.id.button_send));
        server.settle();

        Request sent = server.sent("/reply/add").get(0);
        assertEquals("c1", FakeServer.param(sent, "first_id"));
        assertEquals("Me too", FakeServer.param(sent, "content"));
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
