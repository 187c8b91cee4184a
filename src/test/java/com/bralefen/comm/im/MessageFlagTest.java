package com.bralefen.comm.im;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The long link remembers, per account, how far it has read the messages, across restarts. */
@RunWith(RobolectricTestRunner.class)
public class MessageFlagTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theReadPositionIsKeptPerAccount() {
        MessageFlag flag = new MessageFlag(context, "u1", "chat", "secret");
        assertEquals(-1, flag.getSavedValue());
        flag.tag = "chat";
        flag.setSavedValue(42);

        assertEquals(42, new MessageFlag(context, "u1", "chat", "secret").getSavedValue());
        assertEquals(-1, new MessageFlag(context, "u2", "chat", "secret").getSavedValue());
    }

    @Test
    public void aValueForAnotherTagIsIgnoredAndSwitchingKeysKeepsEach() {
        MessageFlag flag = new MessageFlag(context, "u3", "chat", "secret");
        flag.tag = "notify";
        flag.setSavedValue(9);
        assertEquals(-1, flag.getSavedValue());

        flag.tag = "chat";
        flag.setSavedValue(5);
        flag.updateMaxSeen(8);
        flag.updateMaxSeen(3);
        assertEquals(8, flag.getMaxSeen());
        flag.setKey("notify");
        assertEquals(-1, flag.getSavedValue());
        assertEquals(0, flag.getMaxSeen());
        flag.setKey("chat");
        assertEquals(5, flag.getSavedValue());
    }
}
