package com.bralefen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.share.ShareTopBarView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.VerticalViewPager;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.QHVCPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A tap on a video feed opens the video detail page on that one video; a feed with no video id
 * closes the page again. On the page, a like taken back shows the count it had, a comment is typed and sent, and the share menu copies the
 * link and shares to one's dynamic, whose comment is published.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private VideoDetailActivity openFromFeed(String relateId) {
        Activity feedList = Robolectric.buildActivity(Activity.class).setup().get();
        VideoFeed feed = new VideoFeed();
        feed.relateid = relateId;
        ActivityJumpUtils.jumpVideo(feedList, feed);
        return Robolectric.buildActivity(VideoDetailActivity.class,
                shadowOf(feedList).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsTheTappedVideoOrClosesWithoutOne() {
        VideoDetailActivity detail = openFromFeed("v123");
        VerticalViewPager pager = (VerticalViewPager) detail.findViewById(R.id.vp_loadings);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        assertTrue(openFromFeed("").isFinishing());
    }

    /** The page shows the video that /feed/getFeedInfo sends for the tapped feed. */
    @Test
    public void showsTheVideoOfItsFeedInfoReply() {
        FakeServer server = FakeServer.install();
        server.reply("/feed/getFeedInfo", "{\"type\":4,\"feed\":{\"relateid\":\"v123\",\"title\":\"Sunset run\","
                + "\"mp4\":\"http://v.example/v123.mp4\"},\"author\":{\"uid\":\"1001\",\"nickname\":\"Ann\"}}");
        VideoDetailActivity detail = openFromFeed("v123");
        server.settle();

        assertEquals("v123", FakeServer.param(server.sent("/feed/getFeedInfo").get(0), "relateid"));
        assertEquals("@Ann", ((TextView) detail.findViewById(R.id.txt_host_name)).getText().toString());
        assertEquals("Sunset run", ((TextView) detail.findViewById(R.id.txt_host_desc)).getText().toString());
        // At 720x1280 the author's name and the back button are in sight over the player.
        PhoneScreen.layOut(detail.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(detail.findViewById(R.id.txt_host_name)));
        assertTrue(PhoneScreen.inSight(detail.findViewById(R.id.img_back)));
    }

    private VideoDetailActivity openServedVideo(FakeServer server) {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1002";
        me.nickname = "Bo";
        me.token = "token-1002";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        server.reply("/feed/getFeedInfo", "{\"type\":4,\"feed\":{\"relateid\":\"v123\",\"title\":\"Sunset run\",\"praises\":5,"
                + "\"mp4\":\"http://v.example/v123.mp4\"},\"author\":{\"uid\":\"1001\",\"nickname\":\"Ann\"}}");
        VideoDetailActivity detail = openFromFeed("v123");
        server.settle();
        PhoneScreen.layOut(detail.getWindow().getDecorView());
        return detail;
    }

    /** The share menu's target with this word, laid out as the menu shows it. */
    private static View shareTarget(String word) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        PhoneScreen.layOut(menu.getContentView().getRootView()).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void aCommentTypedWhereDrawnIsSent() {
        FakeServer server = FakeServer.install();
        server.reply("/reply/add", "{\"comment_id\":\"c1\",\"content\":\"Lovely light\"}");
        VideoDetailActivity detail = openServedVideo(server);

        PhoneScreen.tap(detail.findViewById(R.id.img_video_comments));
        server.settle();
        PhoneScreen.tap(PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewById(R.id.ll_input));
        View box = PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        EditText field = (EditText) box.findViewById(R.id.edittext_input);
        PhoneScreen.tap(field);
        field.setText("Lovely light");
        PhoneScreen.tap(box.findViewById(R.id.button_send));
        server.settle();

        assertEquals("Lovely light", FakeServer.param(server.sent("/reply/add").get(0), "content"));
    }

    /** When the player starts drawing the video, the page's loading cover goes away. */
    @Test
    public void aVideoThatStartsPlayingHidesTheLoadingCover() throws Exception {
        VideoDetailActivity detail = openServedVideo(FakeServer.install());
        View loading = ((VerticalViewPager) detail.findViewById(R.id.vp_loadings)).getChildAt(0);
        assertEquals(View.VISIBLE, loading.getVisibility());

        Field playerField = BralefenPlayView.class.getDeclaredField("player");
        playerField.setAccessible(true);
        QHVCPlayer player = (QHVCPlayer) playerField.get(detail.findViewById(R.id.feed_image_cover_view));
        Field infoField = QHVCPlayer.class.getDeclaredField("mOnInfoListener");
        infoField.setAccessible(true);
        ((IQHVCPlayer.OnInfoListener) infoField.get(player)).onInfo(player.getPlayerId(), 2012, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void aLikeTakenBackShowsTheCountItHad() {
        FakeServer server = FakeServer.install();
        server.reply("/favorite/add", "{}");
        server.reply("/favorite/delete", "{}");
        VideoDetailActivity detail = openServedVideo(server);
        TextView likes = (TextView) detail.findViewById(R.id.txt_video_praises_num);
        assertEquals("5", likes.getText().toString());

        PhoneScreen.tap(detail.findViewById(R.id.img_video_praises));
        server.settle();
        assertEquals("v123", FakeServer.param(server.sent("/favorite/add").get(0), "relateid"));
        assertEquals("6", likes.getText().toString());
        PhoneScreen.tap(detail.findViewById(R.id.img_video_praises));
        server.settle();
        assertEquals("v123", FakeServer.param(server.sent("/favorite/delete").get(0), "relateid"));
        assertEquals("5", likes.getText().toString());
    }

    /** A like that the server fails to take back tells the user the operation failed. */
    @Test
    public void aLikeThatFailsToBeTakenBackSaysSo() {
        FakeServer server = FakeServer.install();
        server.reply("/favorite/add", "{}");
        VideoDetailActivity detail = openServedVideo(server);

        PhoneScreen.tap(detail.findViewById(R.id.img_video_praises));
        server.settle();
        PhoneScreen.tap(detail.findViewById(R.id.img_video_praises));
        server.settle();

        assertEquals("v123", FakeServer.param(server.sent("/favorite/delete").get(0), "relateid"));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(detail.getString(R.string.toast_operation_failed), toast.getText().toString());
    }

    @Test
    public void shareMenusCopyLinkAndMyDynamicAreTapped() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/share", "{\"title\":\"Sunset run\",\"content\":\"Ann's run\",\"url\":\"https://v.example/v123\"}");
        VideoDetailActivity detail = openServedVideo(server);

        PhoneScreen.tap(detail.findViewById(R.id.img_video_share));
        PhoneScreen.tap(shareTarget("\u590d\u5236\u94fe\u63a5"));
        server.settle();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://v.example/v123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        PhoneScreen.tap(detail.findViewById(R.id.img_video_share));
        PhoneScreen.tap(shareTarget("\u6211\u7684\u52a8\u6001"));
        Intent toShare = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareToHJActivity.class.getName(), toShare.getComponent().getClassName());
    }

    @Test
    public void myDynamicsCommentTypedWhereDrawnIsPublished() {
        FakeServer server = FakeServer.install();
        server.reply("/repost/add", "{}");
        VideoDetailActivity detail = openServedVideo(server);
        PhoneScreen.tap(detail.findViewById(R.id.img_video_share));
        PhoneScreen.tap(shareTarget("\u6211\u7684\u52a8\u6001"));
        ShareToHJActivity share = Robolectric.buildActivity(ShareToHJActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();

        PhoneScreen.layOut(share.getWindow().getDecorView());
        EditText comment = (EditText) share.findViewById(R.id.NU);
        PhoneScreen.tap(comment);
        comment.setText("Worth a watch");
        PhoneScreen.tap(((ShareTopBarView) share.findViewById(R.id.bc)).mRight);
        server.settle();

        Request repost = server.sent("/repost/add").get(0);
        assertEquals("v123", FakeServer.param(repost, "relateid"));
        assertEquals("Worth a watch", FakeServer.param(repost, "content"));
    }
}
