package com.bralefen.yuewan.mainFind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.main.MainActivity;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.dynamic.PublishDynamicAct;
import com.bralefen.yuewan.message.chat.group.ChatCommonEvent;
import com.bralefen.yuewan.message.chat.message.CommonMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Discovery's dynamics page: its publish button, tapped where drawn, opens the publish page; a dynamic written there is uploaded, created and listed. Its find page: an empty list's word in sight, group messages turning in the headline row. */
@RunWith(RobolectricTestRunner.class)
public class MainFindFragmentTest {

    @Test
    public void publishingADynamicUploadsItsPictureCreatesItAndRefreshesTheList() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.nickname = "Mia";
        me.token = "token-10001";
        me.show_add_moment = true;
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/moment/newList", "{\"offset\":0,\"more\":0,\"list\":[]}");
        server.reply("/s3upload/upload", "{\"url\":\"https://img.example/p1.jpg\"}");
        server.reply("/moment/newCreate", "{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.onTabClicked(0, 6);
        ShadowLooper.idleMainLooper();
        MainFindFragment find = (MainFindFragment) main.getSupportFragmentManager().findFragmentByTag("MainFindFragment");
        find.getView().findViewById(R.id.lE).performClick();
        ShadowLooper.idleMainLooper();
        server.settle();
        int listRequests = server.sent("/moment/newList").size();

        // The publish button is tapped where it is drawn at 720x1280.
        PhoneScreen.layOut(main.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(find.getView().findViewById(R.id.tI)));
        PhoneScreen.tap(find.getView().findViewById(R.id.tI));
        Intent toPublish = shadowOf(main).getNextStartedActivity();
        PublishDynamicAct publish = Robolectric.buildActivity(PublishDynamicAct.class, toPublish).setup().get();
        ((EditText) publish.findViewById(R.id.IE)).setText("My first post");
        publish.findViewById(R.id.lJ).performClick();
        assertFalse(publish.isFinishing());

        // One picture picked from the gallery, as the picker hands it back.
        ((DynamicImageItemVIew) ((ViewGroup) publish.findViewById(R.id.lI)).getChildAt(0)).imageView.performClick();
        File picture = File.createTempFile("pick", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LocalMediaData picked = new LocalMediaData();
        picked.path = picture.getPath();
        picked.mimeType = "image";
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("param1", new ArrayList<>(List.of(picked))));
        publish.findViewById(R.id.lJ).performClick();
        assertTrue(publish.isFinishing());

        shadowOf(main).receiveResult(toPublish, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        server.settle();
        assertEquals(1, server.sent("/s3upload/upload").size());
        Request create = server.sent("/moment/newCreate").get(0);
        assertEquals("My first post", FakeServer.param(create, "description"));
        assertEquals("https://img.example/p1.jpg", new JSONArray(FakeServer.param(create, "resource")).getJSONObject(0).getString("url"));
        List<Request> lists = server.sent("/moment/newList");
        assertEquals(listRequests + 1, lists.size());
        assertEquals("0", FakeServer.param(lists.get(lists.size() - 1), "offset"));
    }

    @Test
    public void aDynamicWithoutItsAuthorIsStillListed() {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10004";
        me.token = "token-10004";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/moment/newList", "{\"offset\":1,\"more\":0,\"list\":[{\"id\":\"d1\",\"user_id\":\"3001\",\"description\":\"No author\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.onTabClicked(0, 6);
        ShadowLooper.idleMainLooper();
        MainFindFragment find = (MainFindFragment) main.getSupportFragmentManager().findFragmentByTag("MainFindFragment");
        find.getView().findViewById(R.id.lE).performClick();
        ShadowLooper.idleMainLooper();
        server.settle();
        View root = PhoneScreen.layOut(main.getWindow().getDecorView());

        TextView age = root.findViewById(R.id.Vn);
        assertEquals("No author", ((TextView) root.findViewById(R.id.ju)).getText().toString());
        assertEquals("18", age.getText().toString());
    }

    /** Opens discovery's find page for a logged-in user, with these replies served; returns its view, laid out at 720x1280. */
    private static View openFindPage(FakeServer server, String uid) {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = uid;
        me.nickname = "Ada";
        me.token = "token-" + uid;
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.onTabClicked(0, 6);
        server.settle();
        PhoneScreen.layOut(main.getWindow().getDecorView());
        return main.getSupportFragmentManager().findFragmentByTag("MainFindFragment").getView();
    }

    @Test
    public void anEmptyFindListSaysSoInSightOverTheList() {
        FakeServer server = FakeServer.install();
        server.reply("/home/findList", "{\"offset\":0,\"more\":false,\"list\":[]}");
        View find = openFindPage(server, "10002");

        View empty = find.findViewById(R.id.mp);
        TextView word = empty.findViewById(R.id.UO);
        assertEquals("暂时没有合适的人推荐哦~", word.getText().toString());
        assertTrue(PhoneScreen.inSight(word));
        // Drawn last, over the list (whose rows have a white ground), not behind it.
        ViewGroup page = (ViewGroup) empty.getParent();
        assertEquals(page.getChildCount() - 1, page.indexOfChild(empty));
    }

    @Test
    public void aNewGroupMessageTurnsInTheHeadlineRowWithoutGrowingIt() {
        FakeServer server = FakeServer.install();
        server.reply("/allUserChat/newHeadlineInfo", "{\"recent_msg\":[{\"msg_id\":\"g1\",\"uid\":\"2004\",\"nickname\":\"Grp\",\"content\":\"first\"}]}");
        server.reply("/home/findList", "{\"offset\":1,\"more\":false,\"list\":[{\"uid\":\"2001\",\"nickname\":\"Lily\"}]}");
        View find = openFindPage(server, "10003");
        View headline = (View) find.findViewById(R.id.Tv).getParent();
        int rowHeight = headline.getHeight();
        assertTrue(rowHeight > 0);

        CommonMessage message = new CommonMessage();
        message.conversationType = 2;
        message.msgId = "g2";
        message.text = "second";
        message.fromUser = new UserBase();
        message.fromUser.setUid("2005");
        message.fromUser.setNickname("Ann");
        ChatCommonEvent event = new ChatCommonEvent();
        event.refreshEvent = message;
        EventBusManager.getInstance().getEventBus().post(event);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals(2, ((ToutiaoView) headline).adapter.getItems().size());
        PhoneScreen.layOut(find.getRootView());
        assertEquals(rowHeight, headline.getHeight());
    }
}
