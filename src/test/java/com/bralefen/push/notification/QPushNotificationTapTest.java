package com.bralefen.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bralefen.R;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.cover.AdvertiseActivity;
import com.bralefen.cover.CoverActivity;
import com.bralefen.cover.PushStartUpActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.main.MainActivity;
import com.bralefen.network.HttpClientNative;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.qihoo.manufacturer.PushMessageModel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A manufacturer (QPush) push: tapping its notification starts the app and opens the pushed page while the app
 * is away, and opens the page in the app while the home runs.
 */
@RunWith(RobolectricTestRunner.class)
public class QPushNotificationTapTest {

    private static final String PAGE = "https://h5.example.test/event.html?id=3";

    @Test
    public void tappingTheNotificationOpensThePushedPage() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserUtils.saveUserInfo(me);
        Application app = RuntimeEnvironment.getApplication();
        PushStartUpActivity startUp = Robolectric.buildActivity(PushStartUpActivity.class, notificationTap(app)).setup().get();

        // The app starts cold: the launcher (its privacy tip agreed), the splash, then the main screen.
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, next(startUp, CoverActivity.class)).setup().get();
        CountDownLatch requestsDone = new CountDownLatch(1);
        HttpClientNative.getInstance().getClient().dispatcher().setIdleCallback(requestsDone::countDown);
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        requestsDone.await(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AdvertiseActivity splash = Robolectric.buildActivity(AdvertiseActivity.class, next(cover, AdvertiseActivity.class)).setup().get();
        RouteTablesOnClassPath.routerContext();
        Robolectric.buildActivity(MainActivity.class, next(splash, MainActivity.class)).setup();

        ActivityH5Inner h5 = Robolectric.buildActivity(ActivityH5Inner.class, pushedPage(app)).setup().get();
        String loaded = shadowOf((WebView) h5.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE));
    }

    /** With the home running in the background, the tap opens the pushed page in the app, not a second home through the launcher. */
    @Test
    public void tappingWithTheHomeRunningOpensThePageInTheApp() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Application app = RuntimeEnvironment.getApplication();
        RouteTablesOnClassPath.routerContext();
        // The home is left running in the background, so the push comes as a notification.
        Robolectric.buildActivity(MainActivity.class, new MainActivity.MainIntent().build(app)).setup().pause().stop();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        PushStartUpActivity startUp = Robolectric.buildActivity(PushStartUpActivity.class, notificationTap(app)).setup().get();
        assertTrue(startUp.isFinishing());
        assertNotNull("the pushed page is opened", pushedPage(app));
    }

    /** The push arrives and its notification is shown; returns the notification's tap. */
    private static Intent notificationTap(Application app) {
        PushMessageModel model = new PushMessageModel();
        model.title = "Tonight";
        model.content = "A new event";
        model.jumpData = "[{\"type\":\"h5\",\"url\":\"" + PAGE + "\"}]";
        new QPushUpdateUIReceiver().onReceive(app, new Intent().putExtra("push_message", model));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** The page is routed through ARouter, which runs its interceptors on its own thread; no launcher is started meanwhile. */
    private static Intent pushedPage(Application app) throws InterruptedException {
        Intent page = null;
        for (int i = 0; i < 300 && page == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                assertNotEquals(CoverActivity.class.getName(), started.getComponent().getClassName());
                if (new ComponentName(app, ActivityH5Inner.class).equals(started.getComponent())) {
                    page = started;
                }
            }
        }
        assertNotNull("the pushed page is opened", page);
        return page;
    }

    private static Intent next(android.app.Activity from, Class<?> target) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(target.getSimpleName() + " is started", started);
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }
}
