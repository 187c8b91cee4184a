package com.bralefen.yuewan.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.db.MessageDbManager;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.main.MainActivity;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.scan.ImageNewScanActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.views.adapter.EasyRecyclerAdapter;
import com.bralefen.yuewan.message.conversation.MessageChatFragment;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A tapped conversation opens its chat: two texts are sent, each listed once, the second refused, a letter shows as it arrives; reopened, the chat shows the texts with their send state and, after them, the letter again. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityTest {

    @Test
    public void chatSendsReceivesAndShowsHistory() throws Exception {
        FakeServer server = FakeServer.install().reply("/message/send", "{\"messageid\":\"m1\"}");
        Intent intent = chatIntent();
        ActivityController<MessageChatActivity> chat = Robolectric.buildActivity(MessageChatActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        TextView input = (TextView) chat.get().findViewById(R.id.lR);
        input.setText("   ");
        assertFalse(chat.get().findViewById(R.id.Na).isEnabled());
        input.setText("hello there");
        chat.get().findViewById(R.id.Na).performClick();
        server.settle();
        Thread.sleep(2100); // the send button takes one tap in two seconds
        server.replyBody("/message/send", "{\"errno\":1000,\"errmsg\":\"refused\"}");
        input.setText("see you");
        chat.get().findViewById(R.id.Na).performClick();
        server.settle();
        assertEquals(2, server.sent("/message/send").size());
        assertEquals(1, shown(chat.get(), "hello there", 1));
        assertEquals(1, shown(chat.get(), "see you", 1));

        Thread.sleep(1000); // a letter's time is in whole seconds: the one after the texts' second
        ImMsgReceiver.getInstance().init();
        ImMsgReceiver.getInstance().handleMessage("{\"type\":39,\"userid\":\"1001\",\"time\":"
                + System.currentTimeMillis() / 1000 + ",\"traceid\":\"tr-2\",\"text\":"
                + "\"{\\\"type\\\":1,\\\"text\\\":\\\"hi from alice\\\",\\\"url1\\\":\\\"\\\",\\\"url2\\\":\\\"\\\"}\","
                + "\"extends\":{\"messageid\":\"m2\",\"userid\":\"2002\",\"avatar\":\"\",\"nickname\":\"Alice\"}}");
        assertEquals(1, shown(chat.get(), "hi from alice", 1));

        chat.pause().stop().destroy();
        MessageChatActivity reopened = Robolectric.buildActivity(MessageChatActivity.class, intent).setup().get();
        assertEquals(1, shown(reopened, "hi from alice", 1));
        assertEquals(1, shown(reopened, "hello there", 1)); // one's own texts, each once
        assertEquals(1, shown(reopened, "see you", 1));
        assertEquals("", marks(reopened, "hello there")); // sent: neither failed nor sending
        assertEquals("failed", marks(reopened, "see you"));
        assertTrue("the letter is listed after the texts", top(reopened, "hi from alice") > top(reopened, "see you"));
    }

    /** Two pictures picked in the gallery and a received one show their picture's address on their rows and open it in the viewer, also in the reopened chat. */
    @Test
    public void picturesShowAndOpenTheirAddress() throws Exception {
        FakeServer server = FakeServer.install().reply("/message/send", "{\"messageid\":\"m1\"}").replyBody("up.test/put", "ok");
        Intent intent = chatIntent();
        ActivityController<MessageChatActivity> chat = Robolectric.buildActivity(MessageChatActivity.class, intent).setup();
        String[] addresses = {"http://img.test/one.jpg", "http://img.test/two.jpg", "http://img.test/three.jpg"};
        for (int i = 0; i < 2; i++) {
            server.reply("/oss/uploadSign", "{\"url\":\"http://up.test/put\",\"data\":[{\"sign\":\"t\",\"download\":{\"url\":\""
                    + addresses[i] + "\",\"sign\":\"d\"},\"thumb\":{}}]}");
            LocalMediaData picked = new LocalMediaData();
            picked.path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked" + i + ".png").getPath();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(picked.path));
            chat.get().findViewById(R.id.ob).performClick();
            shadowOf(chat.get()).receiveResult(shadowOf(chat.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("param1", new ArrayList<>(Collections.singletonList(picked))));
            for (int t = 0; t < 1000 && server.sent("/message/send").size() <= i; t++) {
                Thread.sleep(10);
            }
            server.settle();
        }
        JSONObject picture = new JSONObject().put("type", 3).put("text", "[picture]").put("url2", "")
                .put("url1", new JSONObject().put("sign", "s").put("url", addresses[2]).toString());
        ImMsgReceiver.getInstance().init();
        ImMsgReceiver.getInstance().handleMessage(new JSONObject().put("type", 39).put("userid", "1001")
                .put("time", System.currentTimeMillis() / 1000).put("traceid", "tr-picture").put("text", picture.toString())
                .put("extends", new JSONObject().put("messageid", "m3").put("userid", "2002").put("avatar", "").put("nickname", "Alice")).toString());

        for (String address : addresses) {
            assertEquals(address, opened(chat.get(), address));
        }
        chat.pause().stop().destroy();
        MessageChatActivity reopened = Robolectric.buildActivity(MessageChatActivity.class, intent).setup().get();
        for (String address : addresses) {
            assertEquals(address, opened(reopened, address));
        }
    }

    /** A letter's row on the message tab opens its chat, where the sender's card (name, signature) shows above the letter and a touch on it opens the sender's profile. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSendersCardShowsAboveTheLetterAndOpensTheProfile() throws Exception {
        FakeServer server = FakeServer.install().reply("/user/profileCard", "{\"uid\":\"2002\",\"avatar\":\"\",\"nickname\":\"Alice\","
                + "\"signature\":\"I like singing\",\"sex\":\"F\",\"age\":\"22\",\"taps\":[{\"name\":\"Singer\"}],\"target_taps\":[]}");
        chatIntent(); // logged in
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.MainIntent().build(RuntimeEnvironment.getApplication())).setup().get();
        ImMsgReceiver.getInstance().init();
        ImMsgReceiver.getInstance().handleMessage("{\"type\":39,\"userid\":\"1001\",\"time\":"
                + System.currentTimeMillis() / 1000 + ",\"traceid\":\"tr-card\",\"text\":"
                + "\"{\\\"type\\\":1,\\\"text\\\":\\\"hi from alice\\\",\\\"url1\\\":\\\"\\\",\\\"url2\\\":\\\"\\\"}\","
                + "\"extends\":{\"messageid\":\"m-card\",\"userid\":\"2002\",\"avatar\":\"\",\"nickname\":\"Alice\"}}");
        main.findViewById(R.id.eQ).performClick();
        ShadowLooper.idleMainLooper();
        PhoneScreen.tap(find(PhoneScreen.layOut(main.getWindow().getDecorView()), "Alice"));
        MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        server.settle();
        View root = chat.getWindow().getDecorView();
        for (int i = 0; i < 200 && (find(root, "I like singing") == null || find(root, "hi from alice") == null); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            PhoneScreen.layOut(root);
        }

        View signature = find(root, "I like singing");
        View card = (View) signature.getParent().getParent();
        View letter = find(root, "hi from alice");
        assertTrue(PhoneScreen.inSight(signature) && PhoneScreen.inSight(letter));
        assertEquals("the card spans the screen", PhoneScreen.WIDTH, card.getWidth());
        assertFalse("the card leaves the letter in sight", Rect.intersects(PhoneScreen.drawn(card), PhoneScreen.drawn(letter)));
        PhoneScreen.tap(signature);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertNotNull("a touch on the card opens a page", profile);
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2002", profile.getStringExtra("userid"));
    }

    /** A letter held down opens its menu, whose Delete, touched where drawn, takes that letter out of the chat and out of the reopened chat; the letter before it stays. */
    @Test
    public void aLetterHeldDownIsDeletedFromItsMenu() throws Exception {
        FakeServer.install();
        Intent intent = chatIntent();
        ActivityController<MessageChatActivity> chat = Robolectric.buildActivity(MessageChatActivity.class, intent).setup();
        ImMsgReceiver.getInstance().init();
        for (String text : new String[] {"keep this", "delete this"}) {
            ImMsgReceiver.getInstance().handleMessage("{\"type\":39,\"userid\":\"1001\",\"time\":"
                    + System.currentTimeMillis() / 1000 + ",\"traceid\":\"tr-" + text + "\",\"text\":"
                    + "\"{\\\"type\\\":1,\\\"text\\\":\\\"" + text + "\\\",\\\"url1\\\":\\\"\\\",\\\"url2\\\":\\\"\\\"}\","
                    + "\"extends\":{\"messageid\":\"m-" + text + "\",\"userid\":\"2002\",\"avatar\":\"\",\"nickname\":\"Alice\"}}");
        }
        assertEquals(1, shown(chat.get(), "delete this", 1));

        // A finger held on the letter past the long-press time.
        View root = PhoneScreen.layOut(chat.get().getWindow().getDecorView());
        Rect letter = PhoneScreen.drawn(find(root, "delete this"));
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, letter.centerX(), letter.centerY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, letter.centerX(), letter.centerY(), 0));
        ChatChooseDialog menu = Robolectric.buildActivity(ChatChooseDialog.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get();
        View delete = find(PhoneScreen.layOut(menu.getWindow().getDecorView()), "Delete");
        assertTrue(PhoneScreen.inSight(delete));
        PhoneScreen.tap(delete);
        assertTrue(menu.isFinishing());
        assertEquals(1, shown(chat.get(), "keep this", 1));
        assertEquals(0, count(chat.get().getWindow().getDecorView(), "delete this"));

        chat.pause().stop().destroy();
        MessageChatActivity reopened = Robolectric.buildActivity(MessageChatActivity.class, intent).setup().get();
        assertEquals(1, shown(reopened, "keep this", 1));
        assertEquals(0, count(reopened.getWindow().getDecorView(), "delete this"));
    }

    /** Logged in, the chat with Alice as a row of the conversation list opens it. */
    private static Intent chatIntent() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "me";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        MessageDbManager.getInstance().init(me.uid); // as MainActivity opens the user's message store
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MessageChatActivity.start(list, "2002", "Alice", "", MessageChatFragment.FROM_MESSAGE);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Once a shown row's picture loads the address, taps that row: the address the viewer then shows. */
    @SuppressWarnings("unchecked")
    private static String opened(Activity chat, String address) throws InterruptedException {
        View row = null;
        for (int i = 0; i < 300 && row == null; i++) {
            ShadowLooper.idleMainLooper();
            row = pictureRow(PhoneScreen.layOut(chat.getWindow().getDecorView()), address);
            if (row == null) {
                Thread.sleep(10);
            }
        }
        row.performClick();
        ImageNewScanActivity viewer = Robolectric.buildActivity(ImageNewScanActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView pages = viewer.findViewById(R.id.Ak);
        return ((EasyRecyclerAdapter<LocalMediaData>) pages.getAdapter()).getItems().get(0).path;
    }

    /** The list row whose shown picture loads the address. */
    private static View pictureRow(View view, String address) {
        if (view instanceof SimpleDraweeView && view.isShown() && String.valueOf(((SimpleDraweeView) view).getController()).contains("uri=" + address)) {
            while (!(view.getParent() instanceof RecyclerView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = pictureRow(((ViewGroup) view).getChildAt(i), address);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The send state marks the row with the text shows: "failed", "sending", both or none. */
    private static String marks(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (row.findViewById(R.id.Nb) == null) {
            row = (View) row.getParent();
        }
        return ((row.findViewById(R.id.Nb).isShown() ? "failed " : "") + (row.findViewById(R.id.Ni).isShown() ? "sending" : "")).trim();
    }

    /** How far down the window the shown view with the text is. */
    private static int top(Activity activity, String text) {
        int[] at = new int[2];
        find(activity.getWindow().getDecorView(), text).getLocationInWindow(at);
        return at[1];
    }

    private static View find(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many shown views carry the text, once the chat's list has loaded up to the expected count. */
    private static int shown(Activity activity, String text, int expected) throws InterruptedException {
        int count = 0;
        for (int i = 0; i < 200 && count < expected; i++) {
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            count = count(root, text);
            if (count < expected) {
                Thread.sleep(10);
            }
        }
        return count;
    }

    private static int count(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += count(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }
}
