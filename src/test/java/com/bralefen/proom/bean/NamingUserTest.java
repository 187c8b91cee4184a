package com.bralefen.proom.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.engine.utils.JSONUtils;

import org.junit.Test;

/** A room's naming user, read from the sync reply as the room reads it, is naming only inside its window. */
public class NamingUserTest {

    @Test
    public void aUserServedWithoutItsTimesIsNotNaming() {
        long now = System.currentTimeMillis() / 1000;
        NamingUser named = JSONUtils.fromJson(NamingUser.class, "{\"uid\":\"7\",\"start_at\":\"" + (now - 60) + "\",\"expired_at\":\"" + (now + 60) + "\"}");
        NamingUser bare = JSONUtils.fromJson(NamingUser.class, "{\"uid\":\"7\",\"start_at\":\"\",\"expired_at\":\"\"}");

        assertTrue(named.isNaming());
        assertFalse(bare.isNaming());
    }
}
