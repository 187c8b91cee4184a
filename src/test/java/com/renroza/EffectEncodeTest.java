package com.renroza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames stamped from one set time get rising timestamps, one step apart. */
@RunWith(RobolectricTestRunner.class)
public class EffectEncodeTest {

    @Test
    public void framesAfterOneSetTimeKeepRising() {
        EffectEncode enc = new EffectEncode();
        enc.set_time(40);
        assertEquals(40000000L, enc.enc_time());
        assertEquals(45000000L, enc.enc_time());
        assertEquals(50000000L, enc.enc_time());
    }
}
