package com.bralefen.lashou.view.buff;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The buff-gift countdown ticks each second and drops gifts whose countdown has finished. */
@RunWith(RobolectricTestRunner.class)
public class BuffGiftTimerTest {

    static class Gift implements BuffGiftTimer.onCountDownListener {
        int checks;
        int secondsLeft;

        Gift(int secondsLeft) {
            this.secondsLeft = secondsLeft;
        }

        @Override
        public boolean isFinished() {
            checks++;
            return --secondsLeft <= 0;
        }
    }

    @Test
    public void aFinishedGiftIsDroppedAndTheOthersKeepTicking() {
        BuffGiftTimer timer = new BuffGiftTimer();
        Gift shortGift = new Gift(1);
        Gift longGift = new Gift(5);
        timer.addPendingListener(shortGift);
        timer.addListener(longGift);
        timer.addListener(null);
        timer.scheduleTick();

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals(1, shortGift.checks);
        assertEquals(3, longGift.checks);
        timer.cancelTimer();
    }

    @Test
    public void cancellingStopsTheTicks() {
        BuffGiftTimer timer = new BuffGiftTimer();
        Gift gift = new Gift(10);
        timer.addListener(gift);
        timer.scheduleTick();
        timer.scheduleTick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(1, gift.checks);

        timer.cancelTimer();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, gift.checks);
    }
}
