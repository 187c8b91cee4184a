package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen, opened as a push opens it, loads the given URL into its WebView. */
@RunWith(RobolectricTestRunner.class)
public class ActivityH5InnerTest {

    @Test
    public void loadsTheGivenUrl() {
        String url = "https://h5.example.test/activity/page.html?id=7";
        Intent intent = ActivityH5Inner.createIntent(RuntimeEnvironment.getApplication(), url, false);

        ActivityH5Inner activity = Robolectric.buildActivity(ActivityH5Inner.class, intent).setup().get();

        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
