package com.rallavel.lib.asocial.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A QQ sign-in token is kept, read back with its expiry, and cleared on sign-out. */
@RunWith(RobolectricTestRunner.class)
public class QQTokenKeeperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedTokenIsReadBackUntilCleared() {
        TencentQQToken token = new TencentQQToken();
        token.setOpenId("open-1");
        token.setAccessToken("access-1");
        token.setExpiresInSeconds("3600");
        QQTokenKeeper.saveToken(context, token);

        TencentQQToken read = QQTokenKeeper.readToken(context);
        assertEquals("open-1", read.getOpenId());
        assertEquals("access-1", read.getAccessToken());
        assertFalse(QQTokenKeeper.isExpired(read.getExpiresIn()));

        QQTokenKeeper.clearToken(context);
        TencentQQToken cleared = QQTokenKeeper.readToken(context);
        assertEquals("", cleared.getOpenId());
        assertTrue(QQTokenKeeper.isExpired(cleared.getExpiresIn()));
    }

    @Test
    public void aZeroLifetimeKeepsTheOldExpiry() {
        TencentQQToken token = new TencentQQToken();
        token.setExpiresIn(5L);
        token.setExpiresInSeconds("0");
        token.setExpiresInSeconds("");
        assertEquals(5L, token.getExpiresIn());
    }
}
