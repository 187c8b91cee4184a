package com.bralefen.detail.refactor;

import static org.junit.Assert.assertTrue;

import com.bralefen.FakeServer;
import com.prinono.zego.SyncPull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The room's sync pull: each message type of the room goes on to the room under its own key. */
@RunWith(RobolectricTestRunner.class)
public class SyncPullSupportTest {

    /** A pulled room notice of the room, with no link-mic part, goes on to the room as "room_notice". */
    @Test
    public void roomNoticeOfTheRoomGoesOnToTheRoom() throws Exception {
        FakeServer server = FakeServer.install();
        server.reply("/sync/pull", "{\"key\":\"7040\",\"msg\":{\"room_notice\":{\"version\":3,\"type\":1,\"notice\":\"Songs at nine\"}}}");
        final List<String> keys = new CopyOnWriteArrayList<>();
        SyncPull.getInstance().release();
        SyncPullSupport support = new SyncPullSupport((key, bean) -> keys.add(key), null);
        support.setRelateId("7040");
        support.registerListeners();
        Map<String, Long> types = new HashMap<>();
        types.put(SyncPull.SyncPullType.ROOM_NOTICE, 0L);
        try {
            SyncPull.getInstance().start("7040", types);
            for (int i = 0; i < 100 && !keys.contains("room_notice"); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
        } finally {
            support.unregisterListeners();
            SyncPull.getInstance().release();
        }
        assertTrue(keys.contains("room_notice"));
    }
}
