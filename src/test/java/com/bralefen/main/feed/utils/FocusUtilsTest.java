package com.bralefen.main.feed.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralefen.bean.feed.Image;

import org.junit.Test;

/** A feed card is sized from its cover image, the ratio held between 3:4 and 16:9. */
public class FocusUtilsTest {

    private static Image image(int width, int height) {
        Image image = new Image();
        image.width = width;
        image.height = height;
        return image;
    }

    @Test
    public void aTallCoverIsClampedAndPinnedToTheBaseWidth() {
        float ratio = FocusUtils.getAspectRatio(image(300, 600));
        assertEquals(0.75f, ratio, 0f);
        assertArrayEquals(new int[]{540, 720}, FocusUtils.getFocusSize(ratio));
    }

    @Test
    public void aWideCoverIsClampedAndPinnedToTheBaseHeight() {
        float ratio = FocusUtils.getAspectRatio(image(4000, 1000));
        assertEquals(16f / 9f, ratio, 1e-6f);
        assertArrayEquals(new int[]{1075, 605}, FocusUtils.getFocusSize(ratio));
    }

    @Test
    public void aCoverWithoutASizeIsSquare() {
        assertEquals(1f, FocusUtils.getAspectRatio(image(0, 600)), 0f);
        assertEquals(1f, FocusUtils.getAspectRatio(image(600, 0)), 0f);
        assertEquals(1.2f, FocusUtils.getAspectRatio(image(720, 600)), 1e-6f);
    }
}
