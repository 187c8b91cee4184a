package com.bralefen.base.countdown;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A countdown reports each second left, then finishes once; a restart or stop cancels the old run. */
@RunWith(RobolectricTestRunner.class)
public class CountDownWorkerTest {

    private final List<String> heard = new ArrayList<>();

    private final CountDownWorker.CountDownListener listener = new CountDownWorker.CountDownListener() {
        @Override
        public void onTick(int remaining) {
            heard.add(String.valueOf(remaining));
        }

        @Override
        public void onFinish() {
            heard.add("finish");
        }
    };

    @Test
    public void aCountdownTicksDownThenFinishesOnce() {
        new CountDownWorker(listener).start(3, 1000);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("[2, 1, 0, finish]", heard.toString());
    }

    @Test
    public void aRestartBeginsAgainAndAStopEndsWithoutFinishing() {
        CountDownWorker worker = new CountDownWorker(listener);
        worker.start(5, 1000);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        worker.start(1, 1000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[4, 0, finish]", heard.toString());

        heard.clear();
        worker.start(3, 1000);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        worker.stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[2]", heard.toString());
    }
}
