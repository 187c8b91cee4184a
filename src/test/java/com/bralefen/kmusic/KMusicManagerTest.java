package com.bralefen.kmusic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The song search box checks pasted text with containsInvalidChar. */
@RunWith(RobolectricTestRunner.class)
public class KMusicManagerTest {

    @Test
    public void pastedTextWithAnEmojiIsValid() {
        assertFalse(KMusicManager.containsInvalidChar("晴天\uD83D\uDE00"));
        assertTrue(KMusicManager.containsInvalidChar("晴天\u0001"));
    }
}
