package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.net.longlink.C2Java;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

/** A group chat, opened as the group list opens it: a member's picture that arrives over the long link is shown in it and a touch on it opens the picture; a text sent shows the time the server gave it; the @ page of a group with only me in it shows its empty view, not the no-network one. */
@RunWith(RobolectricTestRunner.class)
public class PepperGroupChatActivityTest {

    @Test
    public void aReceivedPictureIsShownAndOpens() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"502\",\"gname\":\"Karaoke\",\"owner\":\"2002\",\"total\":2,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"2002\",\"nickname\":\"Rin\"},{\"uid\":\"1001\",\"nickname\":\"me\"}]}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As GroupListActivity opens a tapped group.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class);
        open.putExtra("chat_id", 502L);
        open.putExtra("type", 2);
        Activity chat = Robolectric.buildActivity(PepperGroupChatActivity.class, open).setup().get();
        settle(server);

        // Rin's picture, as the kit's native long link hands a pushed group message to C2Java.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Qchat.Msg picture = new Qchat.Msg();
        picture.msgType = Message.Type.IMAGE.getValue();
        picture.groupId = 502;
        picture.groupMsgId = 9;
        picture.senderId = "2002";
        picture.sendTime = (int) (System.currentTimeMillis() / 1000);
        picture.traceId = "trace-picture-9";
        picture.content = "{\"img_url\":\"http://img.example/rin-9.jpg\",\"nickname\":\"Rin\"}";
        picture.contentBin = png.toByteArray();
        Qchat.Packet packet = new Qchat.Packet();
        packet.resp = new Qchat.Response();
        packet.resp.pushMsg = new Qchat.PushMsg();
        packet.resp.pushMsg.groupMsg = new Qchat.Msg[] {picture};
        packet.resp.pushMsg.lastMsgIds = new Qchat.MsgIds();
        packet.resp.pushMsg.lastMsgIds.group = 9;
        C2Java.onLonglinkGetMsg(20, Qchat.Packet.toByteArray(packet));
        settle(server);

        PhoneScreen.layOut(chat.getWindow().getDecorView());
        View shown = chat.findViewById(R.id.list).findViewById(R.id.iv_sendPicture);
        assertTrue(PhoneScreen.inSight(shown));
        PhoneScreen.tap(shown);
        Intent big = shadowOf(chat).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("http://img.example/rin-9.jpg", big.getStringExtra("remote"));
    }

    @Test
    public void aSentTextShowsTheTimeItWasSent() throws Exception {
        long sent = System.currentTimeMillis() / 1000;
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"502\",\"gname\":\"Karaoke\",\"owner\":\"2002\",\"total\":2,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"2002\",\"nickname\":\"Rin\"},{\"uid\":\"1001\",\"nickname\":\"me\"}]}")
                .reply("/group/send", "{\"msgid\":77,\"ts\":" + sent + "}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // As GroupListActivity opens a tapped group.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class);
        open.putExtra("chat_id", 502L);
        open.putExtra("type", 2);
        Activity chat = Robolectric.buildActivity(PepperGroupChatActivity.class, open).setup().get();
        settle(server);
        PhoneScreen.layOut(chat.getWindow().getDecorView());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("See you at nine");
        PhoneScreen.tap(chat.findViewById(R.id.btn_send));
        settle(server);

        assertEquals("See you at nine", FakeServer.param(server.sent("/group/send").get(0), "content"));
        PhoneScreen.layOut(chat.getWindow().getDecorView());
        TextView time = chat.findViewById(R.id.list).findViewById(R.id.timestamp);
        assertTrue(PhoneScreen.inSight(time));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sent * 1000)), time.getText().toString());
    }

    @Test
    public void textsSentAfterAReplyWithoutTimeKeepTheLastTime() throws Exception {
        long sent = System.currentTimeMillis() / 1000;
        FakeServer server = FakeServer.install()
                .reply("/group/getInfo", "{\"gid\":\"502\",\"gname\":\"Karaoke\",\"owner\":\"2002\",\"total\":2,\"version\":7}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"2002\",\"nickname\":\"Rin\"},{\"uid\":\"1001\",\"nickname\":\"me\"}]}")
                .reply("/group/send", "{\"msgid\":77,\"ts\":" + sent + "}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class);
        open.putExtra("chat_id", 502L);
        open.putExtra("type", 2);
        Activity chat = Robolectric.buildActivity(PepperGroupChatActivity.class, open).setup().get();
        settle(server);
        PhoneScreen.layOut(chat.getWindow().getDecorView());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("See you at nine");
        PhoneScreen.tap(chat.findViewById(R.id.btn_send));
        settle(server);
        // The next replies carry no "ts".
        server.reply("/group/send", "{\"msgid\":78}");
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("Bring the songs");
        PhoneScreen.tap(chat.findViewById(R.id.btn_send));
        settle(server);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("And snacks");
        PhoneScreen.tap(chat.findViewById(R.id.btn_send));
        settle(server);

        assertEquals(3, server.sent("/group/send").size());
        PhoneScreen.layOut(chat.getWindow().getDecorView());
        ViewGroup list = chat.findViewById(R.id.list);
        String at = new SimpleDateFormat("HH:mm").format(new Date(sent * 1000));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.timestamp);
            if (time != null && time.getVisibility() == View.VISIBLE) {
                assertEquals(at, time.getText().toString());
            }
        }
    }

    @Test
    public void theAtPageOfAGroupWithOnlyMeShowsItsEmptyView() throws Exception {
        FakeServer server = FakeServer.install()
                .reply("/group/getList", "{\"created\":[{\"gid\":\"501\",\"gname\":\"Night owls\",\"owner\":\"1001\",\"total\":1}],\"joined\":[]}")
                .reply("/group/getMembers", "{\"members\":[{\"uid\":\"1001\",\"nickname\":\"me\"}]}");
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);

        // The group list loads the groups, then the chat opens its @ page when "@" is typed.
        Robolectric.buildActivity(GroupListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class)).setup();
        settle(server);
        Intent at = new Intent(RuntimeEnvironment.getApplication(), GroupAtPersonActivity.class);
        at.putExtra("chat_id", 501L);
        Activity page = Robolectric.buildActivity(GroupAtPersonActivity.class, at).setup().get();
        settle(server);

        assertEquals(View.VISIBLE, page.findViewById(R.id.at_empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.at_no_internet_lin).getVisibility());
    }

    /** Answers the requests sent and lets the kit's worker store what they bring, until both are idle. */
    static void settle(FakeServer server) throws Exception {
        ExecutorService kitWorker = ReflectionHelpers.getField(QChatAgent.getInstance(), "mExecutor");
        for (int round = 0; round < 5; round++) {
            server.settle();
            kitWorker.submit(() -> { }).get();
        }
        server.settle();
    }
}
