package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room notice from the chat channel is read into the message the room shows. */
@RunWith(RobolectricTestRunner.class)
public class ChatNoticeTest {

    @Test
    public void aNoticeIsReadWithItsRoomAndExclusions() throws Exception {
        ChatNotice notice = new ChatNotice();
        notice.roomId = "room-9";
        assertTrue(notice.parseExtends(2, new JSONObject("{\"content\":\"Welcome\",\"nickname\":\"Ann\","
                + "\"uid\":\"42\",\"type\":2,\"highlight\":1,\"showLevel\":0,"
                + "\"exclude_live_ids\":[\"l1\",\"l2\"]}")));

        assertEquals("Welcome", notice.noticeContent);
        assertEquals("Ann", notice.nickname);
        assertEquals("room-9", notice.mRelateId);
        assertEquals(0, notice.showLevel);
        assertEquals(2, notice.exclude_live_ids.size());
        assertEquals("l2", notice.exclude_live_ids.get(1));
        assertTrue(notice.needHighLight());
    }

    @Test
    public void aPlainNoticeKeepsItsOwnLiveAndNoLevel() throws Exception {
        ChatNotice notice = new ChatNotice();
        notice.roomId = "room-9";
        notice.parseExtends(2, new JSONObject("{\"liveid\":\"live-3\",\"content\":\"Hi\",\"type\":2}"));
        assertEquals("live-3", notice.mRelateId);
        assertEquals(-1, notice.showLevel);
        assertNull(notice.exclude_live_ids);
        assertFalse(notice.needHighLight());
    }

    @Test
    public void aForbidNoticeWithItsSystemNameIsKept() {
        BaseChat chat = ChatFactory.fromJson("{\"type\":41,\"roomid\":\"room-9\",\"text\":\"was muted\","
                + "\"extends\":{\"sysname\":\"System\"}}");
        assertTrue(chat instanceof ChatSystemForbid);
        assertEquals("System", ((ChatSystemForbid) chat).sysname);
    }

    @Test
    public void aJoinWithoutTheShownUidsIsKeptWithItsUser() {
        BaseChat chat = ChatFactory.fromJson("{\"type\":10,\"roomid\":\"room-9\","
                + "\"extends\":{\"userid\":\"42\",\"nickname\":\"Ann\"}}");
        assertTrue(chat instanceof ChatJoinQuit);
        assertEquals("Ann", ((ChatJoinQuit) chat).getAuchorBean().nickname);
    }
}
