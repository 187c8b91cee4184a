package com.bralefen.link;

import static org.junit.Assert.assertEquals;

import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.AuchorBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat link from the anchor becomes a slave link through chatToSlaveLink. */
@RunWith(RobolectricTestRunner.class)
public class LinkManagerTest {

    @Test
    public void chatLinkKeepsItsLinkId() {
        LinkWatchManager manager = new LinkWatchManager(RuntimeEnvironment.getApplication(), "live1");
        ChatLink chatLink = new ChatLink();
        chatLink.sn = "sn1";
        chatLink.linkid = "link1";
        chatLink.author = new AuchorBean();
        assertEquals("link1", manager.chatToSlaveLink(chatLink).getLinkid());
    }
}
