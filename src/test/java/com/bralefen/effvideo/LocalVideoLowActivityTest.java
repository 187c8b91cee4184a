package com.bralefen.effvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.bralefen.localvideosdk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The record entry opens the recording screen, which shows its control panel. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoLowActivityTest {

    @Test
    public void recordEntryOpensTheRecordingScreenWithItsControls() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        LocalVideoManager.startLocalVideoPage(feed, true, LocalVideoManager.feedSource, "#dance#", -1);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(LocalVideoLowActivity.class.getName(), started.getComponent().getClassName());

        LocalVideoLowActivity recording = Robolectric.buildActivity(LocalVideoLowActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup main = (ViewGroup) recording.findViewById(R.id.rl_main);
        assertEquals(1, main.getChildCount());
        assertNotNull(main.findViewById(R.id.btn_record));
        assertNotNull(main.findViewById(R.id.viewTip));
    }
}
