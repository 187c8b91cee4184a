package com.bralefen.imchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.db.MessageDbManager;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroupTest;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.chatadapter.ChatAdapterHelp;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.picturecreate.ImChatPhotoView;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.wallet.WalletManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The message list opens a one-to-one chat by uid; a text sent there shows in the conversation, and
 * its recall names the message by the id the server gave it. A
 * profile's Message opens the chat, where a received picture shows in its row, opens in the viewer
 * when touched, and is there again when the chat is opened again. A sent red packet's row opens its detail.
 * Emoji puts a tapped emoji into the input; Gift opens the served gifts and sends the chosen one, and, opened
 * again after an empty list, shows the gifts served since. Keyboard, shown
 * beside Emoji, brings the keyboard back in place of the emoji panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatActivityTest {

    @Test
    public void sentTextShowsInConversation() {
        // As TrendMessageFragment opens a chat row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("receiverUid", "1001");
        intent.putExtra("showType", 3);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        EditText input = (EditText) activity.findViewById(R.id.chatactivity_edittext_input);
        input.setText("hello there");
        activity.findViewById(R.id.chatactivity_button_send).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("", input.getText().toString());
        View list = activity.findViewById(R.id.chatactivity_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(shows(list, "hello there"));
        // It is kept in the local conversation that the chat loads when opened again.
        List<MessageChatEntry> stored = new ChatAdapterHelp(activity, 3).loadMessages("1001", null);
        assertEquals("hello there", stored.get(stored.size() - 1).text);
    }

    @Test
    public void aSentTextIsRecalledByTheIdTheServerGaveIt() {
        FakeServer server = FakeServer.install().reply("/message/send", "{\"messageid\":\"m7\"}").reply("/message/recall", "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("receiverUid", "7007");
        intent.putExtra("showType", 3);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        EditText input = (EditText) activity.findViewById(R.id.chatactivity_edittext_input);
        input.setText("take it back");
        activity.findViewById(R.id.chatactivity_button_send).performClick();
        server.settle();

        // As the row's recall item asks for the stored letter.
        List<MessageChatEntry> stored = new ChatAdapterHelp(activity, 3).loadMessages("7007", null);
        ImApi.getInstance().revokeMessage(stored.get(stored.size() - 1).msgId);
        server.settle();
        assertEquals(1, server.sent("/message/recall").size());
        assertEquals("m7", FakeServer.param(server.sent("/message/recall").get(0), "messageid"));
    }

    @Test
    public void receivedPictureShowsInItsRow() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        MessageDbManager.getInstance().init(me.uid);
        FakeServer.install();
        // As a profile's Message opens the chat with its author, a peer no other test writes to, so the
        // chat's first load finds no earlier letter to put in place of the received one.
        AuchorBean dora = new AuchorBean();
        dora.uid = "4004";
        dora.nickname = "Dora";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("mAuchorBean", (java.io.Serializable) dora);
        intent.putExtra("showType", 0);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // A picture letter as the sender's chat sends it: its file's JSON in url1, the picture's in url2.
        JSONObject text = new JSONObject().put("type", 3).put("text", "[图片]")
                .put("url1", new JSONObject().put("sign", "s").put("url", "http://img/o.jpg").toString())
                .put("url2", new JSONObject().put("original_url", "http://img/o.jpg").put("url", "http://img/t.jpg")
                        .put("url2", "http://img/t2.jpg").put("width", 300).put("height", 400).toString());
        ImMsgReceiver.getInstance().init();
        ImMsgReceiver.getInstance().handleMessage(new JSONObject().put("type", 39).put("userid", "1001")
                .put("time", System.currentTimeMillis() / 1000).put("traceid", "tr-9").put("text", text.toString())
                .put("extends", new JSONObject().put("messageid", "m9").put("userid", "4004").put("avatar", "")
                        .put("nickname", "Dora")).toString());
        View picture = picture(activity);
        assertNotNull(((SimpleDraweeView) picture.findViewById(R.id.chat_leftimage_aimple_animated)).getController());
        picture.findViewById(R.id.chat_leftimage_layout_imagezhezhao).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImChatPhotoView.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://img/t.jpg", viewer.getStringExtra("thumbUrl"));
        assertEquals("http://img/o.jpg", viewer.getStringExtra("originalUrl"));

        activity.finish();
        assertNotNull(picture(Robolectric.buildActivity(ImChatActivity.class, intent).setup().get()));
    }

    @Test
    public void aSentRedPacketOpensItsDetailFromItsRow() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.replyBody("/redpacket/detail", RedPacketGroupTest.secure("{\"amount\":100,\"comment\":\"Cheers\",\"reshare\":0,\"sender\":\"1001\","
                + "\"shares\":1,\"status\":0,\"time\":1,\"ts_id\":\"rp1\",\"receivers\":[]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("receiverUid", "2002");
        intent.putExtra("showType", 3);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // As the red packet page hands on the packet the server took.
        ImRedPacketHelper.getInstance().sendRedPacketMessage("2002", "{\"sender\":\"1001\",\"ts_id\":\"rp1\",\"comment\":\"Cheers\"}");
        ShadowLooper.idleMainLooper();
        View list = activity.findViewById(R.id.chatactivity_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewById(R.id.chat_right_redpacket_contentlayout).performClick();
        server.settle();
        assertEquals(1, server.sent("/redpacket/detail").size());
        TextView comment = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.im_redpacket_detail_comment);
        assertEquals("Cheers", comment.getText().toString());
    }

    @Test
    public void emojiGoesIntoTheInputAndGiftSendsTheChosenGift() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        WalletManager.setBalance("1001", 100);
        FakeServer server = FakeServer.install().reply("/message/send", "{\"messageid\":\"m1\"}");
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"gift_list\":[{\"giftid\":\"22\",\"giftname\":\"Rose\",\"amount\":1}]}"));
        server.replyBody("/redpacket/rule", RedPacketGroupTest.secure("{}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("receiverUid", "2002");
        intent.putExtra("showType", 3);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        server.settle();
        View screen = activity.getWindow().getDecorView();

        PhoneScreen.tap(activity.findViewById(R.id.chatactivity_imagebutton_keybroadface));
        for (int i = 0; i < 200 && find(PhoneScreen.layOut(screen), android.widget.GridView.class) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        View emojis = find(screen, android.widget.GridView.class);
        PhoneScreen.tap(((ViewGroup) emojis).getChildAt(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[微笑]", ((EditText) activity.findViewById(R.id.chatactivity_edittext_input)).getText().toString());

        PhoneScreen.tap(activity.findViewById(R.id.chatactivity_imagebutton_gift));
        View rose = find(PhoneScreen.layOut(screen), "Rose");
        assertTrue(PhoneScreen.inSight(rose));
        PhoneScreen.tap(rose);
        PhoneScreen.tap(activity.findViewById(R.id.tv_send));
        server.settle();
        JSONObject gift = new JSONObject(FakeServer.param(server.sent("/message/send").get(0), "content"));
        assertEquals("22", new JSONObject(gift.getString("url2")).getString("giftid"));
    }

    @Test
    public void giftOpenedAgainShowsGiftsServedAfterAnEmptyList() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"gift_list\":[]}"));
        server.replyBody("/redpacket/rule", RedPacketGroupTest.secure("{}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("receiverUid", "8008");
        intent.putExtra("showType", 3);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        server.settle();
        View screen = activity.getWindow().getDecorView();

        PhoneScreen.tap(activity.findViewById(R.id.chatactivity_imagebutton_gift));
        server.settle();
        server.replyBody("/Gift/getList", RedPacketGroupTest.secure("{\"gift_list\":[{\"giftid\":\"22\",\"giftname\":\"Rose\",\"amount\":1}]}"));
        PhoneScreen.tap(activity.findViewById(R.id.chatactivity_imagebutton_gift));
        server.settle();
        View rose = find(PhoneScreen.layOut(screen), "Rose");
        assertNotNull(rose);
        assertTrue(PhoneScreen.inSight(rose));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void keyboardAfterEmojiBringsTheKeyboardBackInPlaceOfThePanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("receiverUid", "6006");
        intent.putExtra("showType", 3);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        View panel = activity.findViewById(R.id.chatactivity_content_viewflipper);

        PhoneScreen.tap(activity.findViewById(R.id.chatactivity_imagebutton_keybroadface));
        assertTrue(PhoneScreen.inSight(PhoneScreen.layOut(screen).findViewById(R.id.chatactivity_emoji_layout)));
        View keyboard = activity.findViewById(R.id.chatactivity_imagebutton_keybroad);
        assertTrue(PhoneScreen.inSight(keyboard));
        PhoneScreen.tap(keyboard);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The keyboard comes up: the window shrinks by its height, and the panel makes way for it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(PhoneScreen.WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(PhoneScreen.HEIGHT - 600, View.MeasureSpec.EXACTLY));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The shown row of the received picture, once the chat's list has it. */
    private static View picture(ImChatActivity activity) throws InterruptedException {
        View list = activity.findViewById(R.id.chatactivity_listview);
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View row = list.findViewById(R.id.chat_leftimage_layout_imagezhezhao);
            if (row != null && row.isShown()) {
                return (View) row.getParent();
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The first shown view of this type, or with this text, in the view's tree. */
    private static View find(View view, Object typeOrText) {
        if (view.isShown() && (typeOrText.equals(view.getClass())
                || view instanceof TextView && typeOrText.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), typeOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
