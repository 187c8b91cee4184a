package com.welsatix.media;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A frame made from a buffer takes the size it is given. */
@RunWith(RobolectricTestRunner.class)
public class MTVideoFrameTest {

    @Test
    public void aFrameFromABufferKeepsItsGivenSize() {
        MTVideoFrame frame = new MTVideoFrame(new byte[640 * 480], 640, 480, 640);
        assertEquals(640, frame.m_Width);
        assertEquals(480, frame.m_Height);
        assertEquals(640, frame.m_Area.getWidth());
        assertEquals(480, frame.m_Area.getHeight());

        frame = new MTVideoFrame(ByteBuffer.allocate(320 * 240), 320, 240, 320);
        assertEquals(320, frame.m_Width);
        assertEquals(240, frame.m_Area.getHeight());
    }
}
