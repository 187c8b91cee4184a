package com.bralefen.main.focus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The follow page with its follow and rooms tabs. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFocusFragmentTest {

    /** Shown the first time with notifications off, it offers to turn them on. */
    @Test
    public void withNotificationsOffItFirstOffersToTurnThemOn() {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        FakeServer.install();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, ExploreFocusFragment.newInstance()).commitNow();
        ShadowLooper.idleMainLooper();
        TextView prompt = (TextView) controller.get().findViewById(R.id.notifi_content);
        assertEquals("以免错过关注主播的动态", prompt.getText().toString());
        controller.pause().stop().destroy();
    }
}
