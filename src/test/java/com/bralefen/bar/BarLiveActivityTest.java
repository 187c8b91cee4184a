package com.bralefen.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.bar.message.LinkSyncMessage;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.Request;

/** The bar room, opened with the intent the cover starts it with: once linked with another user, the chat sends what is typed. */
@RunWith(RobolectricTestRunner.class)
public class BarLiveActivityTest {

    @Test
    public void chatSendsTheTypedMessageToTheLink() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Barfly";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/bar/inviteMessage", "{}");

        // A returning user: the guide, which covers the room until passed, was seen before.
        PreferenceManager.setBoolean("bar_guide_show_" + UserUtils.getUserId(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarLiveActivity.class);
        intent.putExtra("barid", "b1");
        BarLiveActivity room = Robolectric.buildActivity(BarLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The server's push: user 2002's invite was taken, the link is up (203, status 2).
        LinkSyncMessage link = new LinkSyncMessage();
        link.parse(new JSONObject("{\"invitedid\":\"inv7\",\"status\":2,\"invite_uid\":\"2002\",\"invited_uid\":\"1001\","
                + "\"user_info\":{\"suid\":\"s2002\",\"gender\":\"F\"}}"));
        link.mType = 203;
        EventBusManager.getInstance().getEventBus().post(link);
        ShadowLooper.idleMainLooper();

        View chat = room.findViewById(R.id.bar_bottom_chat_tv);
        PhoneScreen.layOut(room.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(chat));
        PhoneScreen.tap(chat);

        Fragment keyboard = room.getSupportFragmentManager().findFragmentByTag("KeyBoardDialog");
        View board = keyboard.getView();
        EditText edit = (EditText) board.findViewById(R.id.dialog_board_edit);
        View send = board.findViewById(R.id.dialog_btn_send);
        PhoneScreen.layOut(board.getRootView());
        assertTrue(PhoneScreen.inSight(edit));
        assertTrue(PhoneScreen.inSight(send));
        edit.setText("cheers!");
        PhoneScreen.tap(send);
        server.settle();

        assertEquals(1, server.sent("/bar/inviteMessage").size());
        Request sent = server.sent("/bar/inviteMessage").get(0);
        assertEquals("inv7", FakeServer.param(sent, "invitedid"));
        assertEquals("cheers!", FakeServer.param(sent, "msg"));
        // The server took it: the keyboard closes.
        ShadowLooper.idleMainLooper();
        assertFalse(keyboard.isAdded());
    }

    @Test
    public void theGameOpenedByThePushSendsItsEndWithTheGameId() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/barGame/end", "{}");
        PreferenceManager.setBoolean("bar_guide_show_" + UserUtils.getUserId(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarLiveActivity.class);
        intent.putExtra("barid", "b1");
        BarLiveActivity room = Robolectric.buildActivity(BarLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RouteTablesOnClassPath.routerContext();
        // The server's push: the game g42 starts on its page (211).
        BarGameMessage game = new BarGameMessage();
        game.parse(new JSONObject("{\"invite_game_id\":\"g42\",\"h5url\":\"http://127.0.0.1/game\"}"));
        game.mType = 211;
        EventBusManager.getInstance().getEventBus().post(game);
        Intent opened = RouteTablesOnClassPath.nextStartedScreen();
        BarGameActivity page = Robolectric.buildActivity(BarGameActivity.class, opened).setup().get();
        page.findViewById(R.id.bar_game_close_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cu).performClick();
        server.settle();

        assertEquals(1, server.sent("/barGame/end").size());
        assertEquals("g42", FakeServer.param(server.sent("/barGame/end").get(0), "invite_game_id"));
    }

    @Test
    public void aPushedGameInviteClosesByItsCloseButton() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer.install();
        PreferenceManager.setBoolean("bar_guide_show_" + UserUtils.getUserId(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarLiveActivity.class);
        intent.putExtra("barid", "b1");
        BarLiveActivity room = Robolectric.buildActivity(BarLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The server's push: another user invites to the game g7 (210).
        BarGameMessage invite = new BarGameMessage();
        invite.parse(new JSONObject("{\"invite_game_id\":\"g7\",\"game\":{\"title\":\"Dice\"}}"));
        invite.mType = 210;
        EventBusManager.getInstance().getEventBus().post(invite);
        ShadowLooper.idleMainLooper();

        Fragment accept = room.getSupportFragmentManager().findFragmentByTag("BarGameAcceptDialog");
        assertTrue(accept.isAdded());
        PhoneScreen.tap(accept.getView().findViewById(R.id.bar_game_accept_close));
        assertFalse(accept.isAdded());
    }
}
