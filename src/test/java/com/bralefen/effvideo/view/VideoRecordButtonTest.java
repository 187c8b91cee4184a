package com.bralefen.effvideo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bralefen.PhoneScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The record button: a hold records while the finger stays down. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordButtonTest {

    @Test
    public void aHoldReleasedOnTheButtonStopsAndKeepsTheTakeOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRecordButton button = new VideoRecordButton(activity);
        final List<String> asked = new ArrayList<>();
        button.setOnEventListener(new VideoRecordButton.OnEventListener() {
            @Override
            public void onRecordChanged(boolean defaultItem) {
            }

            @Override
            public boolean canStartRecord(boolean cancel, boolean longPress) {
                asked.add("start longPress=" + longPress);
                return true;
            }

            @Override
            public boolean canStopRecord(boolean cancel, boolean click) {
                asked.add("stop cancel=" + cancel);
                return true;
            }

            @Override
            public void showTip(int resId) {
            }
        });
        button.setRecordEnabled(true);
        activity.setContentView(button);
        PhoneScreen.layOut(activity.getWindow().getDecorView());

        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("start longPress=true", "stop cancel=false"), asked);
    }
}
