package com.bralefen.detail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.ExpFacade;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayFinishBean;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.LoadErrorView;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.guard.dialog.GuardOccupyDialog;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.ui.ImChatDialog;
import com.bralefen.lashou.redpacket.WorldRedPacketHelper;
import com.bralefen.lashou.view.ActivitySubscriptView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.adapter.FragmentsViewPagerAdapter;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.share.ShareFunctionActivity;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.share.ShareTopBarView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.VideoRenderItemContainer;
import com.bralefen.video_render.VideoRenderSurfaceView;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.LiveRecordView;
import com.engine.utils.HttpEncryptUtils;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncPull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchesListActivityTest {

    /**
     * Each test's room starts with no gift list that an earlier test's room kept: the gift cache lives for the
     * process, as on a phone, and a kept list is shown until the server's version check replaces it.
     */
    @Before
    public void forgetKeptGiftLists() throws Exception {
        Field instance = GiftManagerCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A tapped live feed opens its room, which shows the anchor it was given. */
    @Test
    public void tappedLiveFeedOpensItsAnchorsRoom() {
        WatchesListActivity room = openRoom("room-7");
        assertEquals("room-7", room.getLiveId());
        assertEquals("Anchor Seven", ((TextView) room.findViewById(R.id.text_host_icon)).getText().toString());
        assertEquals("@1001", ((TextView) room.findViewById(R.id.text_host_id)).getText().toString());
    }

    /** The anchor's stream of the tapped feed goes to the live-cloud player, which takes the room's render item as its display. */
    @Test
    public void anchorsStreamStartsThePlayer() {
        openRoom("7009");
        final VideoRenderItemContainer anchor = VideoRenderEngine.INSTANCE.getLiveWidget("1001").getItemContainer();
        assertEquals("sn-7009", anchor.getRenderItemInfo().sn);
        assertEquals("usign-7009", anchor.getRenderItemInfo().usign);
        waitUntil(() -> anchor.getID() != 0);
    }

    /**
     * The room asks for its info and audience and shows the audience and count of the reply; a typed
     * comment is sent with its text, an empty one is not; another viewer's chat shows in the list and,
     * with a gift level, flies.
     */
    @Test
    public void roomShowsItsAudienceSendsCommentsAndShowsIncomingChat() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/liveRoom/config", "{}");
        server.reply("/room/getAudiences", "{\"watches\":3,\"audiences\":[{\"uid\":\"3001\",\"nickname\":\"Ann\"},"
                + "{\"uid\":\"3002\",\"nickname\":\"Bob\"}]}");
        server.reply("/chat/send", "{}");
        final WatchesListActivity room = openRoom("7007");

        waitUntil(() -> server.sent("/room/getAudiences").size() > 0);
        server.settle();
        final RecyclerView audience = (RecyclerView) room.findViewById(R.id.user_list_view);
        waitUntil(() -> audience.getAdapter().getItemCount() == 2);
        assertEquals(1, server.sent("/liveRoom/config").size());
        assertEquals("7007", FakeServer.param(server.sent("/room/getAudiences").get(0), "rid"));
        assertTrue(((TextView) room.findViewById(R.id.top_people_count)).getText().toString().contains("3"));

        PhoneScreen.layOut(room.getWindow().getDecorView());
        PhoneScreen.tap(room.findViewById(R.id.btn_comment));
        EditInputView input = (EditInputView) room.findViewById(R.id.edit_input_view);
        // The comment box's field and Send are in sight at 720x1280; Send is tapped where it is drawn.
        View send = PhoneScreen.layOut(input.getmKeyBroadMatchingSupporterLayout().getRootView()).findViewById(R.id.fE);
        assertTrue(PhoneScreen.inSight(input.editInput) && PhoneScreen.inSight(send));
        input.editInput.setText("hello anchor");
        PhoneScreen.tap(send);
        input.editInput.setText("  ");
        PhoneScreen.tap(send);
        waitUntil(() -> server.sent("/chat/send").size() > 0);
        server.settle();
        assertEquals(1, server.sent("/chat/send").size());
        assertEquals("hello anchor", FakeServer.param(server.sent("/chat/send").get(0), "content"));
        // The server's echo of one's own comment comes too.
        ChatMsg echo = new ChatMsg();
        echo.type = 9;
        echo.roomId = "7007";
        echo.text = "hello anchor";
        echo.mAuthorBean = new AuchorBean();
        echo.mAuthorBean.uid = "2002";
        echo.mAuthorBean.nickname = "viewer";
        EventBusManager.getInstance().getEventBus().post(echo);

        ChatMsg chat = new ChatMsg();
        chat.type = 9;
        chat.roomId = "7007";
        chat.text = "hi all from Ann";
        chat.mAuthorBean = new AuchorBean();
        chat.mAuthorBean.uid = "3001";
        chat.mAuthorBean.nickname = "Ann";
        chat.giftLevel = 1;
        EventBusManager.getInstance().getEventBus().post(chat);
        final GradualLayout comments = (GradualLayout) room.findViewById(R.id.comment_list_view);
        waitUntil(() -> showsText(comments, "hi all from Ann"));
        // The arrived chat's row is in sight in the room at 720x1280.
        PhoneScreen.layOut(room.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(findText(comments, "hi all from Ann")));
        // One's own comment shows in the list with one's name, once.
        assertEquals(1, countText(comments, "hello anchor"));
        assertTrue(holdsText(findText(comments, "hello anchor"), "viewer"));
        // A comment with a gift level also flies over the room.
        final View fly = room.findViewById(R.id.fly_view_1);
        waitUntil(() -> showsText(fly, "hi all from Ann"));
    }

    /**
     * A chatter's name, tapped where it is drawn in the room's chat, opens the user card: Follow follows the chatter,
     * Mention puts "@name " into the comment box; the anchor's name opens the anchor's card.
     */
    @Test
    public void chattersNameOpensTheUserCardWhoseFollowAndMentionWork() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/user/getUserInfo", "{\"uid\":\"3001\",\"nickname\":\"Ann\",\"followed\":false}");
        server.reply("/follow/add", "{}");
        WatchesListActivity room = openRoom("7021");
        ChatMsg chat = new ChatMsg();
        chat.type = 9;
        chat.roomId = "7021";
        chat.text = "hi from Ann";
        chat.mAuthorBean = new AuchorBean();
        chat.mAuthorBean.uid = "3001";
        chat.mAuthorBean.nickname = "Ann";
        EventBusManager.getInstance().getEventBus().post(chat);
        final GradualLayout comments = (GradualLayout) room.findViewById(R.id.comment_list_view);
        waitUntil(() -> showsText(comments, "hi from Ann"));
        PhoneScreen.tap(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "hi from Ann"));
        server.settle();

        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("3001", FakeServer.param(server.sent("/user/getUserInfo").get(0), "uid"));
        View follow = PhoneScreen.layOut(card.getWindow().getDecorView()).findViewById(R.id.uu);
        assertTrue(PhoneScreen.inSight(follow));
        PhoneScreen.tap(follow);
        server.settle();
        assertEquals("3001", FakeServer.param(server.sent("/follow/add").get(0), "uid"));
        PhoneScreen.tap(card.findViewById(R.id.uG));
        EditInputView input = (EditInputView) room.findViewById(R.id.edit_input_view);
        assertEquals("@Ann ", input.editInput.getText().toString());

        input.hideEditFragment();
        PhoneScreen.tap(room.findViewById(R.id.text_host_icon));
        server.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1001", FakeServer.param(server.sent("/user/getUserInfo").get(1), "uid"));
    }

    /**
     * The people count opens the viewer list, a window filling the screen from the bottom whose served viewers are in
     * sight; a viewer's row, tapped where it is drawn, opens that viewer's card.
     */
    @Test
    public void peopleCountListsTheViewersWhoseRowOpensTheirCard() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/roomAdmin/getAudienceList", "{\"list\":[{\"uid\":\"3001\",\"nickname\":\"Ann\"},"
                + "{\"uid\":\"3002\",\"nickname\":\"Bob\"},{\"uid\":\"3003\",\"nickname\":\"Cara\"}]}");
        WatchesListActivity room = openRoom("7031");
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.top_people_count));
        server.settle();

        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.getWindow().getAttributes().height);
        View viewers = list.getWindow().getDecorView();
        waitUntil(() -> showsText(viewers, "Cara"));
        PhoneScreen.layOut(viewers);
        assertTrue(PhoneScreen.inSight(findText(viewers, "Ann")) && PhoneScreen.inSight(findText(viewers, "Cara")));
        PhoneScreen.tap(findText(viewers, "Bob"));
        server.settle();
        assertEquals("3002", FakeServer.param(server.sent("/user/getUserInfo").get(0), "uid"));
    }

    /** The room's sync pull brings its H5 game: the h5_wan url of the pull's reply loads in the room's H5 page. */
    @Test
    public void syncPullsH5GameLoadsInTheRoomsH5Page() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/user/exchangeToken", "{\"token\":\"h5-token\"}");
        server.reply("/sync/pull", "{\"key\":\"7012\",\"msg\":{\"h5_wan\":{\"version\":1,\"iswan\":1,"
                + "\"support_guest\":true,\"default_url\":\"https://h5.live.example/wan\"}}}");
        // An earlier test's room, never closed, still holds the app's one sync pull.
        SyncPull.getInstance().release();
        WatchesListActivity room = openRoom("7012");

        final ViewGroup page = (ViewGroup) room.findViewById(R.id.wQ);
        waitUntil(() -> page.getChildCount() > 0 && String.valueOf(shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl())
                .startsWith("https://h5.live.example/wan"));
    }

    /** The room's H5 game's purchases, the balance short of each, each show their own hint in the short-balance dialog. */
    @Test
    public void h5GamesShortBalanceDialogShowsEachPurchasesHint() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/user/exchangeToken", "{\"token\":\"h5-token\"}");
        server.reply("/sync/pull", "{\"key\":\"7036\",\"msg\":{\"h5_wan\":{\"version\":1,\"iswan\":1,"
                + "\"support_guest\":true,\"default_url\":\"https://h5.live.example/wan\"}}}");
        SyncPull.getInstance().release();
        WatchesListActivity room = openRoom("7036");
        final ViewGroup page = (ViewGroup) room.findViewById(R.id.wQ);
        waitUntil(() -> page.getChildCount() > 0 && String.valueOf(shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl())
                .startsWith("https://h5.live.example/wan"));

        WebView game = (WebView) page.getChildAt(0);
        shadowOf(game).getWebChromeClient().onJsPrompt(game, "https://h5.live.example/wan", "{\"method\":\"purchase\",\"callback\":\"onBought\","
                + "\"params\":{\"taskid\":\"t1\",\"key\":\"k1\",\"price\":10,\"hint\":\"Ten beans for a spin\"}}", "", new JsPromptResult(r -> { }));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(game).getWebChromeClient().onJsPrompt(game, "https://h5.live.example/wan", "{\"method\":\"purchase\",\"callback\":\"onBought\","
                + "\"params\":{\"taskid\":\"t2\",\"key\":\"k2\",\"price\":50,\"hint\":\"Fifty beans for a chest\"}}", "", new JsPromptResult(r -> { }));
        Dialog shortBalance = ShadowDialog.getLatestDialog();
        assertTrue(shortBalance.isShowing() && holdsText(shortBalance.getWindow().getDecorView(), "Fifty beans for a chest"));
    }

    /** Another viewer's gift message plays its animation through the room's gift group. */
    @Test
    public void anotherViewersGiftPlaysItsAnimation() {
        logIn();
        WatchesListActivity room = openRoom("7013");
        EventBusManager.getInstance().getEventBus().post(gift("7013", "3002", "Bob", "Rose", 0));

        final View left = room.findViewById(R.id.left_anim_view_1);
        waitUntil(() -> showsText(left, "Bob") && showsText(left, "Rose"));
        // Its line shows in the room's chat.
        waitUntil(() -> showsText(room.findViewById(R.id.comment_list_view), "Rose"));
    }

    /** A gift waiting for a lane while the lanes are shut, as a recording shuts them, plays once they open again. */
    @Test
    public void giftWaitingWhileTheLanesAreShutPlaysWhenTheyOpen() {
        logIn();
        WatchesListActivity room = openRoom("7035");
        final LeftGiftAnimView lane1 = (LeftGiftAnimView) room.findViewById(R.id.left_anim_view_1);
        final LeftGiftAnimView lane2 = (LeftGiftAnimView) room.findViewById(R.id.left_anim_view_2);
        EventBusManager.getInstance().getEventBus().post(gift("7035", "3002", "Bob", "Rose", 0));
        EventBusManager.getInstance().getEventBus().post(gift("7035", "3003", "Cara", "Lily", 0));
        waitUntil(() -> !lane1.isIdle() && !lane2.isIdle());
        EventBusManager.getInstance().getEventBus().post(gift("7035", "3004", "Dan", "Tulip", 0));
        ShadowLooper.idleMainLooper();

        lane1.setShowEnabled(false);
        lane2.setShowEnabled(false);
        waitUntil(() -> lane1.isIdle() && lane2.isIdle());
        lane1.setShowEnabled(true);
        lane2.setShowEnabled(true);
        waitUntil(() -> lane1.isShown() && showsText(lane1, "Dan"));
    }

    /** The bottom bar's share button opens the share panel with its targets. */
    @Test
    public void shareButtonOpensTheSharePanel() {
        logIn();
        WatchesListActivity room = openRoom("7014");
        room.findViewById(R.id.btn_share).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        ShadowLooper.idleMainLooper();
        // As the panel's window lays it out, the QQ target is wide enough for its word.
        TextView qq = findText(panel.getWindow().getDecorView(), "QQ");
        assertTrue(qq.getHeight() > 0 && qq.getWidth() >= qq.getPaint().measureText("QQ"));
        assertTrue(showsText(panel.getWindow().getDecorView(), "QQ"));
    }

    /**
     * A share panel's Qzone target, QQ being installed, routes the room's share to the share screen: its text, the
     * share-content request failing, is the viewer's template naming the anchor and the title, and the screen hands
     * it to QQ's SDK, whose refusal here is told.
     */
    @Test
    public void sharePanelsQzoneTargetReachesQqsShare() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/task/userShareLive", "{}");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        WatchesListActivity room = openRoom("7016");
        room.findViewById(R.id.btn_share).performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ\u7a7a\u95f4");

        waitUntil(() -> server.sent("/publicRoomV2/share").size() > 0);
        server.settle();
        final ShadowActivity shadowRoom = shadowOf(room);
        waitUntil(() -> shadowRoom.peekNextStartedActivity() != null);
        Intent route = shadowRoom.getNextStartedActivity();
        assertEquals(ShareFunctionActivity.class.getName(), route.getComponent().getClassName());
        ShareInfo shared = route.getParcelableExtra("share_info_extra");
        assertTrue(shared.desc, shared.desc.contains("Anchor Seven") && shared.desc.contains("Night songs"));
        assertEquals(1, server.sent("/task/userShareLive").size());

        ShareFunctionActivity share = Robolectric.buildActivity(ShareFunctionActivity.class, route).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null && "Qzone sharing not available".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
        // The told refusal ends the share: its screen closes over the room.
        assertTrue(share.isFinishing());
    }

    /** The share panel's copy link puts the link of the server's share content on the clipboard. */
    @Test
    public void sharePanelsCopyLinkCopiesTheServersLink() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/share", "{\"title\":\"Come in\",\"content\":\"Night songs\",\"url\":\"https://live.example/r/7017\"}");
        WatchesListActivity room = openRoom("7017");
        room.findViewById(R.id.btn_share).performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u590d\u5236\u94fe\u63a5");

        final ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        waitUntil(() -> clipboard.hasPrimaryClip());
        assertEquals("https://live.example/r/7017", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The share panel's "my dynamic" opens the share-to-dynamic screen, its top bar titled, the title clear of the publish button. */
    @Test
    public void sharePanelsMyDynamicOpensTheShareScreen() {
        logIn();
        FakeServer.install();
        WatchesListActivity room = openRoom("7018");
        room.findViewById(R.id.btn_share).performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u6211\u7684\u52a8\u6001");

        final ShadowActivity shadowRoom = shadowOf(room);
        waitUntil(() -> shadowRoom.peekNextStartedActivity() != null);
        Intent toShare = shadowRoom.getNextStartedActivity();
        assertEquals(ShareToHJActivity.class.getName(), toShare.getComponent().getClassName());
        ShareToHJActivity share = Robolectric.buildActivity(ShareToHJActivity.class, toShare).setup().get();
        ShareTopBarView bar = (ShareTopBarView) share.findViewById(R.id.bc);
        assertEquals(share.getString(R.string.pD), bar.mCenter.getText().toString());
        showsText(share.getWindow().getDecorView(), "");
        assertTrue(bar.mCenter.getRight() <= bar.mRight.getLeft());
    }

    /**
     * The gift button opens the gift panel, whose backpack lists the items of the reply; the Backpack tab shows the
     * backpack and its send row in place of the gifts, the Gift tab the gifts again.
     */
    @Test
    public void giftPanelsBackpackListsTheRepliedItems() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/Item/getList", "{\"totalnum\":2,\"item_list\":{\"11\":{\"item_id\":11,\"name\":\"Rose card\"},"
                + "\"12\":{\"item_id\":12,\"name\":\"Fly card\"}},"
                + "\"category\":[{\"category_id\":1,\"name\":\"Props\",\"item\":[\"11\",\"12\"]}]}");
        WatchesListActivity room = openRoom("7008");
        server.settle();

        room.findViewById(R.id.btn_present_gift).performClick();
        waitUntil(() -> server.sent("/Item/getList").size() > 0);
        server.settle();

        ViewPager pages = (ViewPager) room.findViewById(R.id.backpack_pager_view).findViewById(R.id.dF);
        assertEquals(1, pages.getAdapter().getCount());
        waitUntil(() -> showsText(pages, "Rose card") && showsText(pages, "Fly card"));

        room.findViewById(R.id.horizontal_backpack_tab).performClick();
        assertTrue(room.findViewById(R.id.backpack_pager_view).isShown() && room.findViewById(R.id.backpack_layout_bottom).isShown());
        showsText(room.getWindow().getDecorView(), "");
        assertEquals(room.findViewById(R.id.backpack_layout_bottom).getTop(), room.findViewById(R.id.backpack_pager_view).getBottom());
        assertFalse(room.findViewById(R.id.gift_pager_view_port).isShown() || room.findViewById(R.id.layout_bottom).isShown());
        room.findViewById(R.id.horizontal_gift_tab).performClick();
        assertTrue(room.findViewById(R.id.gift_pager_view_port).isShown() && room.findViewById(R.id.layout_bottom).isShown());
        assertFalse(room.findViewById(R.id.backpack_pager_view).isShown() || room.findViewById(R.id.backpack_layout_bottom).isShown());
    }

    /**
     * The room asks for the anchor's pocket, whose reply makes its red packet group watch the anchor; a world
     * red packet that the room's chat delivers (type 145) shows in the subscript strip, a tap opens the grab
     * dialog (the anchor is followed) and a key sends the grab.
     */
    @Test
    public void worldRedPacketFromTheChatShowsAndItsKeySendsTheGrab() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/pocket/getMyPocket?f=android_new", RedPacketGroupTest.secure("{\"world_redpacket\":{\"has_redpacket\":1}}"));
        final WatchesListActivity room = openRoom("7011");
        waitUntil(() -> server.sent("/pocket/getMyPocket?f=android_new").size() > 0);
        server.settle();

        long now = System.currentTimeMillis() / 1000;
        EventBusManager.getInstance().getEventBus().post(ChatFactory.fromJson("{\"type\":145,\"time\":\"" + now
                + "\",\"extends\":{\"ts_id\":\"ts-11\",\"hostuid\":\"1001\",\"feedid\":\"7011\",\"sender\":\"30003\",\"amount\":50000,"
                + "\"status\":1,\"opentime\":" + (now - 1) + ",\"expiretime\":" + (now + 600) + ",\"senderinfo\":{\"uid\":\"30003\"}}}"));
        final ActivitySubscriptView strip = (ActivitySubscriptView) room.findViewById(R.id.activity_subscript_view);
        waitUntil(() -> showsText(strip, room.getString(R.string.redpackage_get_bean, "5")));
        assertEquals(View.VISIBLE, strip.getVisibility());

        findTagged(strip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wrold_redpackage_edit_txt)).setText("lucky");
        dialog.findViewById(R.id.wrold_redpackage_get_open).performClick();
        waitUntil(() -> server.sent("/WorldRedpacket/grab").size() > 0);
        server.settle();
        WorldRedPackageManager.getInstance().release();
    }

    /**
     * A repeatable gift tapped in the gift panel; its count, tapped where drawn, lists the served counts in sight, and ×10
     * tapped there becomes the count to send.
     */
    @Test
    public void giftPanelsCountListPicksTen() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"1\",\"gift\":{\"22\":{\"giftid\":\"22\",\"giftname\":\"Rose\",\"platform\":\"1\",\"amount\":1,"
                + "\"property\":{\"repeatGift\":1}}},\"category\":[{\"name\":\"Gifts\",\"gift\":[\"22\"]}],\"repeat\":["
                + "{\"title\":\"one\",\"number\":1},{\"title\":\"ten\",\"number\":10},{\"title\":\"love\",\"number\":520}]}"));
        WatchesListActivity room = openRoom("7022");
        room.findViewById(R.id.btn_present_gift).performClick();
        waitUntil(() -> server.sent("/Gift/getList").size() > 0);
        server.settle();

        PhoneScreen.tap(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Rose"));
        PhoneScreen.tap(room.findViewById(R.id.rl_chioce_gift_num));
        View counts = PhoneScreen.layOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView());
        TextView ten = findText(counts, "ten");
        assertTrue(PhoneScreen.inSight(ten) && PhoneScreen.inSight(findText(counts, "love")));
        PhoneScreen.tap(ten);
        assertEquals("10", ((TextView) room.findViewById(R.id.tv_chioce_gift_num)).getText().toString());
    }

    /**
     * The gift list the first room's gift panel loaded is kept: a second room's gift panel, its welfare list failing to
     * load, shows its gifts.
     */
    @Test
    public void secondRoomsGiftPanelShowsTheKeptGiftList() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"1\",\"gift\":{\"22\":{\"giftid\":\"22\",\"giftname\":\"Rose\",\"platform\":\"1\",\"amount\":1,\"property\":{}}},"
                + "\"category\":[{\"name\":\"Gifts\",\"gift\":[\"22\"]}]}"));
        openRoom("7023").findViewById(R.id.btn_present_gift).performClick();
        waitUntil(() -> server.sent("/Gift/getList").size() > 0);
        server.settle();

        FakeServer offline = FakeServer.install();
        WatchesListActivity room = openRoom("7024");
        offline.settle();
        room.findViewById(R.id.btn_present_gift).performClick();
        offline.settle();
        assertTrue(PhoneScreen.inSight(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Rose")));
    }

    /**
     * A room's gift panel, its welfare list failing to load, shows Retry on the welfare tab; Retry tapped, the served
     * newer welfare list fills the tab, and a gift of it tapped and sent goes to the anchor.
     */
    @Test
    public void giftPanelsWelfareRetryFillsTheTabAndSends() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"1\",\"gift\":{\"22\":{\"giftid\":\"22\",\"giftname\":\"Rose\",\"icon\":\"res://com.bralefen/" + R.drawable.ts + "\",\"platform\":\"1\",\"amount\":1,\"property\":{}}},"
                + "\"category\":[{\"name\":\"Gifts\",\"gift\":[\"22\"]}]}"));
        openRoom("7025");
        server.settle();

        FakeServer offline = FakeServer.install();
        offline.reply("/pocket/getMyPocket?userid", "{\"account\":{\"uid\":\"2002\",\"balance\":100}}");
        WatchesListActivity room = openRoom("7026");
        offline.settle();
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.btn_present_gift));
        offline.settle();
        final View decor = room.getWindow().getDecorView();
        waitUntil(() -> shownRetry(PhoneScreen.layOut(decor)) != null);
        View retry = shownRetry(decor);
        assertTrue(PhoneScreen.inSight(retry));

        offline.replyBody("/Gift/getVersion", RedPacketGroupTest.secure("{\"list\":[{\"platform\":19,\"version\":\"2\"}]}"));
        offline.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"2\",\"gift\":{\"33\":{\"giftid\":\"33\",\"giftname\":\"Bag\",\"icon\":\"res://com.bralefen/" + R.drawable.ts + "\",\"platform\":\"19\",\"amount\":1,\"property\":{}}},"
                + "\"category\":[{\"name\":\"Welfare\",\"gift\":[\"33\"]}]}"));
        PhoneScreen.tap(retry);
        // The panel is drawn again, as a phone does between frames, while the reply comes.
        PhoneScreen.layOut(decor);
        offline.settle();
        waitUntil(() -> findText(PhoneScreen.layOut(decor), "Bag") != null);
        TextView bag = findText(decor, "Bag");
        assertTrue(PhoneScreen.inSight(bag));
        PhoneScreen.tap(bag);
        PhoneScreen.tap(room.findViewById(R.id.btn_send_gift));
        offline.settle();
        Buffer sent = new Buffer();
        offline.sent("/Gift/send").get(0).body().writeTo(sent);
        String gift = HttpEncryptUtils.decrypt(sent.readUtf8());
        assertTrue(gift, gift.contains("\"giftid\":\"33\"") && gift.contains("\"receiver\":\"1001\""));
    }

    /**
     * The served exp levels, stored without a maxLevel: a gift whose exp takes the viewer past the next level's start,
     * sent from the gift panel, raises the viewer to that level.
     */
    @Test
    public void sentGiftsExpRaisesTheLevelWhenTheLevelsNameNoMax() throws Exception {
        logIn();
        UserUtils.setLevel(1);
        UserUtils.setExp(90);
        PreferenceManagerLite.setString("exp_level_list", "{\"levelList\":{\"1\":0,\"2\":100,\"3\":200}}");
        ExpFacade.getInstance().release();
        FakeServer server = FakeServer.install();
        server.reply("/pocket/getMyPocket?userid", "{\"account\":{\"uid\":\"2002\",\"balance\":100}}");
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"1\",\"gift\":{\"22\":{\"giftid\":\"22\",\"giftname\":\"Rose\",\"icon\":\"res://com.bralefen/" + R.drawable.ts + "\",\"platform\":\"1\",\"amount\":1,"
                + "\"property\":{\"descexp\":\"20\"}}},\"category\":[{\"name\":\"Gifts\",\"gift\":[\"22\"]}]}"));
        server.replyBody("/Gift/send", RedPacketGroupTest.secure("{}"));
        WatchesListActivity room = openRoom("7034");
        room.findViewById(R.id.btn_present_gift).performClick();
        waitUntil(() -> server.sent("/Gift/getList").size() > 0);
        server.settle();

        PhoneScreen.tap(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Rose"));
        PhoneScreen.tap(room.findViewById(R.id.btn_send_gift));
        server.settle();
        waitUntil(() -> UserUtils.getExp() == 110);
        assertEquals(2, UserUtils.getLevel());
        ExpFacade.getInstance().release();
    }

    /** The link item of the bottom bar's more sheet, told apart from the record item, asks to link with the anchor: the link preparation asks the server. */
    @Test
    public void linkButtonSendsLinkPrepare() {
        logIn();
        FakeServer server = FakeServer.install();
        server.reply("/link/prepare", "{\"num\":2}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        WatchesListActivity room = openRoom("7012");

        room.findViewById(R.id.btn_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View link = sheet.findViewById(R.id.watch_more_link);
        View record = sheet.findViewById(R.id.watch_more_record);
        // At 720x1280 the link item is in sight beside the record item, each with its own word, and is tapped where drawn.
        PhoneScreen.layOut(sheet.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(link) && PhoneScreen.inSight(record) && link.getRight() <= record.getLeft());
        assertTrue(holdsText(link, room.getString(R.string.watch_more_link)) && !holdsText(record, room.getString(R.string.watch_more_link)));
        PhoneScreen.tap(link);
        waitUntil(() -> server.sent("/link/prepare").size() > 0);
        assertEquals("7012", FakeServer.param(server.sent("/link/prepare").get(0), "liveid"));
    }

    /**
     * A PK start message of the room's chat (type 107) counts down inside the screen and shows the PK bar; the PK's
     * end (type 111) takes the bar away after its result, and a chat that arrives then is seen in the chat list.
     */
    @Test
    public void pkStartMessageShowsThePkViews() {
        logIn();
        WatchesListActivity room = openRoom("7013");

        long now = System.currentTimeMillis() / 1000;
        EventBusManager.getInstance().getEventBus().post(ChatFactory.fromJson("{\"type\":107,\"roomid\":\"7013\",\"time\":\"" + now
                + "\",\"extends\":{\"liveid\":\"7013\",\"pkid\":\"pk-13\",\"status\":1,\"time_limit\":\"300\",\"begin_time\":\"" + now
                + "\",\"context\":{\"pkinfo\":[{\"uid\":\"1001\",\"score\":0},{\"uid\":\"1002\",\"score\":0}]}}}"));
        final ViewGroup bar = (ViewGroup) room.findViewById(R.id.lianmai_pk_container);
        final View countdown = room.findViewById(R.id.pk_pre_countdown);
        waitUntil(() -> countdown.getVisibility() == View.VISIBLE);
        // The countdown is drawn whole inside the 720x1280 screen.
        PhoneScreen.layOut(room.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(countdown));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1, bar.getChildCount());

        EventBusManager.getInstance().getEventBus().post(ChatFactory.fromJson("{\"type\":111,\"roomid\":\"7013\",\"time\":\"" + now
                + "\",\"extends\":{\"liveid\":\"7013\",\"pkid\":\"pk-13\",\"status\":3,\"time_limit\":\"300\",\"begin_time\":\"" + now
                + "\",\"context\":{\"pkinfo\":[{\"uid\":\"1001\",\"score\":5},{\"uid\":\"1002\",\"score\":2}]}}}"));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        ChatMsg chat = new ChatMsg();
        chat.type = 9;
        chat.roomId = "7013";
        chat.text = "after the pk";
        chat.mAuthorBean = new AuchorBean();
        chat.mAuthorBean.uid = "3001";
        chat.mAuthorBean.nickname = "Ann";
        EventBusManager.getInstance().getEventBus().post(chat);
        final View decor = room.getWindow().getDecorView();
        waitUntil(() -> findText(PhoneScreen.layOut(decor), "after the pk") != null);
        // The chat list, hidden while the PK ran, shows again with the chat.
        assertTrue(findText(decor, "after the pk").isShown());
    }

    /** A live id sent to the open room (a single-top start, as from a push) loads that room's feed and enters it. */
    @Test
    public void liveIdSentToTheOpenRoomEntersThatRoom() {
        FakeServer server = FakeServer.install().reply("/feed/getFeedInfo",
                "{\"type\":1,\"feed\":{\"relateid\":\"7041\"},\"author\":{\"uid\":\"1002\",\"nickname\":\"Anchor Eight\"}}");
        WatchesListActivity room = openRoom("7040");
        WatchesListActivity.WatchIntent.start(room, "7041", "push", false, true);
        room.onNewIntent(shadowOf(room).getNextStartedActivity()); // the room is on top, so the intent comes to it
        waitUntil(() -> "Anchor Eight".equals(((TextView) room.findViewById(R.id.text_host_icon)).getText().toString()));
        assertEquals("7041", FakeServer.param(server.sent("/feed/getFeedInfo").get(0), "relateid"));
        assertEquals("7041", room.getLiveId());
    }

    /** The share panel's screenshot entry captures the room through its snapshotter; the render view stand-in's capture fails. */
    @Test
    public void sharePanelsScreenshotCapturesTheRoom() {
        logIn();
        ShadowStatFs.registerStats(FileUtilsLite.getRootDir(), 10000, 10000, 10000);
        WatchesListActivity room = openRoom("7016");
        room.findViewById(R.id.btn_share).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        View items = panel.getWindow().getDecorView();
        assertTrue(showsText(items, "\u622a\u5c4f\u5206\u4eab"));
        tapText(items, "\u622a\u5c4f\u5206\u4eab");
        assertFalse(panel.isShowing());
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.catch_catching)));
        // The stand-in answers at once, before the capture arms its 30-second limit, which then reports the failure.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitUntil(() -> ShadowToast.getLatestToast() != null && showsText(ShadowToast.getLatestToast().getView(), room.getString(R.string.catch_fail)));
    }

    /** The more sheet's record item opens the screen recording's panel over the room; back closes the panel, a second back the room. */
    @Test
    public void moreSheetsRecordItemOpensTheRecordPanel() {
        logIn();
        WatchesListActivity room = openRoom("7017");
        room.findViewById(R.id.btn_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        PhoneScreen.layOut(sheet.getWindow().getDecorView());
        PhoneScreen.tap(sheet.findViewById(R.id.watch_more_record));
        LiveRecordView panel = (LiveRecordView) room.findViewById(R.id.live_record_view);
        assertTrue(panel.isRecordShowing());
        assertEquals(View.VISIBLE, panel.getVisibility());
        room.onBackPressed();
        assertFalse(panel.isRecordShowing());
        assertFalse(room.isFinishing());
        room.onBackPressed();
        assertTrue(room.isFinishing());
    }

    /** One's own gift coming back in the room's chat goes to the send animation, not to the left gift views. */
    @Test
    public void ownGiftFromTheChatSkipsTheLeftGiftViews() {
        logIn();
        WatchesListActivity room = openRoom("7018");
        EventBusManager.getInstance().getEventBus().post(gift("7018", "2002", "viewer", "Rose", 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(showsText(room.findViewById(R.id.left_anim_view_1), "Rose"));
    }

    /**
     * Other viewers' effect gifts, two in a row, play one after the other through the room's big-gift queue: the
     * big-gift view loads each one's picture (which the sandbox's image pipeline, lacking its native part, cannot
     * decode, so it ends at once) and the queue tells the room each big gift finished.
     */
    @Test
    public void otherViewersEffectGiftsPlayInTurnThroughTheBigGiftQueue() {
        logIn();
        openRoom("7019");
        BigGiftFinishes finishes = new BigGiftFinishes();
        EventBusManager.getInstance().getEventBus().register(finishes);
        EventBusManager.getInstance().getEventBus().post(gift("7019", "3002", "Bob", "Castle", 1));
        EventBusManager.getInstance().getEventBus().post(gift("7019", "3003", "Cid", "Castle", 1));
        waitUntil(() -> finishes.count.get() == 2);
        EventBusManager.getInstance().getEventBus().unregister(finishes);
    }

    /**
     * Another viewer's video (webm) effect gift is downloaded, unpacked and handed to the room's render view with its
     * unpacked folder; the same gift sent again plays from that folder.
     */
    @Test
    public void videoEffectGiftReachesTheRenderView() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyFile("gift.example/webm-7020.zip", zip("webm-7020/gift.webm", "webm-7020/mask.png"));
        WatchesListActivity room = openRoom("7020");
        final List<String> played = new CopyOnWriteArrayList<>();
        ((PlayView) room.findViewById(R.id.play_view)).videoRenderView = new VideoRenderSurfaceView(room) {
            @Override
            public void showVideoGift(IGiftInfo giftInfo, String url, int count) {
                played.add(url);
            }
        };
        EventBusManager.getInstance().getEventBus().post(webmGift("7020"));
        waitUntil(() -> played.size() == 1);
        assertTrue(new File(played.get(0), "gift.webm").isFile());

        // Sent again once the first has had its time, the same effect plays from its unpacked folder, not downloaded.
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        EventBusManager.getInstance().getEventBus().post(webmGift("7020"));
        waitUntil(() -> played.size() == 2);
        assertEquals(1, server.sent("gift.example/webm-7020.zip").size());
    }

    /** Picture gifts turned off on the room's play view stay off when the big-gift queue shows the audience again. */
    @Test
    public void pictureGiftsTurnedOffStayOffWhenTheAudienceShows() {
        logIn();
        FakeServer.install();
        WatchesListActivity room = openRoom("7041");
        PlayView playView = (PlayView) room.findViewById(R.id.play_view);
        final List<Boolean> shown = new CopyOnWriteArrayList<>();
        playView.videoRenderView = new VideoRenderSurfaceView(room) {
            @Override
            public void setShowPngGift(boolean show) {
                shown.add(show);
            }
        };

        playView.setShowPngGift(false);
        playView.setAudienceVisible(true);

        assertEquals(Boolean.FALSE, shown.get(shown.size() - 1));
    }

    /** The room asks for its anchor's guard; a tap on the guard sofa, free in the reply, opens the occupy dialog. */
    @Test
    public void tapOnTheGuardSofaOpensTheOccupyDialog() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/guard/info", RedPacketGroupTest.secure("{}"));
        WatchesListActivity room = openRoom("7015");
        waitUntil(() -> server.sent("/guard/info").size() > 0);
        server.settle();

        View sofa = room.findViewById(R.id.guard_sofa_container);
        assertEquals(View.VISIBLE, sofa.getVisibility());
        sofa.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GuardOccupyDialog && dialog.isShowing());
        assertEquals(room.getString(R.string.non_rank_fist_and_guard),
                ((TextView) dialog.findViewById(R.id.guard_description)).getText().toString());
    }

    /** The free guard sofa's occupy dialog offers its occupy button, which, tapped where drawn, opens the gift panel to buy the guard. */
    @Test
    public void guardSofasOccupyButtonOpensTheGiftPanel() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/guard/info", RedPacketGroupTest.secure("{}"));
        WatchesListActivity room = openRoom("7027");
        waitUntil(() -> server.sent("/guard/info").size() > 0);
        server.settle();

        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.guard_sofa_container));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView occupy = (TextView) PhoneScreen.layOut(dialog.getWindow().getDecorView()).findViewById(R.id.occupy_guard);
        assertTrue(PhoneScreen.inSight(occupy));
        assertEquals(room.getString(R.string.perform_guard_occupy), occupy.getText().toString());
        PhoneScreen.tap(occupy);
        assertFalse(dialog.isShowing());
        assertTrue(room.findViewById(R.id.gift_pager_view_port).isShown());
    }

    /**
     * The gift panel's red packet, tapped where drawn, opens the send form, whose count and amount fields say what goes in
     * them; filled in there, its Send, tapped where drawn and confirmed, sends the red packet into the room.
     */
    @Test
    public void giftPanelsRedPacketIsSentFromItsForm() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"28\",\"gift\":{\"28\":{\"giftid\":\"28\",\"giftname\":\"Packet\","
                + "\"platform\":\"1\",\"amount\":100,\"subtype\":1,\"property\":{}}},\"category\":[{\"name\":\"Gifts\",\"gift\":[\"28\"]}]}"));
        server.reply("/pocket/getMyPocket?userid", "{\"account\":{\"uid\":\"2002\",\"balance\":10000}}");
        server.replyBody("/redpacket/send", RedPacketGroupTest.secure("{\"ts_id\":\"ts-28\"}"));
        WatchesListActivity room = openRoom("7028");
        room.findViewById(R.id.btn_present_gift).performClick();
        waitUntil(() -> server.sent("/Gift/getList").size() > 0);
        server.settle();
        PhoneScreen.tap(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Packet"));

        View form = PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        EditText count = (EditText) form.findViewById(R.id.edit_packet_num);
        EditText amount = (EditText) form.findViewById(R.id.edit_num);
        TextView send = (TextView) form.findViewById(R.id.btn_send);
        assertTrue(PhoneScreen.inSight(count) && PhoneScreen.inSight(amount) && PhoneScreen.inSight(send));
        assertEquals(room.getString(R.string.redpacket_input_count), String.valueOf(count.getHint()));
        assertEquals(room.getString(R.string.imchat_input_huajiaodou_num), String.valueOf(amount.getHint()));
        assertTrue(count.getWidth() >= count.getPaint().measureText(count.getHint().toString()));
        count.setText("20");
        amount.setText("200");
        assertEquals(room.getString(R.string.redpacket_send_redpacket), send.getText().toString());
        PhoneScreen.tap(send);
        PhoneScreen.tap(PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewById(R.id.cu));
        server.settle();
        Buffer sent = new Buffer();
        server.sent("/redpacket/send").get(0).body().writeTo(sent);
        String packet = HttpEncryptUtils.decrypt(sent.readUtf8());
        assertTrue(packet, packet.contains("7028") && packet.contains("200"));
    }

    /**
     * The red packet form's world tab, tapped where drawn, offers a comment and a password field that say what goes in
     * them and a worded Send below the three packet sizes; with a password, Send, confirmed, sends the first size's packet.
     */
    @Test
    public void redPacketFormsWorldTabSendsAWorldPacket() throws Exception {
        logIn();
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"28\",\"gift\":{\"28\":{\"giftid\":\"28\",\"giftname\":\"Packet\","
                + "\"platform\":\"1\",\"amount\":100,\"subtype\":1,\"property\":{}}},\"category\":[{\"name\":\"Gifts\",\"gift\":[\"28\"]}]}"));
        server.reply("/pocket/getMyPocket?userid", "{\"account\":{\"uid\":\"2002\",\"balance\":100000}}");
        server.replyBody("/WorldRedpacket/send", RedPacketGroupTest.secure("{\"data\":{\"ts_id\":\"ts-30\"}}"));
        WatchesListActivity room = openRoom("7030");
        room.findViewById(R.id.btn_present_gift).performClick();
        waitUntil(() -> server.sent("/Gift/getList").size() > 0);
        server.settle();
        PhoneScreen.tap(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Packet"));
        server.settle();

        View form = PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        PhoneScreen.tap(findText(form, room.getString(R.string.world_rpkg_title)));
        PhoneScreen.layOut(form);
        final ViewPager pages = (ViewPager) form.findViewById(R.id.vp_stars);
        assertEquals(1, pages.getCurrentItem());
        View world = ((FragmentsViewPagerAdapter) pages.getAdapter()).getItem(1).getView();
        EditText comment = (EditText) world.findViewById(R.id.edit_content);
        EditText password = (EditText) world.findViewById(R.id.edit_password);
        TextView send = (TextView) world.findViewById(R.id.btn_send);
        // The pager slides to the world page as the form's frames are drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(PhoneScreen.WIDTH, PhoneScreen.HEIGHT, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            PhoneScreen.layOut(form).draw(frame);
            return PhoneScreen.inSight(send);
        });
        assertTrue(PhoneScreen.inSight(comment) && PhoneScreen.inSight(password) && PhoneScreen.inSight(send));
        assertEquals(room.getString(R.string.redpacket_content_hint), String.valueOf(comment.getHint()));
        assertEquals(room.getString(R.string.redpacket_setting_password), String.valueOf(password.getHint()));
        assertTrue(password.getWidth() >= password.getPaint().measureText(password.getHint().toString()));
        assertEquals(room.getString(R.string.redpacket_send_redpacket), send.getText().toString());
        comment.setText("cheers");
        password.setText("2468");
        PhoneScreen.tap(send);
        PhoneScreen.tap(PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewById(R.id.cu));
        waitUntil(() -> server.sent("/WorldRedpacket/send").size() > 0);
        server.settle();
        Buffer sent = new Buffer();
        server.sent("/WorldRedpacket/send").get(0).body().writeTo(sent);
        String packet = HttpEncryptUtils.decrypt(sent.readUtf8());
        assertTrue(packet, packet.contains("7030") && packet.contains("60000") && packet.contains("2468") && packet.contains("cheers"));
    }

    /**
     * The more sheet's Inbox opens the message panel, whose row for chatting with the anchor, the anchor having no
     * conversation yet, shows the anchor's name and the quick chat text apart, in sight.
     */
    @Test
    public void moreSheetsInboxOffersTheAnchorsChatRow() {
        logIn();
        WatchesListActivity room = openRoom("7032");
        room.findViewById(R.id.btn_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        PhoneScreen.tap(PhoneScreen.layOut(sheet.getWindow().getDecorView()).findViewById(R.id.watch_more_sixin));
        final View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        waitUntil(() -> holdsText(PhoneScreen.layOut(panel), room.getString(R.string.message_quick_chat_content)));

        TextView name = (TextView) panel.findViewById(R.id.content_tv);
        TextView text = (TextView) panel.findViewById(R.id.tv_content);
        assertEquals("Anchor Seven", name.getText().toString());
        assertTrue(PhoneScreen.inSight(name) && PhoneScreen.inSight(text));
        int[] nameAt = new int[2];
        int[] textAt = new int[2];
        name.getLocationInWindow(nameAt);
        text.getLocationInWindow(textAt);
        assertTrue(nameAt[1] + name.getHeight() <= textAt[1]);
        // The row lies inside the panel's tappable anchor row.
        View row = panel.findViewById(R.id.header_container);
        int[] rowAt = new int[2];
        row.getLocationInWindow(rowAt);
        assertTrue(rowAt[1] <= nameAt[1] && textAt[1] + text.getHeight() <= rowAt[1] + row.getHeight());
    }

    /**
     * The Inbox lists a stored conversation as a row with its avatar, then its name over its draft and its time at the end,
     * in sight; the row, tapped where drawn, opens that conversation's chat.
     */
    @Test
    public void inboxConversationRowShowsItsNameAndTextApartAndOpensTheChat() {
        logIn();
        AuchorBean cara = new AuchorBean(); // stored as a chat with her stores it: her contact, then the typed draft
        cara.uid = "3005";
        cara.nickname = "Cara";
        ImApi.getInstance().saveContact(cara);
        ImApi.getInstance().saveDraft("3005", "see you tonight");
        WatchesListActivity room = openRoom("7033");
        room.findViewById(R.id.btn_more).performClick();
        PhoneScreen.tap(PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewById(R.id.watch_more_sixin));
        final View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        waitUntil(() -> holdsText(PhoneScreen.layOut(panel), "see you tonight"));

        View row = (View) findText(panel, "Cara").getParent();
        View[] shown = {row.findViewById(R.id.auchor_iv), row.findViewById(R.id.content_tv), row.findViewById(R.id.tv_content),
                row.findViewById(R.id.tv_time)};
        for (View view : shown) {
            assertTrue(PhoneScreen.inSight(view));
        }
        Rect avatar = PhoneScreen.drawn(shown[0]);
        Rect name = PhoneScreen.drawn(shown[1]);
        Rect text = PhoneScreen.drawn(shown[2]);
        Rect time = PhoneScreen.drawn(shown[3]);
        // The avatar, then the name over the text, the time at the row's end.
        assertTrue(avatar.right <= name.left && avatar.right <= text.left && name.bottom <= text.top && name.right <= time.left);
        PhoneScreen.tap(row.findViewById(R.id.content_tv));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ImChatDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cara"));
    }

    /**
     * Another viewer's gift brings the anchor's income, shown in sight under the anchor; tapped where drawn, it opens the
     * contribution list's page.
     */
    @Test
    public void anchorsIncomeOpensTheContributionList() throws Exception {
        logIn();
        WatchesListActivity room = openRoom("7029");
        ChatGift gift = gift("7029", "3002", "Bob", "Rose", 0);
        gift.receiver_income_p_seven_days = 5200;
        EventBusManager.getInstance().getEventBus().post(gift);
        final View decor = room.getWindow().getDecorView();
        waitUntil(() -> findText(PhoneScreen.layOut(decor), "5200") != null);
        TextView income = findText(decor, "5200");
        assertTrue(PhoneScreen.inSight(income));

        RouteTablesOnClassPath.routerContext();
        PhoneScreen.tap(income);
        Intent page = RouteTablesOnClassPath.nextStartedScreen();
        assertEquals(ActivityH5Inner.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(ActivityH5Inner.EXTRA_URL).startsWith(StringUtils.getContributionUrl(true)));
    }

    /** The more sheet's song entry, hidden while songs are not supported, shows again once they are. */
    @Test
    public void moreSheetsSongEntryShowsAgainOnceSongsAreSupported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatchMoreDialog sheet = new WatchMoreDialog(activity);
        sheet.setWanView(new WatchMoreWanView(activity));
        sheet.updateWanView(false, true);
        sheet.updateWanView(false, false);
        sheet.updateWanView(false, true);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.wan_container).getVisibility());
    }

    /** Counts the big gifts the room's big-gift queue reports finished. */
    public static class BigGiftFinishes {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(BigGiftPlayFinishBean bean) {
            count.incrementAndGet();
        }
    }

    /** A room chat's gift to the anchor, its picture one of the app's drawables; effect 1 makes it an effect gift. */
    private static ChatGift gift(String roomId, String senderUid, String sender, String name, int effect) {
        ChatGift gift = new ChatGift();
        gift.type = 30;
        gift.roomId = roomId;
        gift.creatime = "2026-12-15 10:00:00";
        gift.mAuthorBean = new AuchorBean();
        gift.mAuthorBean.uid = senderUid;
        gift.mAuthorBean.nickname = sender;
        gift.mReceiver = new AuchorBean();
        gift.mReceiver.uid = "1001";
        gift.mGiftBean = new GiftBean();
        gift.mGiftBean.giftid = "22";
        gift.mGiftBean.giftname = name;
        gift.mGiftBean.subtype = 2;
        gift.mGiftBean.pic = "res://com.bralefen/" + R.drawable.ts;
        gift.mGiftBean.relativeInfo = GiftRelativeInfo.createCompatible();
        gift.mGiftBean.relativeInfo.property.effectGift = effect;
        return gift;
    }

    /** A room chat's webm effect gift, its effect a zip at gift.example named by the effect's version. */
    private static ChatGift webmGift(String roomId) {
        ChatGift gift = gift(roomId, "3002", "Bob", "Comet", 1);
        GiftPropertyAndroid android = new GiftPropertyAndroid();
        android.effectWebmGift = 1;
        android.effectWebm = new GiftPropertyEffect();
        android.effectWebm.ext = "zip";
        android.effectWebm.ver = "webm-" + roomId;
        android.effectWebm.url = "http://gift.example/webm-" + roomId + ".zip";
        gift.mGiftBean.relativeInfo.property.property_android = android;
        return gift;
    }

    /** A zip holding an empty file at each of these paths. */
    private static byte[] zip(String... paths) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String path : paths) {
                zip.putNextEntry(new ZipEntry(path));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void logIn() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "2002";
        me.nickname = "viewer";
        me.token = "token-2002";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
    }

    /** Opens the room the way a feed list does: a tapped live feed. */
    private static WatchesListActivity openRoom(String relateId) {
        Activity feedList = Robolectric.buildActivity(Activity.class).setup().get();
        LiveFeed feed = new LiveFeed();
        feed.type = 1;
        feed.relateid = relateId;
        feed.setSn("sn-" + relateId);
        feed.relay = new Relay();
        feed.relay.usign = "usign-" + relateId;
        feed.author = new AuchorBean();
        feed.author.uid = "1001";
        feed.title = "Night songs";
        feed.image = "https://img.example/" + relateId + ".jpg";
        feed.author.nickname = "Anchor Seven";
        feed.author.followed = true;
        feed.author.charm_linked = true;

        ActivityJumpUtils.jumpFocuse(feed, feedList, "hot", "hot", 0, null);
        Intent intent = shadowOf(feedList).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), intent.getComponent().getClassName());
        WatchesListActivity room = Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return room;
    }

    /** Runs the main looper (the room's message rounds) until the condition holds, for up to five seconds. */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lays the view out at a phone's size and looks for a text view holding the text. */
    private static boolean showsText(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        return holdsText(root, text);
    }

    private static boolean holdsText(View view, String text) {
        return findText(view, text) != null;
    }

    private static int countText(View view, String text) {
        int count = view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += countText(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows this text, or its nearest parent that takes taps. */
    private static void tapText(View root, String text) {
        showsText(root, "");
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The welfare page's Retry, where the page shows its load error. */
    private static View shownRetry(View view) {
        if (view instanceof LoadErrorView && view.isShown()) {
            return ((LoadErrorView) view).actionView;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownRetry(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findTagged(View view) {
        if (view.getTag() instanceof WorldRedPacketHelper) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
