package com.elsalix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each frame of an animation covers the index it starts at, the last one too. */
@RunWith(RobolectricTestRunner.class)
public class pngInputListTest {

    @Test
    public void aLastFrameStartingPast500CoversItsStart() {
        pngInputList list = new pngInputList(0);
        list.addFrames("anim/", 600, 0, 1, 0, 0);
        pngInputList.pnginfo last = null;
        for (pngInputList.pnginfo info = list.next(); info != null; info = list.next()) {
            last = info;
        }
        assertTrue("frame " + last.startByte + ".." + last.endByte, last.endByte >= last.startByte);
    }
}
