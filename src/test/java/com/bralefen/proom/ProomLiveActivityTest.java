package com.bralefen.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.h5Dialog.H5DialogManager;
import com.bralefen.h5Dialog.PRoomH5Bean;
import com.bralefen.im.bean.ChatImBean;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.party.dialog.LoadingNoBgDialog;
import com.bralefen.proom.bean.AuthorRoomInfo;
import com.bralefen.proom.bean.CateInfo;
import com.bralefen.proom.bean.ProomInfo;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.minepage.MineFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The party rooms: the "my room" form and the party room, opened as the Me page opens them with the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class ProomLiveActivityTest {

    private ProomLiveActivity openForm() {
        AuthorRoomInfo info = new AuthorRoomInfo();
        info.prinfo = new ProomInfo();
        info.prinfo.prname = "Night Talk";
        info.prinfo.tags = Arrays.asList("2");
        info.cate = Arrays.asList(cate("1", "Music"), cate("", "Nameless"), cate("2", "Chat"));
        info.can_change_tags = true;
        // The Me page starts it from its own activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ProomLiveActivity.start(host, info);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        ProomLiveActivity activity = Robolectric.buildActivity(ProomLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theFormShowsTheRoomTitleAndItsTag() {
        ProomLiveActivity activity = openForm();

        assertEquals("Night Talk", ((EditText) activity.findViewById(R.id.wE)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wA).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Lg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wH).getVisibility());
        // The category without an id is dropped; single select marks the server's tag.
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.wM);
        assertEquals(2, tags.getChildCount());
        assertEquals("Chat", ((TextView) tags.getChildAt(1)).getText().toString());
        assertTrue(tags.getChildAt(1).isSelected());
        assertFalse(tags.getChildAt(0).isSelected());
    }

    /** A title at its 20-character limit, selected whole and typed over, takes the typed title, which submit sends. */
    @Test
    public void aFullTitleSelectedAndTypedOverTakesTheNewTitle() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/anchorCreateRoom", "{}");
        ProomLiveActivity activity = openForm();
        EditText title = (EditText) activity.findViewById(R.id.wE);
        title.setText("Night Talk Night Tal");
        assertEquals(20, title.getText().length());
        // The keyboard replaces the selection with what is typed.
        title.setSelection(0, 20);
        title.getText().replace(title.getSelectionStart(), title.getSelectionEnd(), "Day Talk");

        assertEquals("Day Talk", title.getText().toString());
        activity.findViewById(R.id.wI).performClick();
        server.settle();
        assertEquals("Day Talk", FakeServer.param(server.sent("/publicRoomV2/anchorCreateRoom").get(0), "prname"));
    }

    /**
     * Submitting the form without a title asks for one and sends nothing; with one it creates the
     * room and goes on to the party room of the reply's live id.
     */
    @Test
    public void submitGoesOnToTheCreatedRoom() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/anchorCreateRoom", "{\"liveid\":\"live-777\"}");
        server.reply("/feed/getFeedInfo", "{\"type\":1,\"feed\":{\"relateid\":\"live-777\",\"publicroom\":\"pr-777\"},\"author\":{\"uid\":\"1001\"}}");
        ProomLiveActivity activity = openForm();
        EditText title = (EditText) activity.findViewById(R.id.wE);
        title.setText("");
        activity.findViewById(R.id.wI).performClick();
        server.settle();
        assertTrue(server.sent("/publicRoomV2/anchorCreateRoom").isEmpty());
        assertEquals(activity.getString(R.string.gl),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        title.setText("Night Talk");
        activity.findViewById(R.id.wI).performClick();
        server.settle();

        assertEquals("Night Talk", FakeServer.param(server.sent("/publicRoomV2/anchorCreateRoom").get(0), "prname"));
        assertEquals("live-777", FakeServer.param(server.sent("/feed/getFeedInfo").get(0), "relateid"));
        assertTrue(activity.isFinishing());
        Intent room = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ProomPlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("live-777", ((LiveFeed) room.getParcelableExtra("focusinfo")).relateid);
    }

    /**
     * The mine page's personal chat room opens the party room, whose seats show the users of the
     * room's link message, with no loading dialog left over it; a tap on an empty seat applies for
     * it, and closing the apply list leaves the queue.
     */
    @Test
    public void personalChatRoomOpensThePartyRoomWithItsSeats() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/linkApply", "{\"linkid\":\"L9\"}");
        server.reply("/publicRoomV2/linkCancel", "{}");
        server.reply("/publicRoomV2/getMoreApplies", "{\"applies\":{\"offset\":\"2\",\"list\":[{\"linkid\":\"L9\",\"user\":{\"uid\":\"1001\",\"nickname\":\"Me\"}},"
                + "{\"linkid\":\"L8\",\"user\":{\"uid\":\"3002\",\"nickname\":\"Fay\"}}]}}");
        ProomPlayActivity room = openPersonalRoom(server, "");
        assertEquals(1, server.sent("/publicRoomV2/userJoinRoom").size());
        // Once loaded, no loading dialog is left over the room.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingNoBgDialog && dialog.isShowing());
        }
        postSeats(3, 3, seat(0, "\"L1\"", "Ann") + "," + seat(1, "\"L2\"", "Bob") + "," + seat(2, null, null));

        assertEquals("Ann", nameOnSeat(room, R.id.Pf));
        assertEquals("Bob", nameOnSeat(room, R.id.Pg));
        // At 720x1280 the room's info row and its seats are in sight, below the info row.
        PhoneScreen.layOut(room.getWindow().getDecorView());
        View info = room.findViewById(R.id.Ln);
        View seat = room.findViewById(R.id.Pf);
        int[] infoAt = new int[2];
        int[] seatAt = new int[2];
        info.getLocationInWindow(infoAt);
        seat.getLocationInWindow(seatAt);
        assertTrue(info.getHeight() > 0 && seatAt[1] >= infoAt[1] + info.getHeight() && seatAt[1] + seat.getHeight() <= 1280);
        // The seat's name starts below its avatar, within the seat.
        View name = seat.findViewById(R.id.proom_verified_name);
        View avatar = seat.findViewById(R.id.proom_avatar);
        int[] nameAt = new int[2];
        int[] avatarAt = new int[2];
        name.getLocationInWindow(nameAt);
        avatar.getLocationInWindow(avatarAt);
        assertTrue(name.getWidth() > 0 && nameAt[1] >= avatarAt[1] + avatar.getHeight() && nameAt[1] < seatAt[1] + seat.getHeight());
        View emptySeat = room.findViewById(R.id.Ph).findViewById(R.id.ID);
        emptySeat.performClick();
        server.settle();
        assertEquals(1, server.sent("/publicRoomV2/linkApply").size());
        emptySeat.performClick();
        server.settle();
        // The apply list is in sight with its close, tapped where it is drawn; the queued users' names stand out from its sheet.
        View close = PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.link_list_close);
        assertTrue(PhoneScreen.inSight(close));
        TextView fay = findText(room.findViewById(R.id.link_list_recycler), "Fay");
        int sheet = ((ColorDrawable) room.findViewById(R.id.link_list_content).getBackground()).getColor();
        assertTrue(PhoneScreen.inSight(fay) && Color.luminance(fay.getCurrentTextColor()) - Color.luminance(sheet) > 0.5f);
        PhoneScreen.tap(close);
        server.settle();
        assertEquals("L9", FakeServer.param(server.sent("/publicRoomV2/linkCancel").get(0), "linkid"));
    }

    /** The room's Apply (link_apply_button), tapped where it is drawn on a 720x1280 phone, applies for the mic. */
    @Test
    public void applyButtonAppliesForTheMic() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/linkApply", "{\"linkid\":\"L9\"}");
        ProomPlayActivity room = openPersonalRoom(server, "");
        View apply = PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.link_apply_button);
        assertTrue(PhoneScreen.inSight(apply));
        PhoneScreen.tap(apply);
        server.settle();

        assertEquals(1, server.sent("/publicRoomV2/linkApply").size());
        assertEquals("\u6392\u9ea6\u4e2d", ((TextView) room.findViewById(R.id.link_apply_text)).getText().toString());
    }

    /** Once applied, Apply shows its waiting state in sight, and keeps it when the room's seat message comes in. */
    @Test
    public void applyButtonShowsTheWaitingStateAfterTheSeatMessage() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/linkApply", "{\"linkid\":\"L9\"}");
        ProomPlayActivity room = openPersonalRoom(server, "");
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.link_apply_button));
        server.settle();
        postSeats(3, 3, seat(0, "\"L1\"", "Ann") + "," + seat(1, null, null) + "," + seat(2, null, null));

        TextView waiting = PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.link_apply_text);
        assertTrue(PhoneScreen.inSight(room.findViewById(R.id.link_apply_button)) && PhoneScreen.inSight(waiting));
        assertEquals("\u6392\u9ea6\u4e2d", waiting.getText().toString());
    }

    /** Waiting for the mic after Apply, a world notice of another room, tapped where drawn, warns that switching rooms cancels the queue. */
    @Test
    public void aWorldNoticeTappedWhileApplyingWarnsOfTheMicQueue() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/linkApply", "{\"linkid\":\"L9\"}");
        ProomPlayActivity room = openPersonalRoom(server, "");
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.link_apply_button));
        server.settle();
        // The world notice comes as the push channel's type 239 message and slides in, a frame at
        // a time as the clock goes on (unpaused, one idle would run it in and out at once); the
        // tap's click waits for the frame its press draws.
        ShadowChoreographer.setPaused(true);
        ImMsgReceiver.getInstance().init();
        ImMsgReceiver.getInstance().handleMessage("{\"type\":239,\"extends\":{\"payload\":{\"noticeId\":\"N1\",\"style\":\"A\",\"position\":\"world\","
                + "\"liveid\":\"room-5\",\"content\":\"Big gift in room 5\",\"duration\":5,\"expire\":" + (System.currentTimeMillis() + 60000) + "}}}");
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        TextView notice = findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Big gift in room 5");
        assertTrue(PhoneScreen.inSight(notice));
        PhoneScreen.tap(notice);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        TextView message = ShadowDialog.getLatestDialog().findViewById(com.bralefen.baseui.R.id.er);
        assertEquals("\u5207\u6362\u623f\u95f4\u5c06\u53d6\u6d88\u5f53\u524d\u623f\u95f4\u6392\u9ea6\uff0c\u786e\u8ba4\u5207\u6362\uff1f", message.getText().toString());
    }

    /** Leaving the room by its close (more, then Exit), tapped where drawn, after applying for the mic cancels the application. */
    @Test
    public void leavingTheRoomAfterApplyingCancelsTheApplication() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/linkApply", "{\"linkid\":\"L7\"}");
        server.reply("/publicRoomV2/linkCancel", "{}");
        ProomPlayActivity room = openPersonalRoom(server, "");
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.link_apply_button));
        server.settle();
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.Li));
        PhoneScreen.tap(findText(PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "\u9000\u51fa"));
        server.settle();

        assertTrue(room.isFinishing());
        assertEquals("L7", FakeServer.param(server.sent("/publicRoomV2/linkCancel").get(0), "linkid"));
    }

    /** The gift button, tapped where it is drawn in a room with users on its seats, opens the gift panel with the served gifts (none with an exp) in sight. */
    @Test
    public void giftButtonOpensThePanelWithTheServedGifts() throws Exception {
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"1\",\"gift\":{\"22\":{\"giftid\":\"22\",\"giftname\":\"Rose\",\"platform\":\"1\",\"amount\":1,\"property\":{}}},"
                + "\"category\":[{\"name\":\"Gifts\",\"gift\":[\"22\"]}]}"));
        ProomPlayActivity room = openPersonalRoom(server, "");
        postSeats(3, 3, seat(0, "\"L1\"", "Ann") + "," + seat(1, "\"L2\"", "Bob") + "," + seat(2, null, null));
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.fj));
        server.settle();

        assertTrue(PhoneScreen.inSight(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Rose")));
    }

    /** The gift button, in a room with users on its seats, opens the panel with a gift served without its property in sight. */
    @Test
    public void giftButtonOpensThePanelWithAGiftServedWithoutItsProperty() throws Exception {
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"version\":\"1\",\"gift\":{\"22\":{\"giftid\":\"22\",\"giftname\":\"Rose\",\"platform\":\"1\",\"amount\":1}},"
                + "\"category\":[{\"name\":\"Gifts\",\"gift\":[\"22\"]}]}"));
        ProomPlayActivity room = openPersonalRoom(server, "");
        postSeats(3, 3, seat(0, "\"L1\"", "Ann") + "," + seat(1, "\"L2\"", "Bob") + "," + seat(2, null, null));
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.fj));
        server.settle();

        assertTrue(PhoneScreen.inSight(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Rose")));
    }

    /** The gift panel's backpack, opened, lists the served items, one served without its user property among them. */
    @Test
    public void giftPanelsBackpackListsAnItemServedWithoutItsUserProperty() {
        FakeServer server = FakeServer.install();
        server.reply("/Item/getList", "{\"totalnum\":1,\"item_list\":{\"11\":{\"item_id\":11,\"name\":\"Rose card\"}},"
                + "\"category\":[{\"category_id\":1,\"name\":\"Props\",\"item\":[\"11\"]}]}");
        ProomPlayActivity room = openPersonalRoom(server, "");
        postSeats(3, 3, seat(0, "\"L1\"", "Ann") + "," + seat(1, "\"L2\"", "Bob") + "," + seat(2, null, null));
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.fj));
        server.settle();
        room.findViewById(R.id.bag_entry_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        server.settle();

        assertTrue(findText(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.bag_list_pager), "Rose card") != null);
    }

    /** Three chats arriving in the party room are in sight in its chat list at once on a 720x1280 phone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void threeChatsAreInSightInThePartyRoom() {
        ProomPlayActivity room = openPersonalRoom(FakeServer.install(), "");
        for (int i = 1; i <= 3; i++) {
            postIm("{\"type\":9,\"roomid\":\"room-9\",\"extends\":{\"liveid\":\"room-9\",\"uid\":\"300" + i
                    + "\",\"nickname\":\"Guest" + i + "\",\"content\":\"party chat " + i + "\"}}");
        }
        View screen = PhoneScreen.layOut(room.getWindow().getDecorView());
        for (int i = 1; i <= 3; i++) {
            assertTrue(PhoneScreen.inSight(findText(screen, "party chat " + i)));
        }
    }

    /** A party room opened from its feed in a list shows the feed's title among its chat's opening tips. */
    @Test
    public void aRoomOpenedFromItsFeedShowsItsTitleInTheChat() {
        FakeServer server = FakeServer.install();
        server.reply("/feed/getFeedInfo", "{\"type\":1,\"feed\":{\"relateid\":\"room-9\",\"publicroom\":\"pr-9\",\"title\":\"Night Talk\"},\"author\":{\"uid\":\"2002\"}}");
        LiveFeed feed = new LiveFeed();
        feed.relateid = "room-9";
        feed.isPRoom = true;
        feed.title = "Night Talk";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WatchesListActivity.WatchIntent.start(list, 0, "", feed, "list", 0, "", 0, "", true, 0, "", false, false, false);
        ProomPlayActivity room = Robolectric.buildActivity(ProomPlayActivity.class, Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        server.settle();
        assertTrue(findText(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.hG), "Night Talk") != null);
    }

    /** A chatter's name, tapped where it is drawn in the party room's chat, opens the user card: its Follow, tapped where drawn, follows the user, its close closes it. */
    @Test
    public void aChattersNameOpensTheUserCardWhoseFollowFollows() {
        FakeServer server = FakeServer.install();
        server.reply("/user/getUserInfo", "{\"uid\":\"3001\",\"nickname\":\"Guest1\",\"followed\":false}");
        server.reply("/follow/add", "{}");
        ProomPlayActivity room = openPersonalRoom(server, "");
        postIm("{\"type\":9,\"roomid\":\"room-9\",\"extends\":{\"liveid\":\"room-9\",\"uid\":\"3001\",\"nickname\":\"Guest1\",\"content\":\"hi all\"}}");
        PhoneScreen.tap(findText(PhoneScreen.layOut(room.getWindow().getDecorView()), "Guest1"));
        server.settle();

        Dialog card = ShadowDialog.getLatestDialog();
        View follow = PhoneScreen.layOut(card.getWindow().getDecorView()).findViewById(R.id.uu);
        assertTrue(PhoneScreen.inSight(follow) && PhoneScreen.inSight(card.findViewById(R.id.WQ)));
        PhoneScreen.tap(follow);
        server.settle();
        assertEquals("3001", FakeServer.param(server.sent("/follow/add").get(0), "uid"));
        PhoneScreen.tap(card.findViewById(R.id.ki));
        assertFalse(card.isShowing());
    }

    /**
     * The room's owner opens the mic-order manager from More: its tabs, list and confirm are in sight on a
     * 720x1280 phone, each applicant on a row of their own; Accept, tapped where it is drawn, invites the applicant.
     */
    @Test
    public void ownerAcceptsAnApplicantInTheMicOrderManager() {
        FakeServer server = FakeServer.install();
        server.reply("/PublicRoomV2/getMyPermission", "{\"role\":1}");
        server.reply("/publicRoomV2/getMoreApplies", "{\"applies\":{\"total\":2,\"list\":["
                + "{\"linkid\":\"L1\",\"status\":1,\"position\":1,\"user\":{\"uid\":\"3001\",\"nickname\":\"Ann\"}},"
                + "{\"linkid\":\"L2\",\"status\":1,\"position\":2,\"user\":{\"uid\":\"3002\",\"nickname\":\"Bob\"}}]}}");
        server.reply("/publicRoomV2/linkInvite", "{}");
        ProomPlayActivity room = openPersonalRoom(server, "", "1001");
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.FL));
        View more = PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        PhoneScreen.tap(findText(more, "\u9ea6\u5e8f\u7ba1\u7406"));
        server.settle();

        Dialog manager = ShadowDialog.getLatestDialog();
        View sheet = PhoneScreen.layOut(manager.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(sheet.findViewById(R.id.mZ)) && PhoneScreen.inSight(sheet.findViewById(R.id.vm)));
        TextView ann = findText(sheet, "Ann");
        TextView bob = findText(sheet, "Bob");
        assertTrue(PhoneScreen.inSight(ann) && PhoneScreen.inSight(bob));
        View annRow = (View) ann.getParent().getParent();
        View accept = annRow.findViewById(R.id.bv);
        assertTrue(PhoneScreen.inSight(accept) && findText(annRow, "Bob") == null);
        PhoneScreen.tap(accept);
        server.settle();
        assertEquals("L1", FakeServer.param(server.sent("/publicRoomV2/linkInvite").get(0), "linkid"));
    }

    /** A room of party mode 6 (its own seat layout) shows the users of its seats. */
    @Test
    public void modeSixRoomShowsItsSeats() {
        FakeServer server = FakeServer.install();
        ProomPlayActivity room = openPersonalRoom(server, ",\"pr_mode\":6");
        // The room starts its business a second after its data is in, and the feed reply that
        // follows rebuilds a mode 6 room's seats empty; the link message comes after that.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        server.settle();
        postSeats(6, 2, seat(0, "\"L1\"", "Ann") + "," + seat(1, "\"L2\"", "Bob"));

        assertEquals("Ann", nameOnSeat(room, R.id.Pf));
        assertEquals("Bob", nameOnSeat(room, R.id.Pg));
    }

    /** The owner switches the game screen on in Room Settings (More, then 房间设置); the server refuses it, and the switch goes back off. */
    @Test
    public void aRefusedGameScreenSwitchGoesBackOff() {
        FakeServer server = FakeServer.install();
        server.reply("/PublicRoomV2/getMyPermission", "{\"role\":1}");
        server.reply("/publicRoomV2/getMicList", "{}");
        server.reply("/roomSetting/getAll", "{\"show_game_screen\":0}");
        server.replyBody("/roomSetting/set", "{\"errno\":1,\"errmsg\":\"refused\",\"data\":{}}");
        ProomPlayActivity room = openPersonalRoom(server, "", "1001");
        PhoneScreen.tap(PhoneScreen.layOut(room.getWindow().getDecorView()).findViewById(R.id.FL));
        PhoneScreen.tap(findText(PhoneScreen.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "\u623f\u95f4\u8bbe\u7f6e"));
        server.settle();
        CompoundButton gameScreen = ShadowDialog.getLatestDialog().findViewById(R.id.Ip);
        gameScreen.performClick();
        server.settle();

        assertEquals("1", FakeServer.param(server.sent("/roomSetting/set").get(0), "value"));
        assertFalse(gameScreen.isChecked());
    }

    /** A party room left after another room registered for H5 messages leaves that room's messages to it. */
    @Test
    public void aRoomLeftLaterKeepsTheNewRoomsH5Messages() {
        List<PRoomH5Bean> received = new ArrayList<>();
        H5DialogManager.getInstance().register(H5DialogManager.TYPE_REGISTER, "room-9", bean -> true);
        H5DialogManager.getInstance().register(H5DialogManager.TYPE_REGISTER, "room-10", received::add);
        // room-9 is left as ProomUiController.destroy leaves it.
        H5DialogManager.getInstance().register(H5DialogManager.TYPE_UNREGISTER, "room-9", null);
        PRoomH5Bean message = new PRoomH5Bean();
        message.liveid = "room-10";
        H5DialogManager.getInstance().show(message);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(message), received);
        H5DialogManager.getInstance().register(H5DialogManager.TYPE_UNREGISTER, "room-10", null);
    }

    /** The Me page's "personal chat room" entry opens the party room of the reply's feed (feedExtra: more feed fields). */
    private static ProomPlayActivity openPersonalRoom(FakeServer server, String feedExtra) {
        return openPersonalRoom(server, feedExtra, "2002");
    }

    /** The same, the room's author being this user (1001, the logged-in user, for one's own room). */
    private static ProomPlayActivity openPersonalRoom(FakeServer server, String feedExtra, String authorUid) {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        server.reply("/PersonalRoom/userChatRoom", "{\"liveid\":\"room-9\",\"cover\":\"\",\"from_page\":\"mine\"}");
        server.reply("/feed/getFeedInfo", "{\"type\":1,\"feed\":{\"relateid\":\"room-9\",\"publicroom\":\"pr-9\"" + feedExtra + "},\"author\":{\"uid\":\"" + authorUid + "\",\"nickname\":\"Host\"}}");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.onTabClicked(6, 10);
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_tag_fragment");

        mine.getView().findViewById(R.id.zh).performClick();
        server.settle();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ProomPlayActivity.class.getName(), intent.getComponent().getClassName());
        ProomPlayActivity room = Robolectric.buildActivity(ProomPlayActivity.class, intent).setup().get();
        server.settle();
        return room;
    }

    /** The room's link message: its seat layout (mode and type) and the seats' contents. */
    private static void postSeats(int layoutMode, int layoutType, String contents) {
        postIm("{\"type\":172,\"roomid\":\"room-9\",\"extends\":{\"liveid\":\"room-9\",\"link\":{\"layout_mode\":" + layoutMode + ","
                + "\"layout_type\":" + layoutType + ",\"contents\":[" + contents + "]}}}");
    }

    /** A message of the room's IM group, with this content. */
    private static void postIm(String content) {
        ChatImBean message = new ChatImBean();
        message.type = 1;
        message.groupId = "room-9";
        message.content = content;
        // Posted off the main thread, as the IM client's thread would, the room's background IM
        // handler runs in that thread and has queued the message before the looper's dispatch
        // rounds run (posted from the main thread it would race them on the bus's own thread).
        Thread im = new Thread(() -> EventBusManager.getInstance().getImBus().post(message));
        im.start();
        try {
            im.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String seat(int index, String linkId, String nickname) {
        String content = linkId == null ? "" : ",\"content\":{\"link_id\":" + linkId + ",\"guest_user\":{\"uid\":\"30" + index
                + "\",\"nickname\":\"" + nickname + "\"}}";
        return "{\"type\":" + (linkId == null ? 0 : 1) + ",\"layout_index\":" + index + ",\"position\":\"" + (index + 1) + "\"" + content + "}";
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String nameOnSeat(Activity room, int seatId) {
        return ((TextView) room.findViewById(seatId).findViewById(R.id.proom_verified_name)).getText().toString();
    }

    private static CateInfo cate(String id, String name) {
        CateInfo cate = new CateInfo();
        cate.id = id;
        cate.name = name;
        return cate;
    }
}
