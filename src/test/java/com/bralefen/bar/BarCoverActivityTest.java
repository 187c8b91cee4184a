package com.bralefen.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Request;

/** The bar's loading page, opened as BarCoverActivity.start opens it. */
@RunWith(RobolectricTestRunner.class)
public class BarCoverActivityTest {

    @Test
    public void closeAsksFirstAndOnlyTheOkButtonLeavesTheBar() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BarCoverActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BarCoverActivity activity = Robolectric.buildActivity(BarCoverActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.bar_close).performClick();
        CustomDialogNew dialog = (CustomDialogNew) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否退出酒吧?", dialog.contentView.getText().toString());

        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.bar_close).performClick();
        dialog.okButton.performClick();
        assertTrue(activity.isFinishing());
    }

    /** 1x1 PNG: a guest's figure in the downloaded virtual pack. */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(PNG);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The bar's resource host: serves the packs the config names, as the downloader fetches them. */
    private static HttpServer resourceHost() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(host, "/bar.zip", zip("pepper_bar/bg@3x.png"));
        serve(host, "/cheers.zip", zip("cheers/cheers_0@3x.png"));
        serve(host, "/virtual.zip", zip("100001/100001-F-1@3x.png", "100001/100001-M-1@3x.png"));
        host.start();
        return host;
    }

    private static void serve(HttpServer host, String path, byte[] body) {
        host.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void theCoverLoadsTheOpenBarAndTheRoomsGuestsCanBeInvitedByTouch() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Barfly";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // As in a new app process: no chat left open by an earlier room in this JVM.
        BarStateManager.getInstance().busy.set(false);
        HttpServer host = resourceHost();
        String res = "http://127.0.0.1:" + host.getAddress().getPort();
        FakeServer server = FakeServer.install();
        server.reply("/bar/barList", "{\"barid\":\"b1\",\"status\":1,\"title\":\"Night bar\",\"theme\":\"Jazz night\","
                + "\"open_desc\":\"Open 20:00-02:00\",\"poster\":\"http://poster.example/p.png\"}");
        server.replyFile("poster.example/p.png", PNG);
        server.reply("/bar/config", "{\"bar\":{\"version\":\"1\",\"filename\":\"pepper_bar\",\"resource\":\"" + res + "/bar.zip\"},"
                + "\"cheers\":{\"version\":\"1\",\"filename\":\"cheers\",\"resource\":\"" + res + "/cheers.zip\"},"
                + "\"virtual\":[{\"id\":\"100001\",\"version\":\"1\",\"resource\":\"" + res + "/virtual.zip\",\"unlocked\":1}],"
                + "\"topics\":[\"Jazz\"]}");
        server.reply("/bar/userConfig", "{\"suid\":\"s1001\",\"virtual\":\"100001\",\"gender\":\"M\",\"topic\":\"Blues\",\"wine_rate\":0,\"open_video\":0}");
        server.reply("/bar/barUsers", "{\"callfreq\":60,\"res\":["
                + "{\"suid\":\"s2001\",\"gender\":\"F\",\"topic\":\"Films\",\"virtual\":\"100001\",\"wine_rate\":0,\"total_secret\":2},"
                + "{\"suid\":\"s2002\",\"gender\":\"M\",\"topic\":\"Travel\",\"virtual\":\"100001\",\"wine_rate\":0},"
                + "{\"suid\":\"s2003\",\"gender\":\"F\",\"topic\":\"Cats\",\"virtual\":\"100001\",\"wine_rate\":0}]}");
        server.reply("/bar/invite", "{\"invitedid\":\"inv9\"}");

        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            BarCoverActivity.start(home);
            BarCoverActivity cover = Robolectric.buildActivity(BarCoverActivity.class, shadowOf(home).getNextStartedActivity())
                    .setup().get();

            // The cover asks for the bar, then for its config, downloads the packs and opens the room.
            Intent next = null;
            for (int i = 0; i < 300 && next == null; i++) {
                server.settle();
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
                Thread.sleep(10);
                next = shadowOf(cover).getNextStartedActivity();
            }
            assertEquals(1, server.sent("/bar/barList").size());
            Request config = server.sent("/bar/config").get(0);
            assertEquals("b1", FakeServer.param(config, "barid"));
            assertEquals("Jazz night", ((TextView) cover.findViewById(R.id.bar_theme)).getText().toString());
            assertNotNull("the room opens once the packs are in", next);
            assertEquals(BarLiveActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("b1", next.getStringExtra("barid"));
            assertTrue(cover.isFinishing());

            // The room opens with its guide over it; touches pass it, step by step.
            BarLiveActivity room = Robolectric.buildActivity(BarLiveActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper();
            View guide = room.findViewById(R.id.bar_guide_view);
            PhoneScreen.layOut(room.getWindow().getDecorView());
            assertTrue(PhoneScreen.inSight(guide));
            assertTrue(PhoneScreen.inSight(room.findViewById(R.id.bar_guide1_tv)));
            for (int step = 0; step < 4 && guide.isShown(); step++) {
                PhoneScreen.tap(guide);
            }
            assertFalse(guide.isShown());

            // The guide done, the guests are polled and shown, each slot apart with its own topic.
            for (int i = 0; i < 300 && server.sent("/bar/barUsers").isEmpty(); i++) {
                Thread.sleep(10);
            }
            View center = room.findViewById(R.id.center_user_topic_bg);
            for (int i = 0; i < 300 && !room.findViewById(R.id.right_user_topic_bg).isShown(); i++) {
                server.settle();
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            PhoneScreen.layOut(room.getWindow().getDecorView());
            int[] buttons = {R.id.left_user_topic_bg, R.id.center_user_topic_bg, R.id.right_user_topic_bg};
            int[] topics = {R.id.left_user_topic_tv, R.id.center_user_topic_tv, R.id.right_user_topic_tv};
            String[] expected = {"Films", "Travel", "Cats"};
            for (int i = 0; i < 3; i++) {
                View button = room.findViewById(buttons[i]);
                TextView topic = (TextView) room.findViewById(topics[i]);
                assertTrue(PhoneScreen.inSight(button));
                assertTrue(PhoneScreen.inSight(topic));
                assertEquals(expected[i], topic.getText().toString());
                Rect slot = PhoneScreen.drawn(button);
                assertTrue(slot.left <= PhoneScreen.drawn(topic).centerX() && PhoneScreen.drawn(topic).centerX() <= slot.right);
                if (i > 0) {
                    assertFalse(Rect.intersects(PhoneScreen.drawn(room.findViewById(buttons[i - 1])), slot));
                }
            }
            assertEquals("2个秘密", ((TextView) room.findViewById(R.id.left_user_secret_num_tv)).getText().toString());

            // A touch on the middle guest's button invites that guest; the slots step aside for the chat.
            PhoneScreen.tap(center);
            server.settle();
            assertEquals(1, server.sent("/bar/invite").size());
            assertEquals("s2002", FakeServer.param(server.sent("/bar/invite").get(0), "suid"));
            assertFalse(room.findViewById(R.id.bar_users_layout).isShown());
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void aFailedBarIsAskedForAgainByATapOnTheRetry() {
        FakeServer server = FakeServer.install();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BarCoverActivity.start(home);
        BarCoverActivity cover = Robolectric.buildActivity(BarCoverActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        server.settle();
        assertEquals("下载失败，点击重试", ((TextView) cover.findViewById(R.id.download_description)).getText().toString());

        // The network is back: a tap on the retry asks for the bar again, and its answer shows.
        server.reply("/bar/barList", "{\"barid\":\"b1\",\"status\":2,\"title\":\"Night bar\",\"theme\":\"Jazz night\","
                + "\"open_desc\":\"Opens at 20:00\"}");
        cover.findViewById(R.id.retry_click).performClick();
        server.settle();
        assertEquals(2, server.sent("/bar/barList").size());
        assertEquals("Opens at 20:00", ((TextView) cover.findViewById(R.id.open_timeline)).getText().toString());
    }

    @Test
    public void theRoomOpensOnlyWhenTheCoverIsBackInFront() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        HttpServer host = resourceHost();
        String res = "http://127.0.0.1:" + host.getAddress().getPort();
        String bar = "{\"barid\":\"b1\",\"status\":1,\"title\":\"Night bar\",\"theme\":\"Jazz night\","
                + "\"poster\":\"http://poster.example/p.png\"}";
        FakeServer away = FakeServer.install().replyOnSettle("/bar/barList", bar);

        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            BarCoverActivity.start(home);
            ActivityController<BarCoverActivity> controller =
                    Robolectric.buildActivity(BarCoverActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            BarCoverActivity cover = controller.get();

            // Sent to the background at once: the bar's answer comes while away.
            controller.pause();
            away.settle();
            assertEquals(1, away.sent("/bar/barList").size());

            // Back in front, the cover asks again, and the packs start to download.
            FakeServer server = FakeServer.install();
            server.reply("/bar/barList", bar);
            server.replyFile("poster.example/p.png", PNG);
            server.reply("/bar/config", "{\"bar\":{\"version\":\"1\",\"filename\":\"pepper_bar\",\"resource\":\"" + res + "/bar.zip\"},"
                    + "\"cheers\":{\"version\":\"1\",\"filename\":\"cheers\",\"resource\":\"" + res + "/cheers.zip\"},"
                    + "\"virtual\":[{\"id\":\"100001\",\"version\":\"1\",\"resource\":\"" + res + "/virtual.zip\",\"unlocked\":1}]}");
            server.reply("/bar/userConfig", "{\"suid\":\"s1001\",\"virtual\":\"100001\",\"gender\":\"M\",\"wine_rate\":0}");
            controller.resume();
            for (int i = 0; i < 300 && server.sent("/bar/config").isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }

            // Away again while they download: they finish, but the room waits.
            controller.pause();
            for (int i = 0; i < 300 && !BarResManager.getInstance().isReady(); i++) {
                server.settle();
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
                Thread.sleep(10);
            }
            server.settle();
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
            assertTrue(BarResManager.getInstance().isReady());
            assertNull(shadowOf(cover).getNextStartedActivity());
            assertFalse(cover.isFinishing());

            // Back in front, the room opens.
            controller.resume();
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                server.settle();
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
                next = shadowOf(cover).getNextStartedActivity();
            }
            assertNotNull(next);
            assertEquals(BarLiveActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, server.sent("/bar/barList").size());
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void aPackFailingItsCheckIsFetchedAgainByTheRetry() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        HttpServer host = resourceHost();
        String res = "http://127.0.0.1:" + host.getAddress().getPort();
        String packs = "\"cheers\":{\"version\":\"1\",\"filename\":\"cheers\",\"resource\":\"" + res + "/cheers.zip\"}}";
        FakeServer server = FakeServer.install();
        server.reply("/bar/barList", "{\"barid\":\"b1\",\"status\":1,\"title\":\"Night bar\",\"poster\":\"http://poster.example/p.png\"}");
        server.replyFile("poster.example/p.png", PNG);
        // The bar pack's md5 is not the one served: its check fails.
        server.reply("/bar/config", "{\"bar\":{\"version\":\"2\",\"filename\":\"pepper_bar\",\"md5\":\"0123\",\"resource\":\"" + res + "/bar.zip\"}," + packs);
        server.reply("/bar/userConfig", "{\"suid\":\"s1001\",\"virtual\":\"100001\",\"gender\":\"M\",\"wine_rate\":0}");

        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            BarCoverActivity.start(home);
            BarCoverActivity cover = Robolectric.buildActivity(BarCoverActivity.class, shadowOf(home).getNextStartedActivity())
                    .setup().get();
            TextView description = (TextView) cover.findViewById(R.id.download_description);
            for (int i = 0; i < 300 && !"下载失败，点击重试".equals(description.getText().toString()); i++) {
                server.settle();
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
                Thread.sleep(10);
            }
            assertEquals("下载失败，点击重试", description.getText().toString());

            // The pack is served right now: the retry fetches it again and the room opens.
            server.reply("/bar/config", "{\"bar\":{\"version\":\"2\",\"filename\":\"pepper_bar\",\"resource\":\"" + res + "/bar.zip\"}," + packs);
            cover.findViewById(R.id.retry_click).performClick();
            Intent next = null;
            for (int i = 0; i < 300 && next == null; i++) {
                server.settle();
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
                Thread.sleep(10);
                next = shadowOf(cover).getNextStartedActivity();
            }
            assertEquals(2, server.sent("/bar/config").size());
            assertNotNull(next);
            assertEquals(BarLiveActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            host.stop(0);
        }
    }
}
